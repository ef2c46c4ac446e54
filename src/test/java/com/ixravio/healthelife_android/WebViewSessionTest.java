package com.ixravio.healthelife_android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter.HLBaseJavascriptAppInterfaceImpl;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter.HLTabViewActivity;
import com.ixravio.healthelife_android.presenter.MainWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class WebViewSessionTest extends AppTest {

    /** Signs in and brings a native activity in front of the paused main one. */
    MainWebViewActivity nativeInFront() {
        MainWebViewActivity a = launch();
        // The cookie names the mock server's /session URL, so session checks reach that server and
        // their outcome depends on its /session route.
        prefs().edit().putString("sessionCookie", "hl-session=" + server.url("/session")).apply();
        // Pausing the main activity before the tab activity starts puts it behind a native screen.
        controller.pause();
        Robolectric.buildActivity(HLTabViewActivity.class, new Intent().putExtra("HL_WEB_VIEW_URL", siteUrl())).setup();
        return a;
    }

    /**
     * A connect error with the description "down", passed to onReceivedError.
     */
    static final WebResourceError ERROR = new WebResourceError() {
        public int getErrorCode() {
            return WebViewClient.ERROR_CONNECT;
        }

        public CharSequence getDescription() {
            return "down";
        }
    };

    /**
     * Advances the main looper clock by 61 seconds, one second past a minute, so a task due at
     * exactly one minute also runs.
     */
    static void idleMinute() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    /**
     * A dynamic proxy answers only getUrl and isForMainFrame; every other method returns null,
     * which would throw on unboxing for any other primitive-returning method.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class[]{WebResourceRequest.class},
                (p, m, args) -> m.getName().equals("getUrl") ? Uri.parse(url) : m.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    @Test // the monitor seizes control; an expired session (404) logs out
    public void expiredSessionLogsOut() throws Exception {
        // With the /session route removed, the session check fails.
        routes.remove("/session");
        // A one-element array lets the anonymous receiver record the broadcast.
        boolean[] loggedOut = {false};
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                loggedOut[0] = true;
            }
        }, new IntentFilter("logoutFinished"));
        MainWebViewActivity a = nativeInFront();
        waitFor(a::isFinishing);
        assertTrue(loggedOut[0]);
        // Logging out also clears the stored session cookie.
        assertEquals("", prefs().getString("sessionCookie", ""));
    }

    @Test // a network error keeps the monitor checking, without logging out
    public void networkErrorKeepsChecking() throws Exception {
        // Every request gets a malformed status line, so the client cannot parse a response and
        // each check ends as a network failure rather than with an HTTP code.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return new MockResponse().setStatus("garbage");
            }
        });
        MainWebViewActivity a = nativeInFront();
        // Each poll advances one simulated minute until at least two checks have reached the
        // server.
        waitFor(() -> {
            idleMinute();
            return server.getRequestCount() >= 2;
        });
        assertFalse(a.isFinishing());
    }

    @Test // back in front (activity result) the monitor relinquishes control: no more checks
    public void activityResultStopsChecks() throws Exception {
        MainWebViewActivity a = nativeInFront();
        Intent front = new Intent(a, HLTabViewActivity.class);
        a.startActivityForResult(front, 9);
        // One check is made before the result comes back.
        waitFor(() -> server.getRequestCount() == 1);
        shadowOf(a).receiveResult(front, Activity.RESULT_CANCELED, null);
        // Four more simulated minutes, each with 100 ms of real time for background work, still
        // add no request.
        for (int i = 0; i < 4; i++) {
            idleMinute();
            Thread.sleep(100);
        }
        assertEquals(1, server.getRequestCount());
    }

    @Test // offline: error view; retry once online loads the tagged JS route resolved on the site, a later failed page retries itself
    public void offlineRetryLoadsTaggedRoute() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline at launch with a msg-url holding a JavaScript route call, the error view is
        // shown instead of the page.
        MainWebViewActivity a = launch(new Intent().putExtra("msg-url", "javascript:$HL.Framework.routeToPath(\"/inbox\")"));
        assertNotNull(a.findViewById(R.id.error_view));
        shadowOf(cm).setActiveNetworkInfo(online);
        a.findViewById(R.id.error_button).performClick();
        // The retry turns the route path /inbox into a URL on the site and loads it.
        assertEquals(server.url("/inbox").toString(), shadowOf(a.mWebView).getLastLoadedUrl());
        assertNull(a.findViewById(R.id.error_view));
        String page = siteUrl() + "/appointments/42";
        a.mWebView.loadUrl(page);
        // A later main-frame error on a page is retried by reloading that same page.
        shadowOf(a.mWebView).getWebViewClient().onReceivedError(a.mWebView, request(page, true), ERROR);
        a.findViewById(R.id.error_button).performClick();
        assertEquals(page, shadowOf(a.mWebView).getLastLoadedUrl());
    }

    @Test // the page's Android.displayToast shows a toast
    public void pageShowsToast() {
        MainWebViewActivity a = launch();
        ((HLBaseJavascriptAppInterfaceImpl) shadowOf(a.mWebView).getJavascriptInterface("Android")).displayToast("Hi");
        idle();
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
    }

    @Test // web client: another host's page is ignored, a non-web scheme opens its app, a main-frame error shows the error view
    public void webClientRules() {
        MainWebViewActivity a = launch();
        WebViewClient c = shadowOf(a.mWebView).getWebViewClient();
        // Finishing a page on another host stores no session cookie.
        finishPage(a, "https://other.example/", true);
        assertEquals("", prefs().getString("sessionCookie", ""));
        // Returning false lets the WebView itself load the other host's URL.
        assertFalse(c.shouldOverrideUrlLoading(a.mWebView, request("https://other.example/", true)));
        // The tel: URL is consumed and opened by starting an activity with that data URI.
        assertTrue(c.shouldOverrideUrlLoading(a.mWebView, request("tel:123", true)));
        assertEquals(Uri.parse("tel:123"), shadowOf(a).getNextStartedActivity().getData());
        // An error on a sub-resource that is not the main frame leaves the page without an error
        // view.
        c.onReceivedError(a.mWebView, request(siteUrl() + "/x.js", false), ERROR);
        assertNull(a.findViewById(R.id.error_view));
        c.onReceivedError(a.mWebView, request(siteUrl(), true), ERROR);
        assertNotNull(a.findViewById(R.id.error_view));
    }
}
