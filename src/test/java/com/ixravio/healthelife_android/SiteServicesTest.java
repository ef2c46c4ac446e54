/*
 * Robolectric tests for the services MainWebViewActivity runs once a site page finishes loading:
 * saving the session cookie, filling the EAF menu and badge, applying the mobile site definition,
 * push registration and the wellness token chain. Each test puts response bodies under request
 * paths in routes, picks a site with selectSite and launches the activity. It then drives the page
 * with finishPage and polls with waitFor until the background calls have landed. Only then does it
 * assert on views, preferences or the requests the mock server recorded.
 */
package com.ixravio.healthelife_android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter.HLBaseWebViewActivity;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.webclients.HLBaseWebViewClient;
import com.ixravio.healthelife_android.presenter.MainWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

public class SiteServicesTest extends AppTest {
    /**
     * ITEMS is a one-item nav array used both as EAF primary items and as site-definition
     * quick-nav items, which is why the tests expect the title "Inbox"; MSD is the feature JSON
     * that selects the mobile site definition.
     */
    static final String ITEMS = "[{\"title\":\"Inbox\",\"uri\":\"/inbox\"}]", MSD = "{\"name\":\"MOBILE_SITE_DEF\"}";

    /**
     * Takes recorded requests in arrival order, discarding any whose path differs, so a request
     * skipped here cannot be found by a later call. Each take waits up to 5 seconds; on timeout
     * takeRequest returns null and the test fails with an exception instead of hanging.
     */
    RecordedRequest request(String path) throws InterruptedException {
        RecordedRequest r;
        do r = server.takeRequest(5, TimeUnit.SECONDS); while (!r.getPath().equals(path));
        return r;
    }

    static boolean shown(MainWebViewActivity a) {
        return a.findViewById(R.id.web_view_ui_layout_id).getVisibility() == View.VISIBLE;
    }

    static String text(MainWebViewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the title of the first custom quick-nav entry in the bottom navigation menu.
     */
    static String quickNav(MainWebViewActivity a) {
        BottomNavigationView nav = a.findViewById(R.id.btm_navigation_view);
        return nav.getMenu().findItem(R.id.first_custom_quick_nav_item_id).getTitle().toString();
    }

    @Test // plain site: the page's session cookie is saved and the web UI shown
    public void plainSiteShowsWebUi() {
        selectSite(true, "", "");
        MainWebViewActivity a = launch();
        // Right after launch the web UI is still hidden; it becomes visible only after the page
        // finishes with a session.
        assertFalse(shown(a));
        finishPage(a, siteUrl(), true);
        // The expected cookie pairs the hl-session name with the mock server's /session URL.
        assertEquals("hl-session=" + server.url("/session"), prefs().getString("sessionCookie", ""));
        assertTrue(shown(a));
    }

    @Test // EAF: the menu opened while loading gets the nav items, the badge the notification count
    public void eafSiteFillsMenuAndBadge() throws Exception {
        routes.put("/mobile/api/eaf-nav", "{\"primaryNavItems\":" + ITEMS + ",\"profileNavItems\":[]}");
        routes.put("/mobile/api/notifications", "{\"notificareValues\":[{\"title\":\"A\",\"notificationCount\":3}]}");
        selectSite(true, "{\"name\":\"EAF\"}", "");
        MainWebViewActivity a = launch();
        // Idling one second first lets work queued on the main looper at launch run before the
        // menu tab is selected.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((BottomNavigationView) a.findViewById(R.id.btm_navigation_view)).setSelectedItemId(R.id.btm_navigation_menu);
        finishPage(a, siteUrl(), true);
        // Both conditions are needed: the notification call must have finished, and a menu row
        // must have been inflated from the nav items.
        waitFor(() -> a.notificareCallFinished && a.findViewById(R.id.row_title) != null);
        assertEquals("Inbox", text(a, R.id.row_title));
        // The badge shows notificationCount 3 taken from the single notificare value.
        assertEquals("3", text(a, R.id.badge_text_view));
    }

    @Test // mobile site definition: logo in the action bar, quick-nav item in the bottom bar
    public void mobileSiteDefShowsLogoAndQuickNav() throws Exception {
        routes.put("/mobile/api/site-definition", "{\"logoUrl\":\"" + server.url("/logo.png") + "\",\"quickNavItems\":" + ITEMS + "}");
        selectSite(true, MSD, "");
        MainWebViewActivity a = launch();
        finishPage(a, siteUrl(), true);
        waitFor(() -> shown(a));
        assertNotNull(a.actionBar.getCustomView().findViewById(R.id.actionBarLogo));
        assertEquals("Inbox", quickNav(a));
    }

    @Test // a failed site definition call (404) still shows the web UI with the saved items
    public void failedSiteDefCallShowsSavedItems() throws Exception {
        // No site-definition route is registered here, so the quick-nav title can only come from
        // this definition saved before launch.
        prefs().edit().putString("mobileSiteDef", "{\"quickNavItems\":" + ITEMS + "}").apply();
        selectSite(true, MSD, "");
        MainWebViewActivity a = launch();
        finishPage(a, siteUrl(), true);
        waitFor(() -> shown(a));
        assertEquals("Inbox", quickNav(a));
    }

    @Test // signed-out page: portal registration with the iqh cookie of the page's iframe
    public void portalRegistrationForIqhCookie() throws Exception {
        // For example, with an English locale the path is "/reg/pn/android/<package>/fcm/en/". It
        // is built from the host path, the saved PNRegistrationPath "pn", the package name, the
        // saved FCMToken "fcm" and the language.
        String path = "/reg/pn/android/" + context.getPackageName() + "/fcm/" + Locale.getDefault().getLanguage() + "/";
        routes.put(path, "");
        prefs().edit().putString("PNRegistrationPath", "pn").putString("FCMToken", "fcm").apply();
        MainWebViewActivity a = launch(new Intent().putExtra("notificationRegisterHost", server.url("/reg").toString()));
        // false finishes the page without a session, which is the signed-out case.
        finishPage(a, siteUrl(), false);
        // The frame cookie is set after the page finished but before the script result arrives, so
        // it is present when the callback looks it up.
        CookieManager.getInstance().setCookie("https://frame.example/f", "iqh=abc");
        // The last evaluated script's callback receives a JSON array of iframe URLs, which is how
        // the activity learns which frame's cookies to send.
        shadowOf(a.mWebView).getLastEvaluatedJavascriptCallback().onReceiveValue("[\"https://frame.example/f\"]");
        waitFor(() -> HLBaseWebViewClient.deviceRegisteredPushNotifications);
        // The registration request carries only the frame's iqh cookie.
        assertEquals("iqh=abc", request(path).getHeader("Cookie"));
    }

    @Test // consumer service: the FCM token is registered on the HL mobile server with the session cookie
    public void consumerRegistration() throws Exception {
        routes.put("/push/registrations", "{}");
        // HLMobileServerUrl points at the mock server root, so /push/registrations resolves there.
        prefs().edit().putBoolean("ConsumerNotificationServiceEnabled", true).putString("FCMToken", "fcm")
                .putString("HLMobileServerUrl", server.url("/").toString()).apply();
        MainWebViewActivity a = launch();
        finishPage(a, siteUrl(), true);
        waitFor(() -> HLBaseWebViewClient.deviceRegisteredPushNotifications);
        RecordedRequest r = request("/push/registrations");
        assertEquals(prefs().getString("sessionCookie", ""), r.getHeader("Cookie"));
        // The substring check relies on platform being serialised directly before token.
        assertTrue(r.getBody().readUtf8().contains("\"platform\":\"android\",\"token\":\"fcm\""));
    }

    @Test // a failed portal registration (404) is logged and leaves the device unregistered
    public void failedRegistrationIsLogged() throws Exception {
        // Neither an FCM token nor a registration route is set up here.
        MainWebViewActivity a = launch(new Intent().putExtra("notificationRegisterHost", server.url("/reg").toString()));
        finishPage(a, siteUrl(), true);
        waitFor(() -> ShadowLog.getLogsForTag("HLLogger").stream().anyMatch(l -> l.msg.startsWith("push error")));
        assertFalse(HLBaseWebViewClient.deviceRegisteredPushNotifications);
    }

    @Test // CSRF token → session tokens → challenges and PHA; challenges success schedules the reminder
    public void wellnessTokensStartChallengesAndPha() throws Exception {
        routes.put("/mobile/api/wellness/session-tokens", "{\"challengesKey\":\"c1\",\"phaKey\":\"p1\"}");
        routes.put("/mobile/api/wellness/challenges", "{}");
        routes.put("/mobile/api/wellness/pha", "{}");
        prefs().edit().putBoolean("AllowPushNotification", true).apply();
        // The third argument appends fields to the site JSON; here a challenge reminder with delay
        // 1 and hour 9.
        selectSite(false, "", ",\"challengeNotification\":{\"title\":\"T\",\"message\":\"M\",\"delay\":1,\"hour\":9,\"urlPath\":\"/c\"}");
        MainWebViewActivity a = launch();
        finishPage(a, siteUrl(), true);
        // The script result is the JSON string "\"tok\"", and the header later holds tok without
        // quotes.
        shadowOf(a.mWebView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"tok\"");
        waitFor(() -> HLBaseWebViewActivity.hasCalledChallengesApi && HLBaseWebViewActivity.hasCalledPhaApi);
        // Session tokens must arrive before challenges: request() discards non-matching requests,
        // so asking in the other order would lose one.
        assertEquals("tok", request("/mobile/api/wellness/session-tokens").getHeader("X-CSRF-Token"));
        assertEquals("Bearer c1", request("/mobile/api/wellness/challenges").getHeader("Authorization"));
        // Exactly one alarm is scheduled, for the challenge reminder.
        assertEquals(1, shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }
}
