/*
 * Tells from the selected site's feature list whether the app uses native navigation, either EAF
 * or mobile-site-def. Shows and hides the quick-start loader and a full-screen error view in the
 * activity's parent layout, and decides what a back press does. Reads back the mobile site
 * definition JSON that HLServiceUtil.callMobileSiteDefApi saved, turns it into nav item lists that
 * are never null, and lays quick-nav items into the bottom navigation. Every call reads
 * preferences afresh, and nothing is cached.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixravio.healthelife_android.R;
import com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences.HLSharePreference;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.error.ErrorView;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.MobileSiteDefNav;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.MobileSiteDefNavItem;
import com.ixravio.healthelife_android.model.Feature;
import com.ixravio.healthelife_android.util.SiteChangeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helpers of the web view screens: site features, loading and error views, back navigation and
 * the mobile site definition's navigation.
 */
public class HLWebViewUtil {

    /**
     * Only two ids exist, so at most two quick-nav items are shown; later items are ignored.
     */
    private static final int[] QUICK_NAV_IDS = {R.id.first_custom_quick_nav_item_id, R.id.second_custom_quick_nav_item_id};

    /**
     * The feature name must match exactly, including case, so "eaf" does not count.
     */
    public static boolean isContextEafApp(Context context) {
        return hasFeature(context, "EAF");
    }

    public static boolean isMobileSiteDefApp(Context context) {
        return hasFeature(context, "MOBILE_SITE_DEF");
    }

    /**
     * True when either feature is present; both may be.
     */
    public static boolean doesAppUseNativeNavigation(Context context) {
        return isContextEafApp(context) || isMobileSiteDefApp(context);
    }

    /**
     * Returns false when the selected site has a null feature list, and true on the first entry
     * whose name equals name.
     */
    private static boolean hasFeature(Context context, String name) {
        List<Feature> features = SiteChangeUtil.getSelectedSiteModel(context).getFeatures();
        if (features != null) {
            for (Feature feature : features) {
                if (name.equals(feature.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The status text is set before the loader is made visible, so no stale text shows.
     */
    public static void startQuickStartLoadingView(Activity activity, String status) {
        ((TextView) activity.findViewById(R.id.quick_start_status_text)).setText(status);
        activity.findViewById(R.id.quick_start_loading_view).setVisibility(View.VISIBLE);
    }

    public static void resetQuickStartLoaderView(Activity activity) {
        activity.findViewById(R.id.quick_start_loading_view).setVisibility(View.GONE);
    }

    /** Shows an ErrorView over the whole screen, in place of any shown before. */
    public static void displayErrorView(Activity activity, String title, String message, String button, String errorKey) {
        // Removing first keeps at most one view with R.id.error_view, which resetErrorView relies
        // on, since findViewById would find only the first.
        resetErrorView(activity);
        ErrorView errorView = new ErrorView(activity, title, message, button, errorKey);
        // Without this id, resetErrorView could not find the view again to remove it.
        errorView.setId(R.id.error_view);
        ((ViewGroup) activity.findViewById(R.id.parentLayoutID)).addView(errorView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static void resetErrorView(Activity activity) {
        // Removed through its own parent, so it works whichever container holds it.
        View errorView = activity.findViewById(R.id.error_view);
        if (errorView != null) {
            ((ViewGroup) errorView.getParent()).removeView(errorView);
        }
    }

    public static boolean urlIsLoadable(String url) {
        // Null, the empty string and about:blank are all not loadable; anything else is, even if
        // it is malformed.
        return url != null && !url.isEmpty() && !url.equals("about:blank");
    }

    /** Goes back in the page history, else leaves (to the app that opened it for an applink). */
    public static void onWebViewBack(WebView webView, boolean b, Activity activity, boolean applinkPresent) {
        // Page history comes first: the activity is left only when the WebView has nothing to go
        // back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (applinkPresent) {
            // moveTaskToBack keeps the activity alive and shows whatever was behind the task.
            activity.moveTaskToBack(true);
        } else {
            // Without an applink, the activity is closed.
            activity.finish();
        }
    }

    /**
     * Returns an empty list when no definition is saved, the JSON is bad, or the list is missing;
     * the same holds for the profile and quick getters.
     */
    public static ArrayList<MobileSiteDefNavItem> getMobileSiteDefPrimaryNavItems(Context context) {
        MobileSiteDefNav nav = getMobileSiteDef(context);
        return orEmpty(nav == null ? null : nav.getPrimaryNavItems());
    }

    public static ArrayList<MobileSiteDefNavItem> getMobileSiteDefProfileNavItems(Context context) {
        MobileSiteDefNav nav = getMobileSiteDef(context);
        return orEmpty(nav == null ? null : nav.getProfileNavItems());
    }

    public static ArrayList<MobileSiteDefNavItem> getMobileSiteDefQuickNavItems(Context context) {
        MobileSiteDefNav nav = getMobileSiteDef(context);
        return orEmpty(nav == null ? null : nav.getQuickNavItems());
    }

    private static MobileSiteDefNav getMobileSiteDef(Context context) {
        try {
            // Gson returns null for a null or empty string, and a JsonParseException also gives
            // null, so callers only check for null.
            return new Gson().fromJson(HLSharePreference.getMobileSiteDef(context), MobileSiteDefNav.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static ArrayList<MobileSiteDefNavItem> orEmpty(List<MobileSiteDefNavItem> items) {
        // Always a fresh ArrayList, so callers may change it without touching the parsed model.
        return items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    /**
     * Puts up to two quick-nav items before the menu item, in place of earlier ones and of the
     * notifications item (Notificare is for EAF apps; BottomNavigationView holds 5 items at most).
     * Taps go to the context when it is the listener. Returns each added item's id with its uri.
     */
    public static HashMap<Integer, String> setUpBottomNavigation(BottomNavigationView navigation, ArrayList<MobileSiteDefNavItem> quickNavItems, Context context) {
        HashMap<Integer, String> urls = new HashMap<>();
        Menu menu = navigation.getMenu();
        // Removing earlier quick-nav items first lets repeated calls replace them instead of
        // adding duplicates.
        for (int id : QUICK_NAV_IDS) {
            menu.removeItem(id);
        }
        menu.removeItem(R.id.btm_navigation_notifications);
        // The menu item is captured before it is removed so its title and icon can be reused when
        // it is re-added last.
        MenuItem menuItem = menu.findItem(R.id.btm_navigation_menu);
        menu.removeItem(R.id.btm_navigation_menu);
        // For example, three quick-nav items add two entries, with the first two ids, and the
        // returned map has two keys.
        for (int i = 0; i < quickNavItems.size() && i < QUICK_NAV_IDS.length; i++) {
            menu.add(Menu.NONE, QUICK_NAV_IDS[i], Menu.NONE, quickNavItems.get(i).getTitle())
                    .setIcon(android.R.drawable.ic_menu_view);
            urls.put(QUICK_NAV_IDS[i], quickNavItems.get(i).getUri());
        }
        // Re-adding the menu item after the quick items keeps it in the last position.
        menu.add(Menu.NONE, R.id.btm_navigation_menu, Menu.NONE, menuItem.getTitle()).setIcon(menuItem.getIcon());
        // A context that is not the listener gets no tap callbacks; the map still comes back.
        if (context instanceof BottomNavigationView.OnNavigationItemSelectedListener) {
            navigation.setOnNavigationItemSelectedListener((BottomNavigationView.OnNavigationItemSelectedListener) context);
        }
        navigation.setVisibility(View.VISIBLE);
        return urls;
    }
}
