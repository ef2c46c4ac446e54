/*
 * Base class for Robolectric tests. A MockWebServer answers each request path with the JSON body
 * in routes, or with 404. Helpers write a selected site into preferences, launch
 * MainWebViewActivity pointed at the server, and call the WebView client's onPageFinished
 * directly. Before every test, static flags held by the web view classes and the Validic session
 * are reset, because they persist across tests in the same JVM. waitFor polls while idling the
 * main looper so callbacks posted to the main thread can run.
 */
package com.ixravio.healthelife_android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.CookieManager;

import androidx.test.core.app.ApplicationProvider;

import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments.SamsungHealthPrePrompt;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter.HLBaseWebViewActivity;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.webclients.HLBaseWebViewClient;
import com.ixravio.healthelife_android.presenter.MainWebViewActivity;
import com.validic.mobile.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Plays the site (MockWebServer: path → JSON, else 404), the site picker's preferences and the page's WebView callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Context context = ApplicationProvider.getApplicationContext();
    protected final MockWebServer server = new MockWebServer();
    /**
     * Tests fill this map before launching; keys are encoded paths without the query string.
     */
    protected final Map<String, String> routes = new HashMap<>();
    /**
     * Set by launch; null until a test launches the activity.
     */
    protected ActivityController<MainWebViewActivity> controller;

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The lookup uses only the encoded path, so a query string never affects the
                // route. Unknown paths get 404, which HLServiceUtil's enqueue reports as a
                // failure.
                String body = routes.get(request.getRequestUrl().encodedPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        // Started before siteUrl is used, since server.url needs the running port.
        server.start();
        // Gives the cookie's session URL a route; its body is empty.
        routes.put("/session", "");
        // Static state persists across tests in the same JVM, so every flag is cleared before each
        // test.
        HLBaseWebViewActivity.hasCalledWellnessSessionTokensApi = false;
        HLBaseWebViewActivity.hasCalledChallengesApi = false;
        HLBaseWebViewActivity.hasCalledPhaApi = false;
        HLBaseWebViewActivity.isValidicCallSuccess = false;
        HLBaseWebViewClient.deviceRegisteredPushNotifications = false;
        SamsungHealthPrePrompt.Companion.setHasUserConnectedToSamsungHealth(false);
        Session.getInstance().endSession();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences("HLSharePreference", Context.MODE_PRIVATE);
    }

    protected String siteUrl() {
        // The /portal path is dropped by HLServiceUtil.removePathFromBaseURL, so API calls reach
        // this server's root.
        return server.url("/portal").toString();
    }

    /** Saves and selects a visited site, as the site picker does. */
    protected void selectSite(boolean idp, String features, String extraJson) {
        // features is raw JSON object text, such as {"name":"EAF"}. extraJson is appended after
        // the features array, so it must start with a comma or be empty. idp true gives a
        // non-empty idpUrl.
        String site = "{\"name\":\"Site\",\"realmId\":\"realm1\",\"idpUrl\":\"" + (idp ? "https://idp.example" : "")
                + "\",\"features\":[" + features + "]" + extraJson + "}";
        // realm1 is written both as the site's realmId and as the selected realm, so
        // SiteChangeUtil.getSelectedSiteModel finds this site.
        prefs().edit().putString("visitedSites", "[" + site + "]").putString("SelectedSiteRealmID", "realm1").apply();
    }

    protected MainWebViewActivity launch(Intent intent) {
        // Every launch points the activity at the mock server.
        intent.setClass(context, MainWebViewActivity.class).putExtra("HL_WEB_VIEW_URL", siteUrl());
        // setup runs create, start and resume, so the activity is ready when returned.
        controller = Robolectric.buildActivity(MainWebViewActivity.class, intent).setup();
        return controller.get();
    }

    protected MainWebViewActivity launch() {
        return launch(new Intent());
    }

    protected void finishPage(HLBaseWebViewActivity activity, String url, boolean signedIn) {
        if (signedIn) {
            // The cookie is set before the client runs, so getCookieValueForUrl finds it and the
            // activity is treated as signed in.
            CookieManager.getInstance().setCookie(url, "hl-session=" + server.url("/session"));
        }
        // Calls the client directly instead of loading a real page, then idles so posted work
        // finishes.
        shadowOf(activity.mWebView).getWebViewClient().onPageFinished(activity.mWebView, url);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time so
        // main-thread callbacks can deliver.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more after the loop, so a condition first met on the last try still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
