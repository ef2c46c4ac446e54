/*
 * Watches the main WebView's page loads. When a page on the saved site's host finishes, it reads
 * the session cookie, saves it as a "name=value" header string, tells the activity a cloud session
 * exists, and asks for push registration while the device is not yet registered. Main-frame load
 * errors bring up the activity's no-connectivity view. Links with any scheme other than http or
 * https are handed to Android as ACTION_VIEW intents and never loaded in the WebView.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.webclients;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences.HLSharePreference;
import com.ixravio.healthelife_android.libraries.hlcommonslib.util.HLConstants;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter.HLBaseWebViewActivity;

/**
 * Web client of the main WebView: picks up the site's session cookie, reports main frame
 * network errors and opens links with a non-web scheme in their app.
 */
public class HLBaseWebViewClient extends WebViewClient {

    /**
     * Static, so it is shared by every client instance and persists between tests. This class only
     * reads it; while it is false, every finished site page asks for registration.
     */
    public static boolean deviceRegisteredPushNotifications = false;

    private final HLBaseWebViewActivity activity;

    public HLBaseWebViewClient(HLBaseWebViewActivity activity) {
        this.activity = activity;
    }

    public interface NotificationInterface {
        /**
         * Receives the "name=value" cookie string, or an empty string when no session cookie was
         * found.
         */
        void doNotificationRegistration(String token);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The spinner is dismissed for every finished page, including pages on other hosts.
        activity.dismissSpinner(HLBaseWebViewActivity.SpinnerTag.WEBVIEW);
        String siteHost = Uri.parse(HLSharePreference.getBaseWebUrl(activity)).getHost();
        // The host comparison ignores case. Pages off the site, or a base URL with no host, leave
        // the cookie and registration untouched.
        if (siteHost == null || !siteHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
            return;
        }
        String name = HLConstants.SESSION_COOKIE_NAME;
        String value = activity.getCookieValueForUrl(url, name);
        // An empty value is treated as signed out.
        if (!value.isEmpty()) {
            // Saved in "name=value" form, which HLServiceUtil sends unchanged as the Cookie
            // header.
            HLSharePreference.setSessionCookie(name + "=" + value, activity);
            activity.onCloudSessionFound();
            if (!deviceRegisteredPushNotifications) {
                activity.doNotificationRegistration(name + "=" + value);
            }
        } else if (!deviceRegisteredPushNotifications) {
            // Registration is still requested when signed out, with an empty cookie string.
            activity.doNotificationRegistration("");
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failures of subresources such as images or iframes are ignored; only the page itself
        // triggers the error view.
        if (request.isForMainFrame()) {
            activity.noConnectivityErrorView(view, request.getUrl().toString());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            // Returning false lets the WebView load http and https links itself.
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
        }
        // Returns true even when no app handles the scheme, so the WebView never tries to load a
        // scheme such as tel: or mailto:.
        return true;
    }
}
