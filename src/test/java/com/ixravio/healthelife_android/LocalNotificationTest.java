/*
 * Tests local notifications end to end. The app schedules broadcasts with AlarmManager, alarm()
 * finds one by the action of its saved intent, and fire() runs LocalNotificationReceiver on it and
 * returns the intent behind the posted notification's tap. The test moves the default time zone so
 * that "now" is mid-afternoon, and restoreZone puts the captured zone back after each test.
 */
package com.ixravio.healthelife_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixravio.healthelife_android.broadcastReceiver.LocalNotificationReceiver;
import com.ixravio.healthelife_android.libraries.hlcommonslib.util.HLConstants;
import com.ixravio.healthelife_android.util.LocalNotificationUtil;
import com.ixravio.healthelife_android.util.LocalNotificationUtil.NotificationType;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class LocalNotificationTest extends AppTest {

    /**
     * Captured when the test instance is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private ScheduledAlarm alarm(String action) {
        // Picks the first scheduled alarm whose PendingIntent broadcast has this action. get()
        // throws NoSuchElementException when none matches.
        return alarms().stream().filter(a -> action.equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
    }

    /** Posts the alarm's notification; returns the intent its tap starts. */
    private Intent fire(ScheduledAlarm alarm) {
        // The receiver is called directly with the broadcast the alarm would send. The
        // notification is then looked up by the NOTIFICATION_ID extra, which defaults to 0.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        new LocalNotificationReceiver().onReceive(context, broadcast);
        Notification n = shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification(broadcast.getIntExtra(HLConstants.NOTIFICATION_ID, 0));
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test // challenge success, then the tracker broadcast (twice: the first is suspended)
    public void morningRemindersAreScheduledInTheAfternoonAndEachTapOpensItsOwnUrl() {
        // a zone where it is now 14:xx
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset puts local time at 14:xx. For example, at 20:xx UTC the offset is (14 - 20) *
        // 3600000 ms, which is -6 hours.
        TimeZone.setDefault(new SimpleTimeZone((14 - utcHour) * 3600000, "PM"));
        Calendar expected = Calendar.getInstance();
        // A delay of 2 in the JSON means the reminder is expected two calendar days from today.
        expected.add(Calendar.DATE, 2);
        // Completes the keys trackerNotification and challengeNotification. For example, the
        // tracker entry becomes {"title":"T","message":"M","delay":2,"hour":9,"urlPath":"/msg"},
        // and the challenge entry uses "/c".
        String note = "Notification\":{\"title\":\"T\",\"message\":\"M\",\"delay\":2,\"hour\":9,\"urlPath\":\"/";
        selectSite(false, "", ",\"tracker" + note + "msg\"},\"challenge" + note + "c\"}");
        // Push notifications must be allowed in the prefs for the app to schedule these alarms.
        prefs().edit().putBoolean("AllowPushNotification", true).apply();
        launch().onChallengesApiCallSuccess(true);
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("APP_GENERIC_NOTIFICATIONS"));
        for (int i = 0; i < 2; i++) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("trackerNotification"));
            idle();
        }
        LocalNotificationUtil.createAndScheduleNotification(context, NotificationType.GENERIC_NOTIFICATION, "T", "M", 2, 9, "", "other");
        // There is one alarm each for challenge, tracker and the direct "other" call. The tracker
        // broadcast sent twice still adds only one.
        assertEquals(3, alarms().size());
        // An empty URL path gives the tap intent no msg-url extra.
        assertFalse(fire(alarm("other")).hasExtra("msg-url"));
        assertEquals(server.url("/c").toString(), fire(alarm("challengeNotification")).getStringExtra("msg-url"));
        ScheduledAlarm alarm = alarm("trackerNotification");
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The tracker alarm is set for 09:00 on the expected day, two days after a 14:xx now.
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        Intent tap = fire(alarm);
        assertEquals(server.url("/msg").toString(), tap.getStringExtra("msg-url"));
        // A new activity launched with the tap intent loads the msg-url in its WebView.
        assertEquals(server.url("/msg").toString(), shadowOf(launch(tap).mWebView).getLastLoadedUrl());
    }
}
