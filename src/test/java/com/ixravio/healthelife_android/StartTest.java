/*
 * Robolectric tests of MainWebViewActivity start-up. They cover saving launch extras into the user
 * agent, the loading view shown for sites selected with selectSite(true, …), opening blank-target
 * windows in HLTabViewActivity, loading the action-bar logo, and picking a theme from the site's
 * primary colour. Each test selects a site, launches the activity, and drives it with the
 * Robolectric shadows or the main looper clock.
 */
package com.ixravio.healthelife_android;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter.HLTabViewActivity;
import com.ixravio.healthelife_android.presenter.MainWebViewActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startSavesExtrasSetsUserAgentAndLoadsUrl() {
        selectSite(false, "{\"name\":\"EAF\"}", "");
        // ApplicationID and VersionName are saved as ixravioAppID and ixravioAppVersion and are
        // also written into the user agent string.
        MainWebViewActivity a = launch(new Intent().putExtra("ApplicationID", "app.id").putExtra("VersionName", "9.9"));
        assertEquals("app.id", prefs().getString("ixravioAppID", ""));
        assertEquals("9.9", prefs().getString("ixravioAppVersion", ""));
        assertEquals(siteUrl(), prefs().getString("baseWebUrl", ""));
        assertTrue(a.mWebView.getSettings().getUserAgentString().contains("ixravio-app-id: app.id, ixravio-app-version: 9.9"));
        assertEquals(siteUrl(), shadowOf(a.mWebView).getLastLoadedUrl());
        // With selectSite(false, …) the web UI is visible straight after launch, without waiting
        // for a page to finish.
        assertEquals(View.VISIBLE, a.findViewById(R.id.web_view_ui_layout_id).getVisibility());
    }

    @Test
    public void idpSiteShowsLoadingViewUntilSessionOr30Seconds() {
        selectSite(true, "", "");
        MainWebViewActivity a = launch();
        View loading = a.findViewById(R.id.quick_start_loading_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Finishing the page with a session hides the loading view at once.
        finishPage(a, siteUrl(), true);
        assertEquals(View.GONE, loading.getVisibility());
        // A second launch whose page never finishes shows the timeout path: still visible after 29
        // seconds, gone at 30, and the action bar shown.
        MainWebViewActivity b = launch();
        idleMainLooper(29, SECONDS);
        assertEquals(View.VISIBLE, b.findViewById(R.id.quick_start_loading_view).getVisibility());
        idleMainLooper(1, SECONDS);
        assertEquals(View.GONE, b.findViewById(R.id.quick_start_loading_view).getVisibility());
        assertTrue(b.actionBar.isShowing());
    }

    @Test
    public void blankTargetLinkOpensTab() {
        selectSite(false, "", "");
        MainWebViewActivity a = launch();
        // The message is bound to a main-looper handler and carries a WebViewTransport, which the
        // chrome client fills with the new window's WebView.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = a.mWebView.new WebViewTransport();
        msg.obj = transport;
        // The arguments are isDialog false and isUserGesture true, as for a user tapping a link.
        shadowOf(a.mWebView).getWebChromeClient().onCreateWindow(a.mWebView, false, true, msg);
        WebView w = transport.getWebView();
        // When the child window starts loading, the app opens HLTabViewActivity with the URL in
        // HL_WEB_VIEW_URL instead of loading it in place.
        shadowOf(w).getWebViewClient().onPageStarted(w, "https://docs.example/a.pdf", null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HLTabViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://docs.example/a.pdf", next.getStringExtra("HL_WEB_VIEW_URL"));
    }

    /**
     * Serves a site definition whose logoUrl points at the given path and launches a
     * MOBILE_SITE_DEF site. It waits for the custom action-bar view, then polls until the logo
     * ImageView has a drawable. Idling the main looper 10 ms on each poll lets work posted there
     * run while waitFor keeps checking.
     */
    private ImageView logoOf(String logo) throws Exception {
        routes.put("/mobile/api/site-definition", "{\"logoUrl\":\"" + server.url(logo) + "\"}");
        selectSite(true, "{\"name\":\"MOBILE_SITE_DEF\"}", "");
        MainWebViewActivity a = launch();
        finishPage(a, siteUrl(), true);
        waitFor(() -> a.actionBar.getCustomView() != null);
        ImageView logoView = a.actionBar.getCustomView().findViewById(R.id.actionBarLogo);
        waitFor(() -> {
            idleMainLooper(10, MILLISECONDS);
            return logoView.getDrawable() != null;
        });
        return logoView;
    }

    @Test
    public void siteLogoLoadsPngAndSvgElseShowsAppName() throws Exception {
        routes.put("/logo.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"><rect width=\"10\" height=\"10\"/></svg>");
        routes.put("/logo.png", "png");
        ImageView svg = logoOf("/logo.svg");
        assertTrue(svg.getDrawable() instanceof PictureDrawable);
        // The SVG logo becomes a PictureDrawable, and its view is switched to a software layer.
        assertEquals(View.LAYER_TYPE_SOFTWARE, svg.getLayerType());
        assertTrue(logoOf("/logo.png").getDrawable() instanceof BitmapDrawable);
        selectSite(true, "{\"name\":\"EAF\"}", "");
        // Clears any saved logo URL, so this EAF launch falls back to the APP_NAME string as the
        // action-bar title.
        prefs().edit().remove("mobileSiteDefLogoUrl").apply();
        assertEquals(context.getString(R.string.APP_NAME), launch().actionBar.getTitle());
    }

    @Test
    public void brandedThemeFollowsPrimaryColour() {
        // A black primary colour selects the dark action-bar theme, and a white one the light
        // theme.
        selectSite(true, "{\"name\":\"EAF\"}", ",\"theme\":{\"primaryColor\":\"#000000\"}");
        assertEquals(R.style.NativeNavAppThemeDarkActionBar, (int) shadowOf(launch()).callGetThemeResId());
        selectSite(true, "{\"name\":\"EAF\"}", ",\"theme\":{\"primaryColor\":\"#FFFFFF\"}");
        assertEquals(R.style.NativeNavAppThemeLightActionBar, (int) shadowOf(launch()).callGetThemeResId());
    }
}
