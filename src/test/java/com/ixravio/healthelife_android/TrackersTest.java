/*
 * Robolectric tests for the tracker integration, launched with IS_TRACKERS_ENABLED. For a user
 * already connected to Samsung Health, the launch installs SamsungHealthUtil's listener. Otherwise
 * the finished page fetches the Validic user, starts the Validic session, shows the Samsung Health
 * prompt and schedules a tracker reminder once. Delivered records are checked through HLLogger log
 * entries after idling.
 */
package com.ixravio.healthelife_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;

import com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences.HLSharePreference;
import com.ixravio.healthelife_android.libraries.hlcommonslib.util.HLConstants;
import com.ixravio.healthelife_android.libraries.hlcommonslib.util.SamsungHealthUtil;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments.SamsungHealthPrePrompt;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter.HLBaseWebViewActivity;
import com.ixravio.healthelife_android.presenter.MainWebViewActivity;
import com.validic.mobile.Session;
import com.validic.mobile.User;
import com.validic.mobile.record.Record;
import com.validic.mobile.shealth.SHealthManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TrackersTest extends AppTest {

    private final Intent trackers = new Intent().putExtra("IS_TRACKERS_ENABLED", true);

    /**
     * True if any HLLogger entry contains the text.
     */
    private boolean logged(String text) {
        return ShadowLog.getLogsForTag("HLLogger").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void trackersInitialiseValidicForAConnectedUser() {
        // Clearing the listener first means the later assertSame proves that the launch installed
        // it.
        SHealthManager.getInstance().setSHealthListener(null);
        // A started session and the connected flag are set before launch; this test pairs that
        // state with the listener being installed.
        Session.getInstance().startSessionWithUser(new User("o", "u", "t", null));
        SamsungHealthPrePrompt.Companion.setHasUserConnectedToSamsungHealth(true);
        launch(trackers);
        assertSame(SamsungHealthUtil.SHEALTH_LISTENER, SHealthManager.getInstance().getSHealthListener());
        Session.getInstance().deliver(new Record(Record.RecordType.ROUTINE), null);
        // Idling lets the delivery's log entry be written before it is checked.
        idle();
        assertTrue(logged("ValidicMobile success {recordType=ROUTINE}"));
    }

    @Test
    public void validicUserStartsSessionAndRecordsScheduleTrackerNotificationOnce() throws Exception {
        // The route's fields map onto User("org", "u1", "tok", null), the same argument order as
        // the user built in the first test.
        routes.put("/mobile/api/validic-user", "{\"validicOrg\":\"org\",\"validicUserId\":\"u1\",\"validicMobileAccessToken\":\"tok\"}");
        prefs().edit().putBoolean("AllowPushNotification", true).apply();
        // The reminder has delay 1, hour 8 and urlPath /trackers.
        selectSite(false, "", ",\"trackerNotification\":{\"title\":\"Track\",\"message\":\"m\",\"delay\":1,\"hour\":8,\"urlPath\":\"/trackers\"}");
        MainWebViewActivity a = launch(trackers);
        finishPage(a, siteUrl(), true);
        waitFor(() -> HLBaseWebViewActivity.isValidicCallSuccess);
        assertEquals(new User("org", "u1", "tok", null), Session.getInstance().getUser());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("samsung_prompt_fragment"));
        Session.getInstance().deliver(new Record(Record.RecordType.WEIGHT), null);
        // A delivery with an Error is logged with errorLog set to its message.
        Session.getInstance().deliver(new Record(Record.RecordType.WEIGHT), new Error("boom"));
        idle();
        assertTrue(logged("ValidicMobile success {recordType=WEIGHT}"));
        assertTrue(logged("errorLog=boom"));
        // One saved request code matches the one alarm, showing that the reminder is scheduled
        // only once.
        assertEquals(1, HLSharePreference.getRequestCodes(context).size());
        // The first scheduled alarm's PendingIntent holds an intent with action
        // trackerNotification, carrying the built Notification under HLConstants.NOTIFICATION.
        Intent alarm = shadowOf(shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals("trackerNotification", alarm.getAction());
        Notification n = alarm.getParcelableExtra(HLConstants.NOTIFICATION);
        assertEquals("Track", n.extras.getString(Notification.EXTRA_TITLE));
        // The urlPath /trackers is resolved to the full mock-server URL and put in the
        // notification's msg-url extra.
        assertEquals(server.url("/trackers").toString(), shadowOf(n.contentIntent).getSavedIntent().getStringExtra("msg-url"));
    }
}
