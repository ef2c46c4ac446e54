/*
 * Tests the activity's native navigation against API JSON placed in routes: bottom tabs, the menu
 * and sub-menu fragments, notifications with a badge, quick nav items, toolbar refresh and
 * settings, back handling, and sign out. start() selects a site feature, launches the activity and
 * sets the a and nav fields, so every other helper needs it to run first. Taps and clicks advance
 * the main looper 600 ms beforehand, because a selection made too soon after the previous one is
 * ignored, as the first test shows.
 */
package com.ixravio.healthelife_android;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments.DownloadsFragment;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments.NavItemsFragment;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments.NotificationsFragment;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter.HLTabViewActivity;
import com.ixravio.healthelife_android.presenter.MainWebViewActivity;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NavigationTest extends AppTest {

    MainWebViewActivity a;
    BottomNavigationView nav;

    @Before
    public void site() {
        // The primary menu has "Health" with one child "Records" (/records) and a remote item with
        // an absolute URI. The profile menu has one item, "Profile".
        routes.put("/mobile/api/eaf-nav", "{\"primaryNavItems\":[{\"title\":\"Health\",\"childItems\":[{\"title\":\"Records\",\"uri\":\"/records\",\"childItems\":[]}]},"
                + "{\"title\":\"Remote\",\"uri\":\"https://remote.example/x\",\"isRemote\":true}],\"profileNavItems\":[{\"title\":\"Profile\",\"uri\":\"/profile\"}]}");
        // Counts 2, 3 and 0. The notifications list shows only the two non-zero rows, and the
        // badge is their sum, 5.
        routes.put("/mobile/api/notifications", "{\"notificareValues\":[{\"title\":\"Messages\",\"notificationCount\":2,\"pathToRedirectTo\":\"/messages\"},"
                + "{\"title\":\"Tasks\",\"notificationCount\":3},{\"title\":\"Old\",\"notificationCount\":0}]}");
    }

    private void start(String feature, boolean signIn) throws Exception {
        // An empty feature selects the site with its flag false. Any other name is sent as the
        // feature name.
        selectSite(!feature.isEmpty(), "{\"name\":\"" + feature + "\"}", "");
        a = launch(new Intent().putExtra("IS_TRACKERS_ENABLED", true));
        nav = a.findViewById(R.id.btm_navigation_view);
        if (signIn) {
            finishPage(a, siteUrl(), true);
            // MOBILE_SITE_DEF has no notifications tab, so for a feature starting with "M" only
            // the quick-start loading view is waited on.
            waitFor(() -> (a.notificareCallFinished || feature.startsWith("M")) && !a.findViewById(R.id.quick_start_loading_view).isShown());
        }
    }

    private void tap(int id) {
        // Waits past the window in which a new selection would count as a fast tap and be dropped.
        idleMainLooper(600, MILLISECONDS);
        nav.setSelectedItemId(id);
        idle();
    }

    private Fragment top() {
        // The fragment currently in the main container, which replaces the WebView while a native
        // screen is shown.
        return a.getSupportFragmentManager().findFragmentById(R.id.rl_fl_main);
    }

    private LinearLayout list() {
        // requireView throws if the top fragment has no view yet.
        return top().requireView().findViewById(R.id.item_list);
    }

    private String row(int i, int id) {
        return ((TextView) list().getChildAt(i).findViewById(id)).getText().toString();
    }

    private void click(int i) {
        idleMainLooper(600, MILLISECONDS);
        list().getChildAt(i).performClick();
        idleMainLooper(600, MILLISECONDS);
    }

    private int upIcon() {
        // Returns the drawable resource id the toolbar's up icon was created from, so tests can
        // tell the back arrow from the close icon.
        return shadowOf(((Toolbar) a.findViewById(androidx.appcompat.R.id.action_bar)).getNavigationIcon()).getCreatedFromResId();
    }

    private String loaded() {
        return shadowOf(a.mWebView).getLastLoadedUrl();
    }

    @Test
    public void bottomNavigationOpensScreensAndIgnoresFastTaps() throws Exception {
        start("EAF", true);
        // Blanks the page so that the home tap's load of the site URL can be observed.
        a.mWebView.loadUrl("about:blank");
        tap(R.id.btm_navigation_home);
        assertEquals(siteUrl(), loaded());
        tap(R.id.btm_navigation_downloads);
        assertTrue(top() instanceof DownloadsFragment);
        assertEquals(a.getString(R.string.btm_nav_downloads), a.actionBar.getTitle());
        // Selected without the 600 ms wait, so this tap is ignored. Downloads stays on top while
        // the WebView stays hidden at full container alpha.
        nav.setSelectedItemId(R.id.btm_navigation_notifications);
        idleMainLooper(300, MILLISECONDS);
        assertEquals(View.GONE, a.mWebView.getVisibility());
        assertEquals(1f, a.findViewById(R.id.rl_fl_main).getAlpha(), 0);
        assertTrue(top() instanceof DownloadsFragment);
        tap(R.id.btm_navigation_notifications);
        assertTrue(top() instanceof NotificationsFragment);
        assertEquals(a.getString(R.string.btm_nav_notifications), a.actionBar.getTitle());
        // Coming back to home from a native screen shows the WebView without loading the site
        // again, so about:blank remains the last URL.
        a.mWebView.loadUrl("about:blank");
        tap(R.id.btm_navigation_home);
        assertEquals("about:blank", loaded());
        assertEquals(View.VISIBLE, a.mWebView.getVisibility());
    }

    @Test
    public void menuShowsSpinnerUntilItemsArrive() throws Exception {
        start("EAF", false);
        tap(R.id.btm_navigation_menu);
        // Before the page finishes the menu has no rows and shows a spinner overlay. The overlay
        // leaves once finishPage lets the items load.
        assertEquals(0, list().getChildCount());
        assertNotNull(a.findViewById(R.id.progress_spinner_overlay));
        finishPage(a, siteUrl(), true);
        waitFor(() -> a.findViewById(R.id.progress_spinner_overlay) == null);
        assertEquals("Health", row(0, R.id.row_title));
    }

    @Test
    public void menuItemsOpenSubMenusLocalAndRemoteUris() throws Exception {
        start("EAF", true);
        tap(R.id.btm_navigation_menu);
        // Row 1 is the remote item, which opens HLTabViewActivity with its absolute URI instead of
        // loading in the WebView.
        click(1);
        Intent tab = shadowOf(a).getNextStartedActivity();
        assertEquals(HLTabViewActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals("https://remote.example/x", tab.getStringExtra("HL_WEB_VIEW_URL"));
        // Row 0, "Health", has children, so it opens a SUB_NAV fragment with the back arrow as up
        // icon.
        click(0);
        assertEquals("SUB_NAV", ((NavItemsFragment) top()).getNavMenuType());
        assertEquals(R.drawable.arrow_left, upIcon());
        // "Records" is relative, so it loads against the test server, selects the home tab and
        // shows the WebView again.
        click(0);
        assertEquals(server.url("/records").toString(), loaded());
        assertEquals(R.id.btm_navigation_home, nav.getSelectedItemId());
        assertEquals(View.VISIBLE, a.mWebView.getVisibility());
    }

    @Test
    public void backStepsOutThroughFragmentsThenHistory() throws Exception {
        start("EAF", true);
        tap(R.id.btm_navigation_menu);
        click(0);
        // Back unwinds in order: sub-menu to the primary menu, then to the empty fragment, then
        // WebView history while canGoBack is true, and finally finishes the activity.
        a.onBackPressed();
        idleMainLooper(600, MILLISECONDS);
        assertEquals("PRIMARY_NAV", ((NavItemsFragment) top()).getNavMenuType());
        assertEquals(a.getString(R.string.btm_nav_menu), a.actionBar.getTitle());
        a.onBackPressed();
        idleMainLooper(600, MILLISECONDS);
        assertEquals("empty_fragment_tag", top().getTag());
        shadowOf(a.mWebView).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(a.mWebView).getGoBackInvocations());
        shadowOf(a.mWebView).setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void notificationsListCountsAndOpenPathsWithBadgeSum() throws Exception {
        start("EAF", true);
        assertEquals("5", ((TextView) a.findViewById(R.id.badge_text_view)).getText().toString());
        tap(R.id.btm_navigation_notifications);
        // "Old" has a count of 0 and gets no row.
        assertEquals(2, list().getChildCount());
        assertEquals("Messages 2", row(0, R.id.row_title) + " " + row(0, R.id.row_detail));
        assertEquals("Tasks 3", row(1, R.id.row_title) + " " + row(1, R.id.row_detail));
        click(0);
        assertEquals(server.url("/messages").toString(), loaded());
    }

    @Test
    public void quickNavItemsOpenTheirUrls() throws Exception {
        routes.put("/mobile/api/site-definition", "{\"quickNavItems\":[{\"title\":\"Q1\",\"uri\":\"/q1\"},"
                + "{\"title\":\"Q2\",\"uri\":\"https://other.example/q2\"},{\"title\":\"Q3\",\"uri\":\"/q3\"}]}");
        start("MOBILE_SITE_DEF", true);
        Menu menu = nav.getMenu();
        // Three quick items plus home and menu make five. Menu is last and the notifications tab
        // is left out.
        assertEquals(5, menu.size());
        assertEquals(R.id.btm_navigation_menu, menu.getItem(4).getItemId());
        assertNull(menu.findItem(R.id.btm_navigation_notifications));
        tap(R.id.first_custom_quick_nav_item_id);
        assertEquals(server.url("/q1").toString(), loaded());
        // An absolute quick-nav URI is loaded as given, while a relative one like /q1 resolves
        // against the server.
        tap(R.id.second_custom_quick_nav_item_id);
        assertEquals("https://other.example/q2", loaded());
    }

    @Test
    public void refreshReloadsAndSettingsBroadcastsWithoutNativeNav() throws Exception {
        // With no feature there is no native navigation: refresh reloads the WebView once, and
        // settings only sends the startSettingLibrary local broadcast.
        start("", false);
        List<String> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                sent.add(i.getAction());
            }
        }, new IntentFilter("startSettingLibrary"));
        shadowOf(a).clickMenuItem(R.id.refresh);
        assertEquals(1, shadowOf(a.mWebView).getReloadInvocations());
        shadowOf(a).clickMenuItem(R.id.settings);
        idle();
        assertEquals(List.of("startSettingLibrary"), sent);
    }

    @Test
    public void settingsOpensProfileMenuWithCloseAndSignOut() throws Exception {
        start("EAF", true);
        shadowOf(a).clickMenuItem(R.id.settings);
        idle();
        // Under EAF, settings opens a fragment listing the profile items, hides the bottom bar and
        // uses the close icon.
        assertEquals("settings_fragment", top().getTag());
        assertEquals("Profile", row(0, R.id.row_title));
        assertEquals(View.GONE, nav.getVisibility());
        assertEquals(R.drawable.close, upIcon());
        a.actionBar.getCustomView().findViewById(R.id.sign_out_button).performClick();
        assertTrue(a.isFinishing());
        // Sign out finishes the activity and empties the stored session cookie.
        assertEquals("", prefs().getString("sessionCookie", ""));
    }

    @Test
    public void samsungHealthPromptAfterValidicUser() throws Exception {
        // The user route returns an org, a user id and a token. After sign-in the test waits for
        // the prompt fragment with the tag checked below.
        routes.put("/mobile/api/validic-user", "{\"validicOrg\":\"o\",\"validicUserId\":\"u\",\"validicMobileAccessToken\":\"t\"}");
        start("EAF", true);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("samsung_prompt_fragment") != null);
    }
}
