/*
 * Hosts the app's main web page and the native screen parts around it: action bar, bottom
 * navigation, fragment overlays, progress spinner, file chooser and permission prompts. onCreate
 * sets up the WebView, loads the stored base URL through LoadingUrlPresenterImpl and starts a
 * NativeSessionMonitor whose expiry ends in logout. Each onCloudSessionFound call starts the
 * flag-guarded service calls (csrf lookup, validic user, portal features). It then runs
 * loadNavData, which either reveals the web UI or fetches EAF or mobile-site-def navigation; the
 * success and failure callbacks of that fetch fill NavItemsFragment lists and the bottom bar.
 * Fragments sit over the WebView on a back stack whose base is an empty fragment tagged
 * empty_fragment_tag and named root_fragment, and back handling, titles and menu items all read
 * that stack. Push registration goes either through portal calls per iqh cookie or through one
 * consumer call, chosen by the static consumerNotificationServiceEnabled flag.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ixravio.healthelife_android.BuildConfig;
import com.ixravio.healthelife_android.R;
import com.ixravio.healthelife_android.libraries.hlbiometriccryptography.BiometricCryptoManager;
import com.ixravio.healthelife_android.libraries.hlbiometriccryptography.utils.BiometricCryptoStore;
import com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences.HLSharePreference;
import com.ixravio.healthelife_android.libraries.hlcommonslib.util.HLThemingUtil;
import com.ixravio.healthelife_android.libraries.hlcommonslib.util.Logger;
import com.ixravio.healthelife_android.libraries.hlcommonslib.util.SamsungHealthUtil;
import com.ixravio.healthelife_android.libraries.hldownloadmanagerlib.HLDownLoadListener;
import com.ixravio.healthelife_android.libraries.hldownloadmanagerlib.interfaces.DownloadCallback;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.adapters.NavMenuAdapterTypes;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.alertDialog.NativeAlertView;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.animators.BouncingViewAnimator;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.animators.FadeVisibilityAnimator;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.animators.FlippingViewAnimator;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.animators.RingingViewAnimator;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.animators.SlideVisibilityAnimator;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.application.ApplicationActivity;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.error.ErrorView;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments.DownloadsFragment;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments.MenuFragmentBundleArgs;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments.NavItemsFragment;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments.NotificationsFragment;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments.SamsungHealthPrePrompt;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.interfaces.HLBaseJavascriptAppInterface;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.interfaces.HLShowErrorView;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.ChallengesModel;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.EAFNav;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.EAFNavItems;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.MobileSiteDefNav;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.MobileSiteDefNavItem;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.NotificareResponse;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.NotificareValues;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.PHAModel;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.PushNotificationRegistration;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.ValidicUser;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.RetrofitClient;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.api.PushNotificationApi;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.api.callbacks.ConsumerPushRegisterCallback;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.api.callbacks.PortalPushRegisterCallback;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces.EAFNavApiListener;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces.HLCloudSessionCookieListener;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces.MobileSiteDefApiListener;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces.NotificareApiListener;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces.ValidicUserListener;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces.WellnessTokenServiceListener;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.session.NativeSessionMonitor;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util.BottomNavigationUtil;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util.EAFNavMenuUtil;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util.HLFileUtil;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util.HLJavascriptUtil;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util.HLServiceUtil;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util.HLWebViewUtil;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.webclients.HLBaseWebViewClient;
import com.ixravio.healthelife_android.model.ChallengeNotificationModel;
import com.ixravio.healthelife_android.svg.GlideApp;
import com.ixravio.healthelife_android.svg.SvgSoftwareLayerSetter;
import com.ixravio.healthelife_android.util.HealtheLifeUtil;
import com.ixravio.healthelife_android.util.LocalNotificationUtil;
import com.ixravio.healthelife_android.util.SiteChangeUtil;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.validic.mobile.Session;
import com.validic.mobile.SessionListener;
import com.validic.mobile.User;
import com.validic.mobile.ValidicMobile;
import com.validic.mobile.record.Record;
import com.validic.mobile.shealth.SHealthManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * This is the base web view activity. This has the page loading implementation.
 */
public class HLBaseWebViewActivity extends ApplicationActivity implements HLBaseJavascriptAppInterface, HLShowErrorView, HLBaseWebViewClient.NotificationInterface, BiometricCryptoManager.BiometricCryptographicResult, ErrorView.OnErrorPageItemSelectedListener, HLCloudSessionCookieListener, NotificareApiListener, NavItemsFragment.OnMenuItemSelectedListener, NavItemsFragment.OnMobileSiteDefMenuItemSelectedListener, EAFNavApiListener, MobileSiteDefApiListener, ValidicUserListener, NativeAlertView.NativeAlertListener, BottomNavigationView.OnNavigationItemSelectedListener, NotificationsFragment.OnNotificationItemSelected, WellnessTokenServiceListener {

    /**
     * Names whoever asked for the shared progress spinner. showSpinner and dismissSpinner keep
     * these in a set, so the spinner stays up until every tag that raised it is dismissed. Because
     * it is a set, showing the same tag twice counts once, and a single dismissSpinner clears it.
     */
    public enum SpinnerTag {
        WEBVIEW, EAF, NOTIFICARE
    }

    /**
     * Minimum gap between accepted bottom navigation taps, compared with SystemClock.uptimeMillis
     * differences. Example: a tap 300 ms after the last accepted one is rejected and returns
     * false; a tap 600 ms later is handled.
     */
    public static final long DEBOUNCE_INTERVAL = 500L; // milliseconds

    /**
     * Also used as the request code for the location permission asked in
     * onGeolocationPermissionsShowPrompt. onRequestPermissionsResult and onActivityResult tell the
     * two uses apart only by which callback receives the code.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    public static final int ORG_PICK_REQUEST_CODE = 2;
    /**
     * onActivityResult checks this code first. It selects the bottom tab named by the
     * NavigationSelection extra on RESULT_OK, logs out on a result code of Integer.MIN_VALUE, and
     * otherwise returns to the home tab.
     */
    public static final int MESSAGING_REQUEST_CODE = 3;

    public static final Object SPLASH_LOCK = new Object();

    /**
     * Maps the two custom quick nav item ids to their URLs. It is static, so every instance shares
     * it. It is cleared before each mobile-site-def fetch and replaced by the map that
     * HLWebViewUtil.setUpBottomNavigation returns.
     */
    private static HashMap<Integer, String> quickNavUrls = new HashMap<>();

    /**
     * Bottom bar. It is assigned in initiateActivity for EAF IDP apps and in both mobile-site-def
     * callbacks, and stays null otherwise; hideNativeNavIfEnabled and showNativeNavIfEnabled check
     * for that.
     */
    protected BottomNavigationView navigation;
    protected FrameLayout fragmentLayout;

    protected FragmentManager fragmentManager;
    /**
     * Created in initiateFirstLoad and reused for every later page load, so loads through it only
     * work once onCreate has run that far.
     */
    protected LoadingUrlPresenterImpl loadingUrlPresenter;
    /**
     * Set in onShowFileChooser and answered and cleared in onActivityResult. A new chooser request
     * first answers an older pending one with null, so the earlier page request is closed before
     * it is replaced.
     */
    protected ValueCallback<Uri[]> mFilePathCallback;
    public ActionBar actionBar;
    public ProgressBar mProgressBar;
    /**
     * Created at the end of onCreate. showSpinner and dismissSpinner use it to show and hide the
     * one spinner that all SpinnerTag users share.
     */
    public HLProgressSpinnerImpl hlProgressSpinner;

    /**
     * Main page view, created by initWebView in initiateActivity. Page loads, error retries, back
     * navigation and JavaScript evaluation in this class go through it.
     */
    public WebView mWebView;
    public WebView sWebView;

    /**
     * FileProvider URI of the file the camera app is asked to write to. onActivityResult hands it
     * to the page when the chooser result carries no data URI.
     */
    private Uri cameraImageUri;

    /**
     * Sum of the notification counts in the last successful NotificareResponse, recounted from
     * zero on each success.
     */
    private int badgeCount;
    /**
     * Origin and callback held while the runtime location request is open.
     * onRequestPermissionsResult answers them under INPUT_FILE_REQUEST_CODE.
     */
    private String geolocationOrigin;
    private GeolocationPermissions.Callback geolocationCallback;
    /**
     * The page's camera and microphone request that passed the host check. It is granted or denied
     * once the result for request code 121 arrives.
     */
    private PermissionRequest mediaPermissionRequest;
    private Set<SpinnerTag> activeSpinnerTags = new HashSet<>();
    /**
     * Badge view added to the notifications tab in initiateActivity and animated when that tab is
     * tapped.
     */
    protected View badge;

    /**
     * Latest successful notifications response. It is null before the first success, and the
     * notifications tab then opens with an empty list.
     */
    public NotificareResponse mNotificareResponse;

    /**
     * Static value passed to showBiometricEncryptDialog from showWebViewUi.
     */
    public static String userBiometricValue = "";
    /**
     * Static flag read from the is_master_site extra. It makes loadNavData show the web UI instead
     * of fetching native nav. Together with baseWebUrl it sends the settings item to a broadcast.
     */
    public static boolean isMasterSite = false;
    /**
     * Chooses the push path in doNotificationRegistration: true sends each token to
     * callConsumerPushRegisterApi, false registers through portal cookies.
     */
    public static boolean consumerNotificationServiceEnabled = false;
    /**
     * Set from HealtheLifeUtil in initiateActivity. When true, the action bar stays hidden behind
     * a quick start loader until showWebViewUi, and EAF apps get the bottom bar.
     * onPrepareOptionsMenu also reads it.
     */
    private static boolean isIxravioIdpApp = true;
    /**
     * This class only reads these three static flags: a wellness tokens, challenges or PHA call is
     * skipped once its flag is true.
     */
    public static boolean hasCalledWellnessSessionTokensApi = false;
    public static boolean hasCalledChallengesApi = false;
    public static boolean hasCalledPhaApi = false;
    /**
     * Written by the validic user callbacks and read in onPrepareOptionsMenu to show or hide the
     * connectToSamsungHealth item.
     */
    public static boolean isValidicCallSuccess = false;
    /**
     * Becomes true once findcsrfToken gets a usable value from the page. After that,
     * onCloudSessionFound stops evaluating the script.
     */
    private boolean csrfTokenFound;
    /**
     * Prefix placed before native nav URLs in openUrlFromNativeNav: the base URL without its path
     * for relative URLs, and empty for URLs that have a scheme.
     */
    private String nativeNavUrlPrefix;
    /**
     * Value of the HL_WEB_VIEW_URL extra. It is compared with the stored base URL when settings is
     * tapped on a master site.
     */
    private String baseWebUrl;

    protected String TAG = this.getClass().getSimpleName();
    /**
     * Comes from the webViewShowsBiometricDialog extra. While true, each showWebViewUi(true)
     * raises the biometric encrypt dialog; only a successful crypto result clears it.
     */
    protected boolean shouldRequestUserBiometric = false;
    protected Logger logger = new Logger();
    /**
     * Reports back through cryptoResultCallback, since this activity implements
     * BiometricCryptographicResult.
     */
    protected BiometricCryptoManager biometricCryptoManager = new BiometricCryptoManager(this);
    /**
     * Passed to HLWebViewUtil.onWebViewBack on every back press that reaches the WebView.
     */
    protected boolean isConsumerSdkApplinkPresent = false;

    //EAF Nav menu related items
    private boolean eafCallStarted = false;
    /**
     * Set when loadNavData starts the mobile-site-def request, or through
     * setHasCalledMobileSiteDefApi. It blocks a second fetch. With eafCallStarted it also decides
     * whether settings shows and whether the menu tab raises the spinner.
     */
    private boolean mobileSiteDefApiCalled = false;
    /**
     * Pending EAF nav request. Both EAF callbacks clear it, and logout cancels it if it is still
     * set.
     */
    protected Call<EAFNav> eafCall = null;
    /**
     * Static so that the static callMobileSiteDef can store its request; logout cancels whatever
     * request is stored here.
     */
    protected static Call<MobileSiteDefNav> mobileSiteDefNavCall;
    /**
     * True after either notificare callback. While it is false, opening the notifications tab
     * raises the NOTIFICARE spinner, which those callbacks dismiss.
     */
    public boolean notificareCallFinished = false;
    private boolean notificareCallStarted = false;
    protected Call<NotificareResponse> notificareCall = null;
    private boolean validicUserCalled = false;
    /**
     * Wellness build flag combined with the IS_TRACKERS_ENABLED extra. It gates initValidic and
     * the validic user call.
     */
    private boolean isWellnessTracking = false;

    /**
     * Challenges and PHA requests started from the session tokens callback, kept so that logout
     * can cancel them.
     */
    protected Call<ChallengesModel> challengesCall = null;
    protected Call<PHAModel> phaCall = null;

    protected MenuItem samsungHealthMenuItem;
    protected MenuItem settingsMenuItem;
    protected MenuItem refreshMenuItem;

    /**
     * Last non-empty token registered through the cookie path. The same token arriving again is
     * not registered twice in a row.
     */
    private String lastPushToken;

    /**
     * Glide builder that decodes SVG logos to PictureDrawable, with SvgSoftwareLayerSetter as the
     * listener.
     */
    private RequestBuilder<PictureDrawable> svgRequestBuilder;

    /**
     * Login-problem snackbar from displaySnackBar. The nav success callbacks dismiss it once
     * navigation arrives.
     */
    private Snackbar wellnessSnackbar;

    /**
     * SessionListener that receives update from Validic Connect.
     */
    public final SessionListener SESSION_LISTENER = new SessionListener() {
        // One map shared by both callbacks and reused across records. didSubmitRecord removes
        // errorLog so that an earlier failure's message is not logged with the next success.
        final Map<String, Object> logAttributes = new HashMap();

        // Both callbacks post their work to the UI thread, so logAttributes and
        // trackerNotificationScheduled are only changed there.
        @Override
        public void didFailToSubmitRecord(@NonNull final Record record, @NonNull final Error error) {

            runOnUiThread(() -> {
                logAttributes.put("recordType", record.getRecordType().toString());
                logAttributes.put("errorLog", error.getLocalizedMessage());
                logger.logUserAction("ValidicMobile", "failed", logAttributes);
                // The trackerNotification broadcast goes out at most once per activity instance,
                // whichever record callback fires first.
                if (!trackerNotificationScheduled) {
                    trackerNotificationScheduled = true;
                    scheduleTrackerNotification();
                }
            });
        }

        @Override
        public void didSubmitRecord(@NonNull final Record record) {

            runOnUiThread(() -> {
                logAttributes.put("recordType", record.getRecordType().toString());
                logAttributes.remove("errorLog");
                logger.logUserAction("ValidicMobile", "success", logAttributes);
                if (!trackerNotificationScheduled) {
                    trackerNotificationScheduled = true;
                    scheduleTrackerNotification();
                }
            });
        }
    };

    /**
     * Collects iqh cookies found for iframe URLs during one JavaScript result. Because it is a
     * HashSet, a cookie seen for several iframes is registered once, and the set is cleared after
     * registering.
     */
    private final HashSet<String> pendingIqhCookies = new HashSet<>();

    /**
     * Set the first time loadNavData shows the web UI. Afterwards, an app without native nav no
     * longer forces showWebViewUi on later session reports.
     */
    private boolean webViewShown = false;
    /**
     * Set by loadNavData. If it is still false 30 seconds after onCreate, the delayed task shows
     * the web UI anyway.
     */
    private boolean sessionStarted = false;
    /**
     * Created in onCreate and stopped in onDestroy. It is told to relinquish control on every
     * activity result.
     */
    private NativeSessionMonitor sessionMonitor = null;
    private boolean trackersEnabled = false;
    /**
     * Guard and handle for the one-time portal features coroutine started in onCloudSessionFound;
     * logout cancels the job.
     */
    private boolean portalFeaturesInitialized = false;
    private Job portalFeaturesJob = null;

    // Dedupe for bottom nav item taps.
    private Long lastNavClickTime = null;

    //validic local notificaton dedupe
    private boolean trackerNotificationScheduled = false;

    /**
     * Keeps the challenge local notification to at most one scheduling per activity instance, even
     * if onChallengesApiCallSuccess fires repeatedly.
     */
    private boolean challengesNotificationShown = false;

    /**
     * Finds the WebView and progress bar by id and turns on DOM storage and JavaScript. It exposes
     * HLBaseJavascriptAppInterfaceImpl to page scripts under the name Android and installs a
     * chrome client and a download listener. As a side effect it stores the bar in mProgressBar,
     * so the last call decides which bar onProgressChanged drives.
     */
    public WebView initWebView(int webViewId, int progressBarId) {
        WebView webView = findViewById(webViewId);
        mProgressBar = findViewById(progressBarId);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.addJavascriptInterface(new HLBaseJavascriptAppInterfaceImpl(this), "Android");
        webView.setWebChromeClient(new HLBaseWebChromeClient());
        webView.setDownloadListener(new HLDownLoadListener(this, null));
        return webView;
    }

    @Override
    public void displayToast(String text) {
        Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the screen from the launch intent. It inflates activity_base_webview and creates
     * mWebView, so it must run after super.onCreate and before anything touches the WebView.
     */
    protected void initiateActivity() {
        // Runs first so the app id, version and base URL are in preferences before the user agent
        // and the first load read them.
        setApplicationConfigurations(getIntent().getExtras());

        isIxravioIdpApp = HealtheLifeUtil.isIxravioIdpApp(this);

        actionBar = getSupportActionBar();
        setContentView(R.layout.activity_base_webview);
        isMasterSite = getIntent().getBooleanExtra("is_master_site", false);
        consumerNotificationServiceEnabled = HLSharePreference.getConsumerNotificationServiceEnabledBoolean(this);

        // IDP apps keep the action bar hidden and show a quick start loader until showWebViewUi.
        // Other apps reveal the web layout at once and may show the wellness login snackbar.
        if (isIxravioIdpApp) {
            actionBar.hide();
            HLWebViewUtil.startQuickStartLoadingView(this, getString(R.string.LOADING_SESSION_STATUS));
        } else {
            if (findViewById(R.id.web_view_ui_layout_id) != null) {
                findViewById(R.id.web_view_ui_layout_id).setVisibility(View.VISIBLE);
            }
            if (getIntent().getBooleanExtra("isWellnessApp", false)) {
                displaySnackBar();
            }
        }
        if (actionBar != null) {
            shouldDisplayHomeButton(false);
        }
        /* Disables screen rotation to landscape and reverse portrait */
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Besides creating the view, this sets mProgressBar to the progress_bar view used by
        // onProgressChanged.
        mWebView = initWebView(R.id.main_webView, R.id.progress_bar);
        // WebViews with "_blank" target links will try to create a new window.
        // (To create a new window, we need to enable multiple windows in the child WebView
        // and the onCreateWindow capability of our WebChromeClient.)
        mWebView.getSettings().setSupportMultipleWindows(true);

        /* Sets the HLBaseWebViewClient to handle URL selections */
        mWebView.setWebViewClient(new HLBaseWebViewClient(this));
        // insertBaseFragment puts the empty root fragment on the back stack. Later code reads that
        // fragment's tag as meaning the web page is showing.
        fragmentLayout = findViewById(R.id.rl_fl_main);
        fragmentManager = getSupportFragmentManager();
        insertBaseFragment();

        // Bottom navigation with a notifications badge for EAF apps
        if (isIxravioIdpApp && isContextEafApp()) {
            // Shows the stored logo if one exists, otherwise the app name title.
            setActionBarLogoOrTitle(true, "");
            navigation = findViewById(R.id.btm_navigation_view);
            BottomNavigationUtil.setNavMenuItemThemeColors(navigation, this);
            navigation.setOnNavigationItemSelectedListener(this);
            // The listener is set just above, so this selection is handled by
            // onNavigationItemSelected like a tap on home.
            navigation.setSelectedItemId(R.id.btm_navigation_home);
            BottomNavigationItemView notificationsItemView = navigation.findViewById(R.id.btm_navigation_notifications);
            // Tints the notifications_badge drawable resource with the brand accent color before
            // the badge layout that uses it is inflated.
            ContextCompat.getDrawable(this, R.drawable.notifications_badge)
                    .setTintList(ColorStateList.valueOf(HLThemingUtil.getBrandedAccentColor(this)));
            // The badge is inflated without being attached and then added to the notifications
            // item. showBadge later finds its text view by id.
            badge = getLayoutInflater().inflate(R.layout.notifications_badge_count, notificationsItemView, false);
            notificationsItemView.addView(badge);
            navigation.setVisibility(View.VISIBLE);
        }

        shouldRequestUserBiometric = getIntent().getBooleanExtra("webViewShowsBiometricDialog", false);
        isConsumerSdkApplinkPresent = getIntent().getBooleanExtra("isApplinkPresent", false);

        trackersEnabled = getIntent().getBooleanExtra("IS_TRACKERS_ENABLED", false);

        // Stores the push registration host from the intent. registerPushForCookies skips
        // registration when the stored host is empty.
        HLSharePreference.setPushRegistrationHost(getIntent().getStringExtra("notificationRegisterHost"), getBaseContext());
        // Validic setup runs only for wellness builds with trackers enabled. onCloudSessionFound
        // uses the same flag for the user call.
        isWellnessTracking = BuildConfig.IS_WELLNESS_APP && trackersEnabled;
        if (isWellnessTracking) {
            initValidic();
        }
    }

    /**
     * Copies the ApplicationID, VersionName and HL_WEB_VIEW_URL extras into HLSharePreference. A
     * missing extra leaves the stored value alone, so a value from an earlier launch stays in
     * effect, and baseWebUrl stays unset.
     */
    public void setApplicationConfigurations(Bundle extras) {
        if (extras != null) {
            if (extras.getString("ApplicationID") != null) {
                HLSharePreference.setIxravioAppID(extras.getString("ApplicationID"), getBaseContext());
            }
            if (extras.getString("VersionName") != null) {
                HLSharePreference.setIxravioAppVersion(extras.getString("VersionName"), getBaseContext());
            }
            if (extras.getString("HL_WEB_VIEW_URL") != null) {
                baseWebUrl = extras.getString("HL_WEB_VIEW_URL");
                HLSharePreference.setBaseWebUrl(baseWebUrl, getBaseContext());
            }
        }
    }

    /**
     * Creates the presenter used for all later loads and loads the stored base URL. That URL may
     * come from an earlier launch if this intent had none.
     */
    protected void initiateFirstLoad() {
        loadingUrlPresenter = new LoadingUrlPresenterImpl();
        loadingUrlPresenter.loadUrl(mWebView, HLSharePreference.getBaseWebUrl(getBaseContext()), this);
    }

    /**
     * The theme is applied before super.onCreate so the native nav style is in place when the
     * window is built. The WebView settings follow initiateActivity because that is where mWebView
     * is created; the chrome client set here replaces the one from initWebView. The user agent is
     * set before initiateFirstLoad so the first request already carries it. The 30 second task
     * shows the UI without the biometric prompt if no session has arrived.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        applyNavigationTheme();
        super.onCreate(savedInstanceState);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Zero animation resources, so the activity appears without a transition.
        overridePendingTransition(0, 0);
        initiateActivity();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.setWebChromeClient(new HLBaseWebChromeClient());
        setUserAgentIdVersion(mWebView);
        initJavaScript();
        initiateFirstLoad();
        hlProgressSpinner = new HLProgressSpinnerImpl(this);

        // The Handler belongs to the main thread, so the timeout check runs there 30000 ms after
        // onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!sessionStarted) {
                    showWebViewUi(false);
                }
            }
        }, 30000);

        // Subscribed to this activity: when a native activity starts, the monitor takes control,
        // and on session expiry the activity logs out.
        sessionMonitor = new NativeSessionMonitor(this, mWebView);
        sessionMonitor.subscribeToSessionEvents(this, new NativeSessionMonitor.SessionListener() {
            @Override
            public void onNativeActivityStarted() {
                sessionMonitor.seizeControl();
            }

            @Override
            public void onSessionExpired() {
                logout();
            }
        });

        svgRequestBuilder = GlideApp.with(this)
                .as(PictureDrawable.class)
                .listener(new SvgSoftwareLayerSetter());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sessionMonitor.stop();
    }

    /**
     * Called from the error page's retry button with the key given to displayErrorView. Nothing
     * happens while offline, so the error view stays. For WEBVIEW_INTERNET_ERROR the URL saved in
     * the WebView tag by openUrlFromNativeNav wins over the current URL. A routeToPath javascript
     * URL is turned into a site URL, and a URL that still cannot load is replaced from history.
     * NOTIFICATIONS_INTERNET_ERROR requests notifications again. The error view is reset
     * afterwards.
     */
    private void retryFromError(@NonNull String errorKey) {
        if (new HLCheckConnectivityImpl().isNetworkConnected(this)) {
            switch (errorKey) {
                case "WEBVIEW_INTERNET_ERROR":
                    String url = mWebView.getTag() != null ? mWebView.getTag().toString() : mWebView.getUrl();
                    // Captures the path inside the route call. Example:
                    // javascript:$HL.Framework.routeToPath("/home") gives /home, which
                    // resolveJavascriptRoute puts after the base site prefix.
                    Pattern jsRoutePattern = Pattern.compile("^javascript:[$]HL\\.Framework\\.routeToPath\\(\"(.*)\"\\)");
                    url = resolveJavascriptRoute(url, jsRoutePattern);

                    if (!HLWebViewUtil.urlIsLoadable(url)) {
                        WebBackForwardList history = mWebView.copyBackForwardList();
                        int offset = -1;
                        boolean urlResolved = false;
                        // Walks history backward at offsets -1, -2, and so on while the WebView
                        // can go that far. Each loadable entry becomes the candidate url after
                        // route resolution. The walk stops once a candidate no longer starts with
                        // javascript:. If no entry is loadable, url keeps its original value.
                        while (mWebView.canGoBackOrForward(offset) && !urlResolved) {
                            String historyUrl = history.getItemAtIndex(history.getCurrentIndex() + offset).getUrl();
                            if (HLWebViewUtil.urlIsLoadable(historyUrl)) {
                                url = resolveJavascriptRoute(historyUrl, jsRoutePattern);
                                urlResolved = !url.startsWith("javascript:");
                            }
                            --offset;
                        }
                    }
                    loadingUrlPresenter.loadUrl(mWebView, url, this);
                    // Raises the WEBVIEW spinner tag for the reload.
                    showSpinner(SpinnerTag.WEBVIEW);
                    break;
                case "NOTIFICATIONS_INTERNET_ERROR":
                    HLServiceUtil.callNotificareApi(this);
                    break;
            }
            HLWebViewUtil.resetErrorView(this);
        }
    }

    // Turns a javascript route call into a loadable URL on the base site.
    private String resolveJavascriptRoute(String url, Pattern routePattern) {
        // JavaScript URLs that do not match the route pattern, and all other URLs, come back
        // unchanged.
        if (url.startsWith("javascript:")) {
            Matcher matcher = routePattern.matcher(url);
            if (matcher.find()) {
                url = HLServiceUtil.removePathFromBaseURL(HLSharePreference.getBaseWebUrl(this)) + matcher.group(1);
            }
        }
        return url;
    }

    /**
     * Only ERROR_BUTTON_END_KEY is handled. The second argument is the error key that was given to
     * displayErrorView, passed through to retryFromError.
     */
    @Override
    public void onButtonSelected(@NonNull String key, @NonNull String errorButtonSelected) {
        switch (key) {
            case "ERROR_BUTTON_END_KEY":
                retryFromError(errorButtonSelected);
                break;
        }
    }

    /**
     * Static entry point that clears the quick nav map and starts a new mobile-site-def request,
     * storing it where logout can cancel it. Unlike loadNavData, it does not set
     * mobileSiteDefApiCalled.
     */
    public static void callMobileSiteDef(Context context) {
        quickNavUrls.clear();
        mobileSiteDefNavCall = HLServiceUtil.callMobileSiteDefApi(context);
    }

    /**
     * Removes the quick start loader, shows the action bar and makes the web layout visible. The
     * paths where nav loaded pass true, which also raises the biometric dialog when
     * shouldRequestUserBiometric is set; failure and timeout paths pass false.
     */
    private void showWebViewUi(boolean forceWebViewAndNav) {
        HLWebViewUtil.resetQuickStartLoaderView(this);
        actionBar.show();
        if (shouldRequestUserBiometric && forceWebViewAndNav) {
            biometricCryptoManager.showBiometricEncryptDialog(HLSharePreference.getSelectedSiteRealmID(this), userBiometricValue);
        }
        if (findViewById(R.id.web_view_ui_layout_id) != null) {
            findViewById(R.id.web_view_ui_layout_id).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the custom view off, so a text title replaces any logo or sign out button.
     */
    private void setActionBarTitle(String title) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setTitle(title);
    }

    /**
     * Tints the icon with the color that contrasts with the brand primary color, uses it as the up
     * indicator and turns the home button on.
     */
    private void setBackArrowIcon(@DrawableRes int iconID) {
        //noinspection ConstantConditions
        Drawable backIcon = ContextCompat.getDrawable(getBaseContext(), iconID);
        backIcon.setTint(HLThemingUtil.getBrandedPrimaryContrastingColor(this));
        actionBar.setHomeAsUpIndicator(backIcon);
        shouldDisplayHomeButton(true);
    }

    /**
     * Runs on each cloud session report. A master site always shows the web UI, and so does the
     * first report for an app without native nav. Otherwise an EAF app starts the EAF nav and
     * notificare requests once each, and a mobile-site-def app starts its nav request once, each
     * behind a loader that its callback removes. Example: a native-nav EAF app gets
     * mustLoadWebView false and fetches nav; a web-only app on its second report has webViewShown
     * true and falls through to the app-type checks.
     */
    private void loadNavData() {
        sessionStarted = true;
        boolean mustLoadWebView = isMasterSite || !(HLWebViewUtil.doesAppUseNativeNavigation(this) || webViewShown);

        if (mustLoadWebView) {
            webViewShown = true;
            showWebViewUi(true);
        } else if (isContextEafApp()) {
            if (!eafCallStarted) {
                HLWebViewUtil.startQuickStartLoadingView(this, getString(R.string.SETTING_UP_UI_STATUS));
                eafCall = HLServiceUtil.callEAFNavApi(this);
                eafCallStarted = true;
            }

            if (!notificareCallStarted) {
                notificareCallStarted = true;
                notificareCall = HLServiceUtil.callNotificareApi(this);
            }
        } else if (isMobileSiteDefApp() && !mobileSiteDefApiCalled) {
            HLWebViewUtil.startQuickStartLoadingView(this, getString(R.string.SETTING_UP_UI_STATUS));
            quickNavUrls.clear();
            mobileSiteDefNavCall = HLServiceUtil.callMobileSiteDefApi(this);
            mobileSiteDefApiCalled = true;
        }
    }

    /**
     * Each step is guarded: the validic user call and the portal features job start once. The csrf
     * script is evaluated on each report until a token comes back. The script is posted to the UI
     * thread because WebView methods must be called there. loadNavData then decides what the
     * screen shows.
     */
    @Override
    public void onCloudSessionFound() {
        if (BuildConfig.IS_WELLNESS_APP && !csrfTokenFound) {
            runOnUiThread(findcsrfToken());
        }

        if (!validicUserCalled && isWellnessTracking) {
            HLServiceUtil.callValidicUserApi(this);
            validicUserCalled = true;
        }

        if (!portalFeaturesInitialized) {
            portalFeaturesJob = HLServiceUtil.initializePortalFeaturesRepository(this);
            portalFeaturesInitialized = true;
        }

        loadNavData();
    }

    /**
     * Cancels each request and the portal features job that is still set, clears the stored
     * session cookie, announces logoutFinished through LocalBroadcastManager and finishes this
     * activity.
     */
    private void logout() {
        if (eafCall != null) {
            eafCall.cancel();
        }

        if (notificareCall != null) {
            notificareCall.cancel();
        }

        if (mobileSiteDefNavCall != null) {
            mobileSiteDefNavCall.cancel();
        }

        if (portalFeaturesJob != null) {
            portalFeaturesJob.cancel(null);
        }

        if (challengesCall != null) {
            challengesCall.cancel();
        }

        if (phaCall != null) {
            phaCall.cancel();
        }

        HLSharePreference.clearSessionCookie(this);
        Intent sessionExpired = new Intent();
        sessionExpired.setAction("logoutFinished");
        LocalBroadcastManager.getInstance(this).sendBroadcast(sessionExpired);
        finish();
    }

    /**
     * Puts the sign out text into the action bar's custom view at the end, which replaces a logo
     * shown in the same slot. The text is tinted to contrast with the brand primary color, and
     * tapping it logs out.
     */
    private void addSignOutButton() {
        View view = LayoutInflater.from(this).inflate(R.layout.sign_out_button, null);
        TextView signOutButton = view.findViewById(R.id.sign_out_button);
        signOutButton.setTextColor(HLThemingUtil.getBrandedPrimaryContrastingColor(this));
        signOutButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logout();
                    }
                });
        setActionBarCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    /**
     * Shows the UI and refreshes any NavItemsFragment already attached. The eafNav argument is not
     * read; both lists come from HLSharePreference through getPrimaryNavItems and
     * getProfileNavItems. The primary list fragment also clears the EAF spinner raised by the menu
     * tab.
     */
    @Override
    public void onEAFServiceCallSuccess(@NonNull EAFNav eafNav) {
        hideWellnessRegistrationSnackbar(wellnessSnackbar);
        showWebViewUi(true);
        eafCall = null;
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof NavItemsFragment) {
                if (fragment.getArguments().getString(MenuFragmentBundleArgs.NAV_TYPE.name(), "").equalsIgnoreCase(NavMenuAdapterTypes.PRIMARY_NAV.name())) {
                    ((NavItemsFragment) fragment).updateItemList(getPrimaryNavItems());
                    dismissSpinner(SpinnerTag.EAF);
                } else if (fragment.getArguments().getString(MenuFragmentBundleArgs.NAV_TYPE.name(), "").equalsIgnoreCase(NavMenuAdapterTypes.PROFILE_NAV.name())) {
                    ((NavItemsFragment) fragment).updateItemList(getProfileNavItems());
                }
            }
        }
    }

    /**
     * Falls back to nav items stored from earlier: non-empty stored lists are pushed into the open
     * fragments, and empty ones leave those fragments as they are. The primary fragment still
     * clears the EAF spinner, and showWebViewUi(false) skips the biometric dialog.
     */
    @Override
    public void onEAFServiceCallFailure() {

        showWebViewUi(false);
        eafCall = null;
        ArrayList<EAFNavItems> profileNavItems = getProfileNavItems();
        ArrayList<EAFNavItems> primaryNavItems = getPrimaryNavItems();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof NavItemsFragment) {
                if (fragment.getArguments().getString(MenuFragmentBundleArgs.NAV_TYPE.name(), "").equalsIgnoreCase(NavMenuAdapterTypes.PRIMARY_NAV.name())) {
                    if (primaryNavItems.size() > 0) {
                        ((NavItemsFragment) fragment).updateItemList(primaryNavItems);
                    }
                    dismissSpinner(SpinnerTag.EAF);
                } else if (profileNavItems.size() > 0 && fragment.getArguments().getString(MenuFragmentBundleArgs.NAV_TYPE.name(), "").equalsIgnoreCase(NavMenuAdapterTypes.PROFILE_NAV.name())) {
                    ((NavItemsFragment) fragment).updateItemList(profileNavItems);
                }
            }
        }
    }

    /**
     * Refreshes open nav fragments from the stored mobile-site-def items and builds the bottom bar
     * from the stored quick nav items. It keeps the returned id-to-URL map for the two custom
     * quick nav taps, selects home, and then shows the UI with the biometric prompt if one was
     * requested.
     */
    @Override
    public void onMobileSiteDefApiCallSuccess(@NonNull MobileSiteDefNav mobileSiteDefNav) {
        hideWellnessRegistrationSnackbar(wellnessSnackbar);

        mobileSiteDefNavCall = null;
        setActionBarLogoOrTitle(true, "");
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof NavItemsFragment) {
                if (fragment.getArguments().getString(MenuFragmentBundleArgs.NAV_TYPE.name(), "").equalsIgnoreCase(NavMenuAdapterTypes.PRIMARY_NAV.name())) {
                    ((NavItemsFragment) fragment).updateMobileSiteDefItemList(HLWebViewUtil.getMobileSiteDefPrimaryNavItems(this));
                    dismissSpinner(SpinnerTag.EAF);
                } else if (fragment.getArguments().getString(MenuFragmentBundleArgs.NAV_TYPE.name(), "").equalsIgnoreCase(NavMenuAdapterTypes.PROFILE_NAV.name())) {
                    ((NavItemsFragment) fragment).updateMobileSiteDefItemList(HLWebViewUtil.getMobileSiteDefProfileNavItems(this));
                }
            }
        }
        navigation = findViewById(R.id.btm_navigation_view);
        BottomNavigationUtil.setNavMenuItemThemeColors(navigation, this);
        quickNavUrls = HLWebViewUtil.setUpBottomNavigation(navigation, HLWebViewUtil.getMobileSiteDefQuickNavItems(this), this);

        navigation.setSelectedItemId(R.id.btm_navigation_home);

        showWebViewUi(true);
    }

    /**
     * Same steps as the success path but with whatever items are stored, skipping empty lists. The
     * UI is shown without the biometric prompt.
     */
    @Override
    public void onMobileSiteDefApiCallFailure() {

        mobileSiteDefNavCall = null;
        setActionBarLogoOrTitle(true, "");
        ArrayList<MobileSiteDefNavItem> profileNavItems = HLWebViewUtil.getMobileSiteDefProfileNavItems(this);
        ArrayList<MobileSiteDefNavItem> primaryNavItems = HLWebViewUtil.getMobileSiteDefPrimaryNavItems(this);
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof NavItemsFragment) {
                if (fragment.getArguments().getString(MenuFragmentBundleArgs.NAV_TYPE.name(), "").equalsIgnoreCase(NavMenuAdapterTypes.PRIMARY_NAV.name())) {
                    if (primaryNavItems.size() > 0) {
                        ((NavItemsFragment) fragment).updateMobileSiteDefItemList(primaryNavItems);
                    }
                    dismissSpinner(SpinnerTag.EAF);
                } else if (profileNavItems.size() > 0 && fragment.getArguments().getString(MenuFragmentBundleArgs.NAV_TYPE.name(), "").equalsIgnoreCase(NavMenuAdapterTypes.PROFILE_NAV.name())) {
                    ((NavItemsFragment) fragment).updateMobileSiteDefItemList(profileNavItems);
                }
            }
        }
        navigation = findViewById(R.id.btm_navigation_view);
        BottomNavigationUtil.setNavMenuItemThemeColors(navigation, this);
        quickNavUrls = HLWebViewUtil.setUpBottomNavigation(navigation, HLWebViewUtil.getMobileSiteDefQuickNavItems(this), this);

        navigation.setSelectedItemId(R.id.btm_navigation_home);

        showWebViewUi(false);
    }

    /**
     * Stores the response, refreshes the notifications fragment if it is on top, and adds the
     * non-null counts into the badge. Example: counts 2, null and 3 give a badge of 5, which is
     * also saved to preferences; a total of 0 hides the badge.
     */
    @Override
    public void onNotificareCallSuccess(@NonNull NotificareResponse notificareResponse) {
        notificareCall = null;
        dismissSpinner(SpinnerTag.NOTIFICARE);
        mNotificareResponse = notificareResponse;
        notificareCallFinished = true;
        Fragment fragment = fragmentManager.findFragmentById(R.id.rl_fl_main);
        // if the notification fragment is showing, refresh its data
        if (fragment instanceof NotificationsFragment) {
            NotificationsFragment notificationsFragment = (NotificationsFragment) fragment;
            notificationsFragment.refreshData(cleanNotificareResponse(notificareResponse));
        }

        badgeCount = 0;
        for (NotificareValues notification : mNotificareResponse.getNotificareValues()) {
            Integer currentCount = notification.getNotificationCount();
            if (currentCount != null) {
                badgeCount += notification.getNotificationCount();
            }
        }
        showBadge(badgeCount);

        HLSharePreference.setNotificationBadgeCount(badgeCount, this);
    }

    /**
     * Saves 0 as the badge count without touching the badge view. The NOTIFICARE spinner is
     * dismissed so the notifications tab does not keep waiting.
     */
    @Override
    public void onNotificareCallFailure() {
        notificareCall = null;
        dismissSpinner(SpinnerTag.NOTIFICARE);
        notificareCallFinished = true;
        HLSharePreference.setNotificationBadgeCount(0,this);
    }

    /**
     * Returns to the web page: the fragment container fades out and the WebView fades in. The back
     * stack is popped down to and including the root_fragment entry, and a fresh empty root
     * fragment is pushed. The bar is set INVISIBLE rather than GONE because onProgressChanged
     * ignores progress while the bar is GONE.
     */
    protected void removeAllFragments() {

        // animation and webview visibility
        FadeVisibilityAnimator fadeFragmentLayout = new FadeVisibilityAnimator(fragmentLayout);
        fadeFragmentLayout.hide(1);

        FadeVisibilityAnimator fadeWebView = new FadeVisibilityAnimator(mWebView);
        fadeWebView.show(1);
        mProgressBar.setVisibility(View.INVISIBLE);

        fragmentManager.popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        insertBaseFragment();
        refreshOptionsMenu();
    }

    /**
     * Shows a tab fragment over the page. The stack down to root_fragment is popped, and the
     * fragment replaces the container as a new root_fragment entry, so tab fragments never pile
     * up. The single entry left is what onBackPressed treats as a tab to return home from. The bar
     * is set GONE so page loads behind the fragment do not show it.
     */
    protected void replaceFragment(Fragment fragment, String title) {
        FadeVisibilityAnimator fadeFragmentLayout = new FadeVisibilityAnimator(fragmentLayout);
        fadeFragmentLayout.show(1);
        FadeVisibilityAnimator fadeWebView = new FadeVisibilityAnimator(mWebView);
        fadeWebView.hide(1);

        fragmentManager.popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mProgressBar.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, 0, 0, android.R.animator.fade_out);
        fragmentTransaction.replace(R.id.rl_fl_main, fragment);
        fragmentTransaction.addToBackStack("root_fragment");
        fragmentTransaction.setBreadCrumbTitle(title);
        fragmentTransaction.commitAllowingStateLoss();
        refreshOptionsMenu();
    }

    /**
     * The 250 ms delay lets the fragment transaction that was just committed asynchronously run
     * first, so onPrepareOptionsMenu reads the new top fragment.
     */
    private void refreshOptionsMenu() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        }, 250);
    }

    /**
     * Pushes a fragment above the current one with an unnamed back stack entry, so back can pop to
     * what was beneath. The tag lets onBackPressed and onPrepareOptionsMenu recognise
     * settings_fragment, and the breadcrumb becomes the title when it is returned to.
     */
    protected void addFragment(Fragment fragment, String tag, String title) {
        FadeVisibilityAnimator fadeFragmentLayout = new FadeVisibilityAnimator(fragmentLayout);
        fadeFragmentLayout.show(1);
        FadeVisibilityAnimator fadeWebView = new FadeVisibilityAnimator(mWebView);
        fadeWebView.hide(1);
        mProgressBar.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.rl_fl_main, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setBreadCrumbTitle(title);
        fragmentTransaction.commitAllowingStateLoss();
        refreshOptionsMenu();
    }


    /**
     * Dismisses the snackbar only while it is shown. Callers pass the wellnessSnackbar field,
     * which stays null unless displaySnackBar ran.
     */
    public void hideWellnessRegistrationSnackbar(@Nullable Snackbar wellnessSnackbar) {
        if (wellnessSnackbar != null && wellnessSnackbar.isShown()) {
            wellnessSnackbar.dismiss();
        }
    }

    /**
     * Shows the login-problem snackbar for 30000 ms. Its action broadcasts restartApp locally and
     * closes this activity. The message text is raised to three lines.
     */
    protected void displaySnackBar() {
        wellnessSnackbar = Snackbar.make(findViewById(R.id.parentLayoutID), getString(R.string.unable_to_login_message), 30000)
                .setAction(getString(R.string.home), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent cloudRestart = new Intent();
                        cloudRestart.setAction("restartApp");
                        LocalBroadcastManager.getInstance(HLBaseWebViewActivity.this).sendBroadcast(cloudRestart);
                        finish();
                    }
                });
        TextView tv = wellnessSnackbar
                .getView()
                .findViewById(R.id.snackbar_text);
        tv.setMaxLines(3);

        wellnessSnackbar.show();
    }


    /**
     * In native-nav apps the fragment stack is unwound before the web history. With more than one
     * entry, the top is popped, and the bar, home button and title are set for the fragment now on
     * top. A single tab fragment instead reselects the matching tab and resets the title. The back
     * press reaches the WebView history through HLWebViewUtil.onWebViewBack only when nothing was
     * popped.
     */
    @Override
    public void onBackPressed() {
        if (HLWebViewUtil.doesAppUseNativeNavigation(this)) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.rl_fl_main);
            int numFragments = fragmentManager.getBackStackEntryCount();
            boolean fragmentPopped = false;
            // numFragments was read before this pop, so the single-entry branch below does not
            // also run after a pop here.
            if (numFragments > 1) {
                fragmentPopped = fragmentManager.popBackStackImmediate();
                Fragment currentTopFragment = fragmentManager.findFragmentById(R.id.rl_fl_main);
                if (!"settings_fragment".equalsIgnoreCase(currentTopFragment.getTag())) {
                    showNativeNavIfEnabled();
                    boolean shouldDisplayBackButton = false;
                    if (currentTopFragment instanceof NavItemsFragment) {
                        NavItemsFragment navFragment = (NavItemsFragment) currentTopFragment;
                        shouldDisplayBackButton = navFragment.getNavMenuType().equalsIgnoreCase(NavMenuAdapterTypes.SEARCH_NAV.name());
                    } else if (currentTopFragment instanceof DownloadsFragment) {
                        DownloadsFragment downloadsFragment = (DownloadsFragment) currentTopFragment;
                        shouldDisplayBackButton = downloadsFragment.isSearchResult();
                    }
                    shouldDisplayHomeButton(shouldDisplayBackButton);
                }
                // Back at the empty root, the page shows again and the logo returns.
                if ("empty_fragment_tag".equalsIgnoreCase(currentTopFragment.getTag())) {
                    setActionBarLogoOrTitle(true, "");
                    // Leaving settings_fragment switches back to the page without a fade; leaving
                    // any other fragment fades.
                    boolean animate = !"settings_fragment".equalsIgnoreCase(fragment.getTag());
                    FadeVisibilityAnimator fadeFragmentLayout = new FadeVisibilityAnimator(fragmentLayout);
                    fadeFragmentLayout.hide(animate ? 1 : 0);
                    FadeVisibilityAnimator fadeWebView = new FadeVisibilityAnimator(mWebView);
                    fadeWebView.show(animate ? 1 : 0);
                } else {
                    // Once popped, the entry now on top names the fragment being returned to, and
                    // its breadcrumb becomes the title. A DownloadsFragment showing a search
                    // result uses its query instead.
                    int numberOfFragments = fragmentManager.getBackStackEntryCount();
                    String previousFragmentBreadCrumb = fragmentManager.getBackStackEntryAt(numberOfFragments - 1).getBreadCrumbTitle().toString();
                    if (currentTopFragment instanceof DownloadsFragment) {
                        DownloadsFragment downloadsFragment = (DownloadsFragment) currentTopFragment;
                        if (downloadsFragment.isSearchResult()) {
                            previousFragmentBreadCrumb = downloadsFragment.getSearchQuery();
                        }
                    }
                    setActionBarLogoOrTitle(false, previousFragmentBreadCrumb);
                }
                if ("settings_fragment".equalsIgnoreCase(currentTopFragment.getTag())) {
                    actionBar.setHomeAsUpIndicator(R.drawable.close);
                    addSignOutButton();
                }
            }
            // A single entry means a tab fragment from replaceFragment is the root. Back selects
            // the downloads tab for a downloads search result and home otherwise, and sets the
            // matching title.
            if (numFragments == 1) {
                if (!"empty_fragment_tag".equalsIgnoreCase(fragment.getTag())) {
                    int resId =
                            fragment instanceof DownloadsFragment &&
                                    ((DownloadsFragment) fragment).isSearchResult() ?
                                    R.id.btm_navigation_downloads :
                                    R.id.btm_navigation_home;

                    showNativeNavIfEnabled();
                    navigation.setSelectedItemId(resId);
                    actionBar.setHomeButtonEnabled(false);
                    actionBar.setDisplayHomeAsUpEnabled(false);

                    if (resId == R.id.btm_navigation_downloads) {
                        setActionBarLogoOrTitle(false, getString(R.string.btm_nav_downloads));
                    } else {
                        setActionBarLogoOrTitle(true, "");
                    }
                    fragmentPopped = true;
                }
            }
            // Nothing was unwound, so the logo and bar are reset and the back press goes to the
            // page's own history.
            if (!fragmentPopped) {
                setActionBarLogoOrTitle(true, "");
                shouldDisplayHomeButton(false);
                mProgressBar.setVisibility(View.INVISIBLE);
                HLWebViewUtil.onWebViewBack(mWebView, false, this, isConsumerSdkApplinkPresent);
            }
        } else {
            HLWebViewUtil.onWebViewBack(mWebView, false, this, isConsumerSdkApplinkPresent);
        }
        refreshOptionsMenu();
    }

    /**
     * Asks for storage and camera together. onShowFileChooser calls this and then opens the
     * chooser straight away, without waiting for the answer.
     */
    protected void getFileAndCameraPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 101);
    }

    /**
     * True only when camera, read storage and write storage are all granted.
     */
    protected boolean checkPermissions() {

        int resultReadSD = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int resultWriteSD = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int resultCameraAccess = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);

        return resultCameraAccess == PackageManager.PERMISSION_GRANTED && resultReadSD == PackageManager.PERMISSION_GRANTED && resultWriteSD == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Replaces the container with a blank Fragment tagged empty_fragment_tag under the back stack
     * name root_fragment. The tag tells other methods the page is showing, and the name is the pop
     * target in removeAllFragments and replaceFragment.
     */
    protected void insertBaseFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, 0, 0, android.R.animator.fade_out);
        fragmentTransaction.replace(R.id.rl_fl_main, new Fragment(), "empty_fragment_tag");
        fragmentTransaction.addToBackStack("root_fragment");
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Keeps references to the three items so that onPrepareOptionsMenu can toggle them.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        settingsMenuItem = menu.findItem(R.id.settings);
        refreshMenuItem = menu.findItem(R.id.refresh);
        samsungHealthMenuItem = menu.findItem(R.id.connectToSamsungHealth);

        return true;
    }

    /**
     * Home acts as back. Settings sends a broadcast for a master site still on its own base URL,
     * and for apps without native nav. Otherwise settings pushes the profile nav list as
     * settings_fragment, hides the bottom bar and makes the action bar a close button with sign
     * out. Refresh reloads the page and connectToSamsungHealth opens the prompt; both then return
     * the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (menuItem.getItemId() == R.id.settings) {
            if (isMasterSite && baseWebUrl.equals(HLSharePreference.getBaseWebUrl(this))) {
                sendSettingsBroadcast(this);
            } else {
                if (doesAppUseNativeNav()) {
                    String title = getString(R.string.SETTINGS);
                    if (isContextEafApp()) {
                        addFragment(NavItemsFragment.newInstance(getProfileNavItems(), NavMenuAdapterTypes.PROFILE_NAV.name()), "settings_fragment", title);
                    } else {
                        addFragment(NavItemsFragment.newMobileSiteDefInstance(HLWebViewUtil.getMobileSiteDefProfileNavItems(this), NavMenuAdapterTypes.PROFILE_NAV.name()), "settings_fragment", title);
                    }
                    hideNativeNavIfEnabled();
                    setBackArrowIcon(R.drawable.close);
                    setActionBarLogoOrTitle(false, title);
                    addSignOutButton();
                } else {
                    sendSettingsBroadcast(this);
                }
            }
            return true;
        } else if (menuItem.getItemId() == R.id.refresh) {
            this.mWebView.reload();
        } else if (menuItem.getItemId() == R.id.connectToSamsungHealth) {
            SamsungHealthPrePrompt.newInstance(false)
                    .showAllowingStateLoss(getSupportFragmentManager(), "samsung_prompt_fragment");
        }
        return super.onOptionsItemSelected(menuItem);
    }

    protected void sendSettingsBroadcast(Context context) {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction("startSettingLibrary");
        LocalBroadcastManager.getInstance(context).sendBroadcast(settingsIntent);
    }

    /**
     * The activity is in front again, so the session monitor gets control back before any result
     * is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Return control to the session monitor now that this activity is in front again.
        if (sessionMonitor != null) {
            sessionMonitor.relinquishControl();
        }
        // The messaging result returns before the file chooser handling below.
        if (requestCode == MESSAGING_REQUEST_CODE) {
            if (resultCode == RESULT_OK && intent != null) {
                int selectionId = intent.getIntExtra("NavigationSelection", R.id.btm_navigation_home);
                navigation.setSelectedItemId(selectionId);
            } else if (resultCode == Integer.MIN_VALUE) {
                logout();
            } else {
                navigation.setSelectedItemId(R.id.btm_navigation_home);
            }
            return;
        }
        // A picked file arrives as the intent's data URI. Without one, the camera output URI from
        // onShowFileChooser is used. If neither exists the results stay null, which hands the page
        // no file.
        if (resultCode == RESULT_OK && requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;
            if (intent != null && intent.getData() != null) {
                String dataString = intent.getDataString();
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            } else {
                if (cameraImageUri != null)
                    results = new Uri[]{cameraImageUri};
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;

            if (intent != null) {
                if (resultCode == RESULT_OK && requestCode == ORG_PICK_REQUEST_CODE) {
                    String url = intent.getStringExtra(HLSharePreference.getBaseWebUrl(getBaseContext()));
                    mWebView.clearHistory();
                    loadingUrlPresenter.loadUrl(mWebView, url, this);
                }
            }
        } else if (mFilePathCallback != null) {
            // Any other result while a chooser callback is pending, including cancel, answers it
            // with an empty array so the page's file request is closed.
            mFilePathCallback.onReceiveValue(new Uri[]{});
            mFilePathCallback = null;
        }
    }

    @SuppressLint("JavascriptInterface")
    public void initJavaScript() {
        mWebView.addJavascriptInterface(new HLBaseJavascriptAppInterfaceImpl(this), "Android");
    }

    /**
     * Saves the WebView's back/forward list into the activity state; onRestoreInstanceState puts
     * it back after the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWebView.restoreState(savedInstanceState);
    }

    /**
     * Shows the spinner only when the first tag arrives. Example: WEBVIEW then EAF shows it once;
     * dismissing WEBVIEW leaves it up until EAF is dismissed too.
     */
    public void showSpinner(SpinnerTag spinnerTag) {
        if (activeSpinnerTags.size() == 0) {
            hlProgressSpinner.show();
        }
        activeSpinnerTags.add(spinnerTag);
    }

    /**
     * Dismissing a tag that was never shown still calls dismiss when the set is empty.
     */
    public void dismissSpinner(SpinnerTag spinnerTag) {
        activeSpinnerTags.remove(spinnerTag);
        if (activeSpinnerTags.size() == 0) {
            hlProgressSpinner.dismiss();
        }
    }

    /**
     * Logs the biometric state change with the result and this class's simple name. The stored
     * auth preference for the selected realm is recorded as a global attribute. Only a success
     * clears shouldRequestUserBiometric, so after a failure the dialog is offered again on the
     * next showWebViewUi(true).
     */
    @Override
    public void cryptoResultCallback(String result, boolean error) {
        HashMap<String, Object> attributeMap = new HashMap<String, Object>() {{
            put("param_result", result);
            put("hl_location", TAG);
        }};
        logger.setGlobalAttribute("hl_biometric_state", BiometricCryptoStore.Companion.getAuthPref(getBaseContext(), HLSharePreference.getSelectedSiteRealmID(this)).toString());
        if (!error) {
            logger.logUserAction("login_process", "biometric_state_change", attributeMap);
            shouldRequestUserBiometric = false;
        } else {
            logger.logUserAction("login_process", "biometric_state_change", attributeMap);
        }
    }

    /**
     * Turns the home button and its up arrow on or off together, so the two always match.
     */
    protected void shouldDisplayHomeButton(boolean showHomeBtn) {
        if (showHomeBtn) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Helper method to set the action bar with a custom layout.
     * <p>
     * This is useful for if you wanted to display text or images or any other widget on the action bar.
     * If null is passed for the view or layout param then the custom view will be removed.
     *
     * @param customView   {@link View}
     * @param layoutParams {@link ActionBar.LayoutParams}
     */
    public void setActionBarCustomView(@Nullable View customView,
                                       @Nullable ActionBar.LayoutParams layoutParams) {
        if (actionBar != null) {
            if (customView != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setCustomView(customView, layoutParams);
            } else {
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setCustomView(null);
            }
        }
    }

    /**
     * Must run before super.onCreate, as onCreate does, for setTheme to take effect. Apps without
     * native nav keep the manifest theme. The brand primary background is applied only if an
     * action bar already exists at this point.
     */
    private void applyNavigationTheme() {
        if (HLWebViewUtil.doesAppUseNativeNavigation(this)) {
            if (HLThemingUtil.shouldUseDarkActionBarTheme(this)) {
                setTheme(R.style.NativeNavAppThemeDarkActionBar);
            } else {
                setTheme(R.style.NativeNavAppThemeLightActionBar);
            }

            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setBackgroundDrawable(
                        new ColorDrawable(HLThemingUtil.getBrandedPrimaryColor(this)));
            }
        }
    }

    /**
     * Three cases: a logo requested with no stored logo URL falls back to the APP_NAME title. A
     * logo requested with a URL inflates top_nav_logo and loads the image centered, through
     * svgRequestBuilder when the URL ends in svg and through plain Glide otherwise. Without a logo
     * request, the given title text is shown. Example: a URL ending logo.svg goes through the SVG
     * builder, logo.png through Glide.
     */
    @SuppressLint("InflateParams")
    protected void setActionBarLogoOrTitle(boolean showLogo, String title) {
        String logoUrl = getMobileSiteDefLogoUrl();
        boolean logoIsValid = logoUrl != null && !logoUrl.isEmpty();

        if (showLogo && !logoIsValid) {
            setActionBarTitle(getResources().getString(R.string.APP_NAME));
        } else if (showLogo) {
            // Apply logo
            actionBar.setDisplayShowTitleEnabled(false);

            // Inflate and style layout
            actionBar.setDisplayShowCustomEnabled(true);
            View logoRoot = getLayoutInflater().inflate(R.layout.top_nav_logo, null);
            ImageView logo = logoRoot.findViewById(R.id.actionBarLogo);
            boolean isSvg = logoUrl.endsWith("svg");

            if (isSvg) {
                svgRequestBuilder
                        .load(Uri.parse(logoUrl))
                        .centerInside()
                        .into(logo);
            } else {
                Glide.with(this)
                        .load(logoUrl)
                        .centerInside()
                        .into(logo);
            }

            logo.setContentDescription("IXRAVIO_APP_NAME_HEADER");

            setActionBarCustomView(logoRoot, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            setActionBarTitle(title);
        }
    }

    /**
     * Opens a sub-menu as a stacked NavItemsFragment with a back arrow, so back returns to the
     * parent list under the menu breadcrumb.
     */
    @Override
    public void onChildMenuSelected(@NotNull List<EAFNavItems> updatedItems) {
        setBackArrowIcon(R.drawable.arrow_left);
        ArrayList<EAFNavItems> data = new ArrayList<>(updatedItems);
        String title = getString(R.string.btm_nav_menu);
        addFragment(NavItemsFragment.newInstance(data, NavMenuAdapterTypes.SUB_NAV.name()), null, title);
    }

    @Override
    public void onMobileSiteDefChildMenuSelected(@NotNull List<MobileSiteDefNavItem> updatedItems) {
        setBackArrowIcon(R.drawable.arrow_left);
        ArrayList<MobileSiteDefNavItem> data = new ArrayList<>(updatedItems);
        String title = getString(R.string.btm_nav_menu);
        addFragment(NavItemsFragment.newMobileSiteDefInstance(data, NavMenuAdapterTypes.SUB_NAV.name()), null, title);
    }


    /**
     * Local items switch the bottom bar back to home before their URL loads in the page. Remote
     * items open in HLTabViewActivity and leave the current tab selected.
     */
    @Override
    public void onMenuUriSelected(@NotNull EAFNavItems navItem) {
        if (!navItem.isRemote()) {
            navigation.setSelectedItemId(R.id.btm_navigation_home);
        }
        openUrlFromNativeNav(navItem.getUri(), navItem.isRemote());
    }

    @Override
    public void onMobileSiteDefMenuUriSelected(@NotNull MobileSiteDefNavItem navItem) {
        if (!navItem.isRemote()) {
            navigation.setSelectedItemId(R.id.btm_navigation_home);
        }
        openUrlFromNativeNav(navItem.getUri(), navItem.isRemote());
    }

    /**
     * Returns to home and loads the notification's redirect path in the page as a local URL.
     */
    @Override
    public void onNotificationItemSelected(@Nullable NotificareValues item) {
        navigation.setSelectedItemId(R.id.btm_navigation_home);
        openUrlFromNativeNav(item.getPathToRedirectTo(), false);
    }

    /**
     * Null URLs are ignored, and relative URLs get the base site prefix. Remote URLs open in
     * HLTabViewActivity. Online, local URLs load in mWebView, and EAF apps also refresh
     * notifications. Offline, the URL is saved as the WebView tag and the no-connectivity error is
     * shown, so retryFromError can load it later. Example: /profile becomes the prefix followed by
     * /profile.
     */
    public void openUrlFromNativeNav(@Nullable String url, boolean isRemote) {
        if (url == null) {
            return;
        }
        // Relative paths are resolved against the base site
        if (TextUtils.isEmpty(Uri.parse(url).getScheme())) {
            nativeNavUrlPrefix = HLServiceUtil.removePathFromBaseURL(HLSharePreference.getBaseWebUrl(this));
        } else {
            nativeNavUrlPrefix = "";
        }
        if (isRemote) {
            Intent intent = new Intent(getApplicationContext(), HLTabViewActivity.class);
            intent.putExtra("HL_WEB_VIEW_URL", nativeNavUrlPrefix + url);
            startActivity(intent);
        } else {
            showNativeNavIfEnabled();
            shouldDisplayHomeButton(false);
            if (new HLCheckConnectivityImpl().isNetworkConnected(this)) {
                loadingUrlPresenter.loadUrl(mWebView, nativeNavUrlPrefix + url, this);
                if (isContextEafApp()) {
                    notificareCall = HLServiceUtil.callNotificareApi(this);
                }
            } else {
                mWebView.setTag(Uri.parse(nativeNavUrlPrefix + url));
                noConnectivityErrorView(mWebView, nativeNavUrlPrefix + url);
            }
        }
    }

    /**
     * The permission alert's settings button opens this app's system details screen, where denied
     * permissions can be granted.
     */
    @Override
    public void onPositiveButtonSelected() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * The remaining alert outcomes need no action, because the page's media request was already
     * denied before the alert was shown.
     */
    @Override
    public void onNegativeButtonSelected() {

    }

    @Override
    public void onNeutralButtonSelected() {

    }

    @Override
    public void onCanceled() {

    }

    /**
     * Each handled branch animates the tapped icon. Home returns to the page, and reloads the base
     * URL when home was already the selected tab. Downloads and notifications replace the top
     * fragment. The two custom quick nav ids return to the page and load their stored URL. Menu
     * shows the primary nav list for the app type. Unknown ids return false.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // debouncing click events
        long now = SystemClock.uptimeMillis();
        if (lastNavClickTime != null && (now - lastNavClickTime < DEBOUNCE_INTERVAL)) {
            return false;
        }
        // Only accepted taps move the timestamp, so a burst of taps is measured from the first
        // one.
        lastNavClickTime = now;

        ImageView navIconView = BottomNavigationUtil.getIconViewFromMenuItem(navigation, item);
        BottomNavigationUtil.activateButton(navigation, item.getItemId());

        // Read before the new selection is applied, so this is true only when home was already
        // selected.
        boolean isHome = navigation.getSelectedItemId() == R.id.btm_navigation_home;

        if (item.getItemId() == R.id.btm_navigation_home) {
            if (navIconView != null) {
                FlippingViewAnimator flippingViewAnimator = new FlippingViewAnimator(navIconView);
                flippingViewAnimator.animate();
            }

            removeAllFragments();
            setActionBarLogoOrTitle(true, "");
            shouldDisplayHomeButton(false);

            if (isHome) {
                mWebView.loadUrl(HLSharePreference.getBaseWebUrl(getBaseContext()));
            }

            return true;
        } else if (item.getItemId() == R.id.btm_navigation_downloads) {

            if (navIconView != null) {
                BouncingViewAnimator bouncingViewAnimator = new BouncingViewAnimator(navIconView);
                bouncingViewAnimator.animate();
            }

            String title = getString(R.string.btm_nav_downloads);
            Fragment downloadsFragment = DownloadsFragment.newInstance();
            replaceFragment(downloadsFragment, title);
            setActionBarLogoOrTitle(false, title);
            shouldDisplayHomeButton(false);

            return true;
        } else if (item.getItemId() == R.id.btm_navigation_notifications) {
            if (navIconView != null) {
                RingingViewAnimator ringingViewAnimator = new RingingViewAnimator(navIconView);
                ringingViewAnimator.animate();
                if (badge != null) {
                    new RingingViewAnimator(badge).animate();
                }
            }

            String title = getString(R.string.btm_nav_notifications);
            Fragment notificationFragment = NotificationsFragment.newInstance(cleanNotificareResponse(mNotificareResponse));
            replaceFragment(notificationFragment, title);

            // Before the first notificare answer the list starts empty and the spinner waits; the
            // callback then refreshes the fragment.
            if (!notificareCallFinished) {
                showSpinner(SpinnerTag.NOTIFICARE);
            }

            setActionBarLogoOrTitle(false, title);
            shouldDisplayHomeButton(false);

            return true;
        } else if (item.getItemId() == R.id.first_custom_quick_nav_item_id) {
            removeAllFragments();
            setActionBarLogoOrTitle(true, "");
            shouldDisplayHomeButton(false);
            String url = quickNavUrls.get(R.id.first_custom_quick_nav_item_id);
            openUrlFromNativeNav(url, false);

            return true;
        } else if (item.getItemId() == R.id.second_custom_quick_nav_item_id) {
            removeAllFragments();
            setActionBarLogoOrTitle(true, "");
            shouldDisplayHomeButton(false);
            String url = quickNavUrls.get(R.id.second_custom_quick_nav_item_id);
            openUrlFromNativeNav(url, false);

            return true;
        } else if (item.getItemId() == R.id.btm_navigation_menu) {
            if (isContextEafApp()) {
                ArrayList<EAFNavItems> navItems = getPrimaryNavItems();
                String title = getString(R.string.btm_nav_menu);
                replaceFragment(NavItemsFragment.newInstance(navItems, NavMenuAdapterTypes.PRIMARY_NAV.name()), title);
                setActionBarLogoOrTitle(false, title);

                // The EAF spinner shows only when no nav request has started and nothing is
                // stored.
                if (!eafCallStarted) {
                    if (navItems.size() == 0) {
                        showSpinner(SpinnerTag.EAF);
                    }
                }

                shouldDisplayHomeButton(false);
            } else if (isMobileSiteDefApp()) {
                ArrayList<MobileSiteDefNavItem> navItems = HLWebViewUtil.getMobileSiteDefPrimaryNavItems(this);
                String title = getString(R.string.btm_nav_menu);
                replaceFragment(NavItemsFragment.newMobileSiteDefInstance(navItems, NavMenuAdapterTypes.PRIMARY_NAV.name()), title);
                setActionBarLogoOrTitle(false, title);

                if (!mobileSiteDefApiCalled) {
                    if (navItems.size() == 0) {
                        showSpinner(SpinnerTag.EAF);
                    }
                }

                shouldDisplayHomeButton(false);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Items show only while the empty root fragment is on top, meaning the page is visible. For
     * non-IDP native-nav apps, settings stays hidden until a nav request has started. With any
     * other fragment on top, all three items are hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isValidicCallSuccess) {
            samsungHealthMenuItem.setVisible(true);
        } else {
            samsungHealthMenuItem.setVisible(false);
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.rl_fl_main);
        if (fragment != null && "empty_fragment_tag".equalsIgnoreCase(fragment.getTag())) {
            if (!isIxravioIdpApp && doesAppUseNativeNav() && (!eafCallStarted && !mobileSiteDefApiCalled)) {
                settingsMenuItem.setVisible(false);
            } else {
                settingsMenuItem.setVisible(true);
            }
            refreshMenuItem.setVisible(true);
        } else {
            settingsMenuItem.setVisible(false);
            refreshMenuItem.setVisible(false);
            samsungHealthMenuItem.setVisible(false);
        }

        return true;
    }

    /**
     * Parsed from the JSON stored in preferences on every call, so each caller gets a new list
     * built from the latest stored nav.
     */
    protected ArrayList<EAFNavItems> getPrimaryNavItems() {
        return EAFNavMenuUtil.getNavItemsFromJsonString(HLSharePreference.getPrimaryNavItems(this));
    }

    protected ArrayList<EAFNavItems> getProfileNavItems() {
        return EAFNavMenuUtil.getNavItemsFromJsonString(HLSharePreference.getProfileNavItems(this));
    }

    /**
     * Keeps only notifications with a non-null, non-zero count. Example: counts 0, null and 4 keep
     * one item. A null response gives an empty list, so the notifications tab can open before the
     * first response.
     */
    protected ArrayList<NotificareValues> cleanNotificareResponse(@Nullable NotificareResponse notificareResponse) {
        ArrayList<NotificareValues> notificationsList = new ArrayList<>();
        if (notificareResponse != null) {
            for (NotificareValues notification : notificareResponse.getNotificareValues()) {
                if (notification.getNotificationCount() != null && notification.getNotificationCount() != 0) {
                    notificationsList.add(notification);
                }
            }
        }

        return notificationsList;
    }

    protected String getMobileSiteDefLogoUrl() {
        return HLSharePreference.getMobileSiteDefLogoUrl(this);
    }

    /**
     * Finds the badge text in the view tree on each call. Counts of zero or less hide it; positive
     * counts are shown in the accent-contrasting color.
     */
    protected void showBadge(int badgeCount) {
        TextView badgeView = findViewById(R.id.badge_text_view);
        if (badgeCount > 0) {
            badgeView.setTextColor(HLThemingUtil.getBrandedAccentContrastingColor(this));
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(String.format("%d", badgeCount));
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the bottom bar away only for native-nav apps that have one. Settings calls this, and
     * back restores the bar through showNativeNavIfEnabled.
     */
    protected void hideNativeNavIfEnabled() {
        if (HLWebViewUtil.doesAppUseNativeNavigation(this)) {
            if (navigation != null) {
                SlideVisibilityAnimator visibilityAnimator = new SlideVisibilityAnimator(navigation);
                visibilityAnimator.hide(1);
            }
        }
    }

    protected void showNativeNavIfEnabled() {
        if (HLWebViewUtil.doesAppUseNativeNavigation(this)) {
            if (navigation != null) {
                SlideVisibilityAnimator visibilityAnimator = new SlideVisibilityAnimator(navigation);
                visibilityAnimator.show(1);
            }
        }
    }

    /**
     * Asks for camera and microphone together under code 121. The answer grants or denies the
     * page's pending mediaPermissionRequest.
     */
    public void requestPermissions() {
        this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 121);
    }

    /**
     * Code 121 grants the page's pending media request only when camera and microphone were both
     * granted. Otherwise the request is denied and an alert offers the app settings.
     * INPUT_FILE_REQUEST_CODE carries the location answer here, passed to the saved geolocation
     * callback with retain set to false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 121:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (mediaPermissionRequest != null) {
                        mediaPermissionRequest.grant(mediaPermissionRequest.getResources());
                    }
                } else {
                    if (mediaPermissionRequest != null) {
                        mediaPermissionRequest.deny();
                    }
                    NativeAlertView alertDialog = new NativeAlertView.Builder(this)
                            .setTitle(R.string.check_settings).setMessage(R.string.permissions_message)
                            .setPositiveButton(R.string.settings)
                            .setNegativeButton(R.string.ok_button)
                            .setListener(this)
                            .create();
                    alertDialog.show(getSupportFragmentManager(), "dialog");
                }
                break;
            case INPUT_FILE_REQUEST_CODE:
                boolean result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (geolocationCallback != null) {
                    geolocationCallback.invoke(geolocationOrigin, result, false);
                }
                break;
        }
    }

    /**
     * Links page requests to native features: location and media permissions, the progress bar,
     * the file chooser, and new windows, whose first navigation opens in HLTabViewActivity.
     */
    public class HLBaseWebChromeClient extends WebChromeClient {


        /**
         * Location that is already granted, or any request below Android M, is allowed at once.
         * When the system would show a rationale, meaning the user declined before, the origin is
         * refused without asking. Otherwise the runtime request is made, and origin and callback
         * wait for onRequestPermissionsResult.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(
                String origin, GeolocationPermissions.Callback callback) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(HLBaseWebViewActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        HLBaseWebViewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                ) {

                    ActivityCompat.requestPermissions(
                            HLBaseWebViewActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            INPUT_FILE_REQUEST_CODE);

                    geolocationOrigin = origin;
                    geolocationCallback = callback;
                } else {
                    callback.invoke(origin, false, false);
                }
            } else {
                callback.invoke(origin, true, false);
            }
        }

        @Override
        public void onPermissionRequest(final PermissionRequest permissionRequest) {
            // Only the site's own pages may ask; the page is answered once the user has answered.
            if (!Uri.parse(HLSharePreference.getBaseWebUrl(HLBaseWebViewActivity.this)).getHost().equalsIgnoreCase(permissionRequest.getOrigin().getHost())) {
                permissionRequest.deny();
                return;
            }
            // An accepted request replaces any earlier pending one, which is then not answered
            // from here.
            mediaPermissionRequest = permissionRequest;
            requestPermissions();
        }

        /**
         * GONE means a fragment covers the page, so progress is ignored. INVISIBLE means idle:
         * progress below 100 shows the bar again, and 100 hides it back to INVISIBLE. Example: 30
         * shows the bar at 30, and 100 hides it.
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (mProgressBar.getVisibility() == View.GONE) {
                return;
            }

            if (progress < 100 && mProgressBar.getVisibility() == View.INVISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            mProgressBar.setProgress(progress);
            if (progress == 100) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Builds a chooser around a GET_CONTENT picker for image, text, application, audio and
         * video types, with camera capture offered as an extra option. Permissions are requested
         * but not awaited. Returning true tells the WebView that this method will answer
         * filePathCallback.
         */
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            if (!checkPermissions()) {
                getFileAndCameraPermissions();
            }

            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Intent cameraIntent = null;
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = HLFileUtil.createImageFile();
                } catch (IOException ex) {
                    logger.logHandledException(ex, "event_webview", "upload_failure");
                }
                // Continue only if the File was successfully created
                if (photoFile == null) {
                    // Without a file the camera option is left out, and only the file picker is
                    // offered.
                    logger.logUserAction("event_webview", "upload_failure", null);
                } else {
                    // The FileProvider authority is the stored app id, a dot, then the
                    // file_download_provider string. The resulting URI is kept in cameraImageUri
                    // for onActivityResult.
                    String authority = HLSharePreference.getIxravioAppID(getApplicationContext()) + "." + getApplicationContext().getString(R.string.file_download_provider);
                    cameraImageUri = FileProvider.getUriForFile(getApplicationContext(), authority, photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    cameraIntent = takePictureIntent;
                }
            } else {
                cameraIntent = takePictureIntent;
            }

            Intent intentFileChooser = new Intent(Intent.ACTION_GET_CONTENT);
            intentFileChooser.addCategory(Intent.CATEGORY_OPENABLE);
            intentFileChooser.setType("*/*");
            intentFileChooser.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "text/*", "application/*", "audio/*", "video/*"});

            // An empty array leaves the chooser with only the picker when there is no camera
            // intent.
            Intent[] intentArr = new Intent[0];
            if (cameraIntent != null)
                intentArr = new Intent[]{cameraIntent};

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, intentFileChooser);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.FILE_CHOOSER));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArr);

            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            return true;
        }

        /**
         * Hidden child WebView used for new windows. When its download finishes, it detaches from
         * the parent and destroys itself, ignoring IllegalStateException from either step.
         */
        class DownloadWebView extends WebView implements DownloadCallback {
            private WebView parentWebView;

            public DownloadWebView(Context context, WebView parentWebView) {
                super(context);
                this.parentWebView = parentWebView;
            }

            @Override
            public void downloadFinished(String uriOfFileOnDevice) {
                try {
                    parentWebView.removeView(this);
                } catch (IllegalStateException ignored) {
                }
                try {
                    this.destroy();
                } catch (IllegalStateException ignored) {
                }
            }

        }

        /**
         * Opens the URL in HLTabViewActivity, using the activity to start it and the view only for
         * its context.
         */
        private void openInNewTab(WebView view, String url) {
            Intent intent = new Intent(view.getContext(), HLTabViewActivity.class);
            intent.putExtra("HL_WEB_VIEW_URL", url);
            startActivity(intent);
        }

        /**
         * Answers a new-window request with a hidden DownloadWebView attached to the requesting
         * view. Its first real navigation, anything other than about:blank, is opened in
         * HLTabViewActivity, and once that page finishes the child is removed and destroyed. A
         * download the window starts goes through HLDownLoadListener, which owns the child.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Clears child windows left from earlier requests before attaching the new one.
            view.removeAllViews();
            DownloadWebView newWebView = new DownloadWebView(view.getContext(), view);
            newWebView.setVisibility(View.GONE);
            newWebView.setDownloadListener(
                    new HLDownLoadListener(view.getContext(), newWebView));
            newWebView.setWebChromeClient(this);
            view.addView(newWebView);

            newWebView.setWebViewClient(new WebViewClient() {
                boolean awaitingInitialUrl = true;

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    if (!awaitingInitialUrl) {
                        view.removeView(newWebView);
                        newWebView.destroy();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (awaitingInitialUrl && !url.equals("about:blank")) {
                        openInNewTab(view, url);
                        awaitingInitialUrl = false;
                    }
                }
            });

            // Hands the new view back to the WebView through the transport in resultMsg; sending
            // the message completes window creation.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }
    }

    /**
     * Returns a task that evaluates the csrf script in the page. evaluateJavascript delivers JSON,
     * so a missing value arrives as the text null. Any other non-empty result marks the token as
     * found and, unless the wellness tokens call is flagged as done, starts that call with the
     * value.
     */
    protected Runnable findcsrfToken() {
        return () -> mWebView.evaluateJavascript(HLJavascriptUtil.getCsrfToken(), value -> {
            if (value != null && !value.isEmpty() && !value.equals("null")) {
            csrfTokenFound = true;
            if (!hasCalledWellnessSessionTokensApi) {
                HLServiceUtil.callWellnessTokensServiceApi(this, value);
            }
            }
        });
    }

    /**
     * Returns a task that asks the page for its iframe URLs. The JSON array text is flattened by
     * stripping brackets and quotes and splitting on commas; example: ["u1","u2"] gives u1 and u2.
     * The iqh cookie stored for each URL is collected, and push is registered once for each
     * distinct cookie.
     */
    protected Runnable findIQHCookiesFromMainThread() {
        return new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(HLJavascriptUtil.getPageIframeUrls(), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String iframeUrls) {
                        // Convert JavaScript array of strings into Java stringArray
                        String urlsSanitized = iframeUrls.replace("[", "").replace("]", "").replace("\"", "");
                        String[] iframeUrlsArr = urlsSanitized.split(",");

                        for (String iframeUrl : iframeUrlsArr) {
                            String possibleIQHCookie = filterForIQHCookie(iframeUrl);
                            if (possibleIQHCookie != "") {
                                pendingIqhCookies.add(possibleIQHCookie);
                            }
                        }

                        if (!pendingIqhCookies.isEmpty()) {
                            registerPushForCookies(pendingIqhCookies);
                            pendingIqhCookies.clear();
                        }
                    }
                });
            }
        };
    }

    /**
     * In cookie mode, an empty token means the iqh cookies are looked up in the page's iframes. A
     * non-empty token is registered as the cookie itself unless it equals the last one sent. In
     * consumer mode the token goes to the consumer registration on every call.
     */
    @Override
    public void doNotificationRegistration(String token) {
        if (!consumerNotificationServiceEnabled) {
            if (token.isEmpty()) {
                runOnUiThread(findIQHCookiesFromMainThread());
            } else if (!token.equals(lastPushToken)){
                HashSet<String> cookies = new HashSet<>();
                cookies.add(token);
                registerPushForCookies(cookies);
                lastPushToken = token;
            }
        } else {
            callConsumerPushRegisterApi(token);
        }
    }

    /**
     * Takes a URL despite the parameter name. It returns iqh= followed by the value from the
     * cookies stored for that URL, or an empty string when there is none.
     */
    protected String filterForIQHCookie(String allCookies) {
        String iqhValue = getCookieValueForUrl(allCookies, "iqh");
        if (iqhValue != "") {
            return "iqh=" + iqhValue;
        }
        return "";
    }

    /**
     * Reads the cookie header that CookieManager holds for the URL, splits it on semicolons and
     * then on =. It returns the trimmed value of the last pair whose trimmed name matches. A pair
     * whose value contains = splits into more than two parts and is skipped. Example: a=1; iqh=xyz
     * gives xyz for iqh, and no stored cookie gives an empty string.
     */
    public String getCookieValueForUrl(String url, String cookieName) {
        String cookieValue = "";
        String nameValueSeparator = "=";
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(url);
        if (cookie != null) {
            String[] cookiePairs = cookie.split(";");
            for (String cookiePair : cookiePairs) {
                String[] nameAndValue = cookiePair.split(nameValueSeparator);
                if (nameAndValue.length == 2 && nameAndValue[0].trim().equals(cookieName)) {
                    cookieValue = nameAndValue[1].trim();
                }
            }
        }
        return cookieValue;
    }

    protected String filterForIQHCookieAndFormIQHSessionCookieValue(String allCookies) {
        String iqhValue = getCookieValueForUrl(allCookies, "iqh");
        if (iqhValue != "") {
            return "iqh-session=" + iqhValue;
        }
        return "";
    }

    /**
     * Appends the app id, the app version and a download identifier to the default user agent,
     * each after a comma. Native-nav apps report the stored version; other apps report a fixed
     * version string. Each call appends to whatever agent the view currently has.
     */
    public void setUserAgentIdVersion(WebView webView) {
        String defaultAgent = webView.getSettings().getUserAgentString();
        String appId = HLSharePreference.getIxravioAppID(getBaseContext());
        String version;
        if (HLWebViewUtil.doesAppUseNativeNavigation(webView.getContext())) {
            version = HLSharePreference.getIxravioAppVersion(getBaseContext());
        } else {
            version = "101.5.99";
        }
        String os = "AndroidMobileEmbeddedWebView";
        String updatedAgent =
                defaultAgent
                        .concat(", ixravio-app-id: " + appId)
                        .concat(", ixravio-app-version: " + version)
                        .concat(", download-identifier: " + os);
        webView.getSettings().setUserAgentString(updatedAgent);
    }

    /**
     * Reveals the UI without the biometric prompt and shows the offline error with a retry button.
     * The retry key is WEBVIEW_INTERNET_ERROR, which sends the retry to retryFromError.
     */
    @Override
    public void noConnectivityErrorView(WebView view, String url) {
        showWebViewUi(false);
        HLWebViewUtil.displayErrorView(
                this,
                getString(R.string.NOT_CONNECTED_TITLE),
                getString(R.string.NOT_CONNECTED_MESSAGE),
                getString(R.string.retry),
                "WEBVIEW_INTERNET_ERROR"
        );
    }

    /**
     * On the first success, schedules one local challenge notification. This requires push to be
     * allowed, at least one visited site, and a challenge notification defined for the selected
     * site. The notification's link is the base site prefix plus the model's path.
     */
    @Override
    public void onChallengesApiCallSuccess(boolean isSuccess) {

        if (isSuccess && !challengesNotificationShown) {
            challengesNotificationShown = true;
            boolean isPushNotificationEnabled = HLSharePreference.getAllowPushNotificationBoolean(this);
            ChallengeNotificationModel challengeNotificationModel = SiteChangeUtil.getSelectedSiteModel(this).getChallengeNotification();
            if (isPushNotificationEnabled && SiteChangeUtil.getVisitedSites(this).size() != 0 && challengeNotificationModel != null) {
                LocalNotificationUtil.createAndScheduleNotification(
                        this,
                        LocalNotificationUtil.NotificationType.CHALLENGE_NOTIFICATION,
                        challengeNotificationModel.getTitle(),
                        challengeNotificationModel.getMessage(),
                        challengeNotificationModel.getDelay(),
                        challengeNotificationModel.getHour(),
                        HLServiceUtil.removePathFromBaseURL(HLSharePreference.getBaseWebUrl(this)) + challengeNotificationModel.getUrlPath(),
                        "challengeNotification"
                );
            }
        }

    }

    @Override
    public void onPHAApiCallSuccess(boolean isSuccess) {

    }

    /**
     * Initializes the validic SDK with the application context. Only when a validic user session
     * already exists and the user connected earlier through SamsungHealthPrePrompt are
     * subscriptions observed and the record and SHealth listeners attached.
     */
    protected void initValidic() {
        ValidicMobile.getInstance().initialize(this.getApplicationContext());
        if (Session.getInstance().getUser() != null && SamsungHealthPrePrompt.Companion.getHasUserConnectedToSamsungHealth()) {
            // Observes existing subscriptions for Samsung Health and adds them to where they need to be.
            SHealthManager.getInstance().observeCurrentSubscriptions();
            Session.getInstance().setSessionListener(SESSION_LISTENER);
            SHealthManager.getInstance().setSHealthListener(SamsungHealthUtil.SHEALTH_LISTENER);
        }
    }

    /**
     * Builds a User from the service's org, user id and access token. A session is started only
     * when none exists or the stored user differs; that path also attaches SESSION_LISTENER and
     * shows SamsungHealthPrePrompt. The flag set first makes the connectToSamsungHealth item
     * visible on the page.
     */
    @Override
    public void onValidicUserServiceCallSuccess(@NotNull ValidicUser validicUser) {
        isValidicCallSuccess = true;

        User currentUser = Session.getInstance().getUser();
        User user = new User(
                validicUser.getValidicOrg(),
                validicUser.getValidicUserId(),
                validicUser.getValidicMobileAccessToken(),
                null);

        if (currentUser == null || !currentUser.equals(user)) {
            Session.getInstance().startSessionWithUser(user);
            Session.getInstance().setSessionListener(SESSION_LISTENER);
            SamsungHealthPrePrompt.newInstance(true)
                    .showAllowingStateLoss(getSupportFragmentManager(), "samsung_prompt_fragment");
        }
    }

    /**
     * Keeps the connectToSamsungHealth item hidden in onPrepareOptionsMenu.
     */
    @Override
    public void onValidicUserServiceCallFailure() {
        isValidicCallSuccess = false;
    }

    protected boolean doesAppUseNativeNav() {
        return HLWebViewUtil.doesAppUseNativeNavigation(this);
    }

    public void setHasCalledMobileSiteDefApi(boolean hasCalled) {
        mobileSiteDefApiCalled = hasCalled;
    }

    public boolean getHasCalledMobileSiteDefApi() {
        return mobileSiteDefApiCalled;
    }

    protected boolean isContextEafApp() {
        return HLWebViewUtil.isContextEafApp(this);
    }

    protected boolean isMobileSiteDefApp() {
        return HLWebViewUtil.isMobileSiteDefApp(this);
    }

    /**
     * Keys are matched by substring: a key containing challenges starts the challenges call, and
     * one containing pha starts the PHA call. Each call gets that key's token and only runs while
     * its static flag is false. A key containing both words starts both calls, and several
     * matching keys each start a call, the last one held for cancelling.
     */
    @Override
    public void onSessionTokensApiCallSuccess(@NotNull HashMap<String, String> tokenHashMap) {
        for (String key : tokenHashMap.keySet()) {
            if (key.contains("challenges") && !hasCalledChallengesApi) {
                challengesCall = HLServiceUtil.callChallengesAPi(this, key, tokenHashMap.get(key));
            }
            if (key.contains("pha") && !hasCalledPhaApi) {
                phaCall = HLServiceUtil.callPHAAPi(this, key, tokenHashMap.get(key));
            }
        }
    }

    /**
     * Sends push registration to the mobile server, with the auth token as the Cookie header and
     * JSON accepted. The body holds the base site host, the device language, android, the stored
     * FCM token and the app id. A base URL that does not parse is logged and nothing is sent.
     * ConsumerPushRegisterCallback handles the reply.
     */
    public void callConsumerPushRegisterApi(String authToken){
        Map<String, String> customHeader = new HashMap();
        customHeader.put("Cookie", authToken);
        customHeader.put("Accept", "application/json");
        URI siteUri = null;
        try {
         siteUri = new URI(HLSharePreference.getBaseWebUrl(this));
        } catch (URISyntaxException e) {
            Map<String, Object> logAttributes = new HashMap<>();
            logAttributes.put("ERROR_TEXT_KEY", e.toString());
            logger.logUserAction("failed", "push", logAttributes);
            return;
        }
        String site = siteUri.getHost();
        Retrofit retrofitInstance = RetrofitClient.getRetrofitInstance(HLSharePreference.getHLMobileServerUrl(this), customHeader);
        PushNotificationApi pushNotificationApi = retrofitInstance.create(PushNotificationApi.class);
        pushNotificationApi.registerPushNotifications(new PushNotificationRegistration(
                site,
                Locale.getDefault().getLanguage(),
                "android",
                HLSharePreference.getFCMToken(this),
                HLSharePreference.getIxravioAppID(this)))
                .enqueue(new ConsumerPushRegisterCallback(this));
    }

    /**
     * Sends the local trackerNotification broadcast. The trackerNotificationScheduled flag in
     * SESSION_LISTENER limits it to one per activity instance.
     */
    private void scheduleTrackerNotification() {
        Intent trackerNotification = new Intent();
        trackerNotification.setAction("trackerNotification");
        LocalBroadcastManager.getInstance(this).sendBroadcast(trackerNotification);
    }

    /**
     * Uses the full registration URL plus a trailing slash as the Retrofit base URL, since
     * Retrofit needs base URLs to end in /. The cookie goes in the Cookie header, and
     * PortalPushRegisterCallback receives the enqueued reply.
     */
    public void callPortalPushRegisterApi(String authToken, String baseUrl) {
        Map<String, String> customHeader = new HashMap();
        customHeader.put("Cookie", authToken);
        Retrofit retrofitInstance = RetrofitClient.getRetrofitInstance(baseUrl + "/", customHeader);
        PushNotificationApi pushNotificationApi = retrofitInstance.create(PushNotificationApi.class);
        pushNotificationApi.getPushNotificationRegistrationResponse()
                .enqueue(new PortalPushRegisterCallback(this));
    }

    /**
     * Does nothing when no registration host is stored. Otherwise it builds the URL once as
     * host/path/android/appId/token/language and makes one portal call per cookie. Example: host
     * H, path P, id I, token T and language en give H/P/android/I/T/en.
     */
    private void registerPushForCookies(HashSet<String> cleanedCookies) {
        if (!HLSharePreference.getPushRegistrationHost(getApplicationContext()).isEmpty()) {
            String registrationPath = HLSharePreference.getPNRegistrationPath(getApplicationContext());
            String pnId = HLSharePreference.getIxravioAppID(getApplicationContext());
            String pnToken = HLSharePreference.getFCMToken(getApplicationContext());
            String pushRegistrationBaseUrl = HLSharePreference.getPushRegistrationHost(getApplicationContext());
            String language = Locale.getDefault().getLanguage();
            String url = String.format("%s/%s/android/%s/%s/%s", pushRegistrationBaseUrl, registrationPath, pnId, pnToken, language);
            for (String cookie : cleanedCookies) {
                callPortalPushRegisterApi(cookie, url);
            }
        }
    }
}
