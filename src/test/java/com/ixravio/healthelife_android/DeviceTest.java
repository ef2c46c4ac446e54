/*
 * Robolectric tests of MainWebViewActivity's device features: file downloads from the page and
 * from pop-up windows, the downloads tab, biometric enrolment logging, the file chooser with a
 * camera option, and geolocation and camera permission prompts. The download() and complete()
 * helpers bracket a DownloadManager request, so a test enqueues first and then reports completion
 * by the returned id. choose() and the permission callbacks append every result the page would
 * receive to the shared answers list. Tests then check that list by position, so the order of the
 * calls fixes what each index holds.
 */
package com.ixravio.healthelife_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixravio.healthelife_android.presenter.MainWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.*;

public class DeviceTest extends AppTest {

    /**
     * JUnit makes a fresh test instance per test, so this starts empty each time. Its entries are
     * Uri[] from the chooser, origin plus allow strings from geolocation, and either "denied" or a
     * granted resource array from permission requests.
     */
    private final List<Object> answers = new ArrayList<>();

    /**
     * FileProvider keeps a static cache of parsed path roots keyed by authority. Clearing it makes
     * each test build its roots from its own context's directories.
     */
    @Before
    public void clearFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Sets a session cookie for the URL and fires the WebView's download listener. It then checks
     * that the newest DownloadManager request carries that cookie and the user agent passed to the
     * listener. Returns the zero-based index of that request: 0 for the first download in a test,
     * 1 for the second.
     */
    private long download(WebView view, String url) {
        CookieManager.getInstance().setCookie(url, "hl-session=abc");
        shadowOf(view).getDownloadListener().onDownloadStart(url, "TestAgent", "", "application/pdf", 10);
        DownloadManager dm = context.getSystemService(DownloadManager.class);
        // The tests use this index as the download id broadcast by complete().
        long n = shadowOf(dm).getRequestCount() - 1;
        assertTrue(shadowOf(shadowOf(dm).getRequest(n)).getRequestHeaders().containsAll(Arrays.asList(
                Pair.create("Cookie", "hl-session=abc"), Pair.create("User-Agent", "TestAgent"))));
        return n;
    }

    private void complete(long id) {
        // Calls idle() after the broadcast so that queued work runs before the caller asserts on
        // the window count.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    @Test
    public void pageDownloadIsEnqueuedAndNewWindowRemovedWhenItsDownloadCompletes() {
        MainWebViewActivity a = launch();
        download(a.mWebView, siteUrl() + "/a.pdf");
        // The activity fills this WebViewTransport with the new child WebView. The child ends up
        // as child 0 of mWebView.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        msg.obj = a.mWebView.new WebViewTransport();
        shadowOf(a.mWebView).getWebChromeClient().onCreateWindow(a.mWebView, false, true, msg);
        idle();
        // This is the second request in the test, so id is 1.
        long id = download((WebView) a.mWebView.getChildAt(0), siteUrl() + "/b.pdf");
        // Id 2 matches no request, so the pop-up window must survive. Only completing its own
        // download (id 1) removes it.
        complete(id + 1);
        assertEquals(1, a.mWebView.getChildCount());
        complete(id);
        assertEquals(0, a.mWebView.getChildCount());
    }

    @Test
    public void downloadsTabListsSavedFileAndOpensItThroughFileProvider() throws Exception {
        // The file is created before launch so that the downloads list finds it when the tab
        // opens.
        new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "report.pdf").createNewFile();
        // Uses feature name EAF, under which the navigation tests also find the downloads tab.
        selectSite(true, "{\"name\":\"EAF\"}", "");
        MainWebViewActivity a = launch();
        // Advances the main looper by one second so that startup work posted with a delay has run
        // before the tab is selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.<BottomNavigationView>findViewById(R.id.btm_navigation_view).setSelectedItemId(R.id.btm_navigation_downloads);
        idle();
        ViewGroup list = a.findViewById(R.id.item_list);
        assertEquals("report.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
        list.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Environment.DIRECTORY_DOWNLOADS is "Download", so the path after the "downloads" root
        // segment is Download/report.pdf. The root therefore maps to the folder that contains the
        // app's Downloads directory.
        assertEquals("content://com.ixravio.healthelife_android.fileprovider/downloads/Download/report.pdf", open.getDataString());
        assertEquals("application/pdf", open.getType());
    }

    private boolean biometricLogged() {
        // Returns false when no log line under the tag has both the event name and the ERROR
        // state, including when the tag has no lines at all.
        return ShadowLog.getLogsForTag("HLLogger").stream()
                .anyMatch(l -> l.msg.contains("biometric_state_change") && l.msg.contains("hl_biometric_state=ERROR"));
    }

    @Test
    public void biometricEnrolmentRunsOnceTheSessionIsFoundAndLogsItsError() {
        MainWebViewActivity a = launch(new Intent().putExtra("webViewShowsBiometricDialog", true));
        // Nothing is logged at launch; the entry appears only after finishPage. This ties
        // enrolment to the page finishing rather than to activity creation.
        assertFalse(biometricLogged());
        finishPage(a, siteUrl(), true);
        assertTrue(biometricLogged());
    }

    @Test
    public void fileChooserOffersCameraAndReturnsPickedPhotoOrNothing() {
        // A capture activity with the DEFAULT category makes ACTION_IMAGE_CAPTURE resolvable.
        // choose() reads the first initial intent of the chooser as this camera intent.
        ComponentName camera = new ComponentName("com.camera", "com.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // Gives Environment.getExternalStoragePublicDirectory a real path for the duration of the
        // test.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MainWebViewActivity a = launch();
        Uri picked = Uri.parse("content://files/1");
        // Three rounds fill answers[0..2]. The first returns a picked URI. The second returns OK
        // with no data, which means the camera photo. The third is a cancel.
        choose(a, Activity.RESULT_OK, new Intent().setData(picked));
        Uri photo = choose(a, Activity.RESULT_OK, null);
        choose(a, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[]{picked}, (Uri[]) answers.get(0));
        assertArrayEquals(new Uri[]{photo}, (Uri[]) answers.get(1));
        // A cancel still answers the page, with an empty array rather than with nothing.
        assertEquals(0, ((Uri[]) answers.get(2)).length);
    }

    /** Opens the file chooser, answers it, returns the camera photo URI. */
    private Uri choose(MainWebViewActivity a, int resultCode, Intent result) {
        // answers::add is the ValueCallback, so each round appends exactly one Uri[]. The
        // FileChooserParams argument is null.
        shadowOf(a.mWebView).getWebChromeClient().onShowFileChooser(a.mWebView, answers::add, null);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("Choose a file", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // Index 0 of EXTRA_INITIAL_INTENTS is the camera capture intent. Its EXTRA_OUTPUT is the
        // URI the page gets back when the result carries no data.
        Intent cam = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // Delivers the result to the activity as the answer to the chooser intent it started for a
        // result.
        shadowOf(a).receiveResult(chooser, resultCode, result);
        Uri photo = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ixravio.healthelife_android.fileprovider", photo.getAuthority());
        return photo;
    }

    @Test
    public void geolocationAsksAndAnswersThePageAndDeniedCameraOffersSettings() {
        MainWebViewActivity a = launch();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(a.mWebView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps",
                (origin, allow, retain) -> answers.add(origin + allow));
        assertArrayEquals(location, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        a.onRequestPermissionsResult(1, location, new int[]{0});
        a.onRequestPermissionsResult(1, location, new int[0]);
        String[] media = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, origin = {"https://maps"};
        a = launch(); // a new activity: the location request above is still pending
        // The origin is read from a one-element array so that the same request object can switch
        // origin after creation. grant and deny record into answers.
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse(origin[0]);
            }

            public String[] getResources() {
                return media;
            }

            public void grant(String[] resources) {
                answers.add(resources);
            }

            public void deny() {
                answers.add("denied");
            }
        };
        // Coming from an origin other than the site, this request is denied at once and appends
        // "denied" without asking for runtime permissions.
        shadowOf(a.mWebView).getWebChromeClient().onPermissionRequest(request);
        origin[0] = siteUrl();
        // With the site origin, the activity asks for CAMERA and RECORD_AUDIO at runtime with
        // request code 121.
        shadowOf(a.mWebView).getWebChromeClient().onPermissionRequest(request);
        assertArrayEquals(media, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // Both granted: grant receives the media array and no settings dialog is shown.
        a.onRequestPermissionsResult(121, media, new int[]{0, 0});
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));
        // -1 is PERMISSION_DENIED. With both denied, the page gets "denied" and the activity shows
        // the dialog tagged "dialog".
        a.onRequestPermissionsResult(121, media, new int[]{-1, -1});
        idle();
        assertEquals(Arrays.asList("https://mapstrue", "https://mapsfalse", "denied", media, "denied"), answers);
        // Clears the activities started so far, so that the next started activity is the one the
        // dialog's positive button launches.
        shadowOf(a).clearNextStartedActivities();
        ((AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for the app's own package through a package: URI.
        assertEquals("package:com.ixravio.healthelife_android", settings.getDataString());
    }
}
