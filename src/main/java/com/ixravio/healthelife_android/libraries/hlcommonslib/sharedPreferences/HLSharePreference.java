/*
 * Keeps the app's settings as typed getter and setter pairs over one private SharedPreferences
 * file. Every method reopens the file through prefs, so no instance or context is held. String
 * reads go through get, which turns a missing key into an empty string. Writes go through set,
 * which uses apply: the next read sees the value at once, while the disk write happens in the
 * background. A few keys store other shapes: an int badge count, two booleans, and a
 * comma-separated list of request codes built by saveRequestCode and parsed by getRequestCodes.
 */
package com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The app's values in one SharedPreferences file; strings default to "", booleans to false.
 */
public class HLSharePreference {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("HLSharePreference", Context.MODE_PRIVATE);
    }

    /**
     * Callers test for an absent value with isEmpty rather than with a null check.
     */
    private static String get(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    private static void set(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getSessionCookie(Context context) {
        return get("sessionCookie", context);
    }

    public static void setSessionCookie(String value, Context context) {
        set("sessionCookie", value, context);
    }

    /**
     * Removes the key instead of writing an empty string; getSessionCookie still reads ""
     * afterwards.
     */
    public static void clearSessionCookie(Context context) {
        prefs(context).edit().remove("sessionCookie").apply();
    }

    public static String getBaseWebUrl(Context context) {
        return get("baseWebUrl", context);
    }

    public static void setBaseWebUrl(String value, Context context) {
        set("baseWebUrl", value, context);
    }

    public static String getIxravioAppID(Context context) {
        // Unlike the other string getters, a missing app ID falls back to the package name rather
        // than to an empty string. The FileProvider authority built from it therefore has a value
        // before anything is saved.
        return prefs(context).getString("ixravioAppID", context.getPackageName());
    }

    public static void setIxravioAppID(String value, Context context) {
        set("ixravioAppID", value, context);
    }

    public static String getIxravioAppVersion(Context context) {
        return get("ixravioAppVersion", context);
    }

    public static void setIxravioAppVersion(String value, Context context) {
        set("ixravioAppVersion", value, context);
    }

    public static String getPushRegistrationHost(Context context) {
        return get("pushRegistrationHost", context);
    }

    /**
     * A null host is stored as an empty string, which reads back the same as a host that was never
     * set.
     */
    public static void setPushRegistrationHost(String value, Context context) {
        set("pushRegistrationHost", value == null ? "" : value, context);
    }

    public static String getPrimaryNavItems(Context context) {
        return get("primaryNavItems", context);
    }

    public static void setPrimaryNavItems(String json, Context context) {
        set("primaryNavItems", json, context);
    }

    public static String getProfileNavItems(Context context) {
        return get("profileNavItems", context);
    }

    public static void setProfileNavItems(String json, Context context) {
        set("profileNavItems", json, context);
    }

    public static String getMobileSiteDef(Context context) {
        return get("mobileSiteDef", context);
    }

    public static void setMobileSiteDef(String json, Context context) {
        set("mobileSiteDef", json, context);
    }

    public static String getMobileSiteDefLogoUrl(Context context) {
        return get("mobileSiteDefLogoUrl", context);
    }

    public static void setMobileSiteDefLogoUrl(String value, Context context) {
        set("mobileSiteDefLogoUrl", value, context);
    }

    public static int getNotificationBadgeCount(Context context) {
        // A count that was never saved reads as 0.
        return prefs(context).getInt("notificationBadgeCount", 0);
    }

    public static void setNotificationBadgeCount(int count, Context context) {
        prefs(context).edit().putInt("notificationBadgeCount", count).apply();
    }

    /**
     * Appends the code to the saved comma-separated list.
     */
    public static void saveRequestCode(int requestCode, Context context) {
        // Reads the list, appends and writes it back. With "3,7" saved, code 9 gives "3,7,9"; with
        // nothing saved, it gives "9". A code already in the list is appended again.
        String codes = get("requestCodes", context);
        set("requestCodes", codes.isEmpty() ? String.valueOf(requestCode) : codes + "," + requestCode, context);
    }

    public static ArrayList<Integer> getRequestCodes(Context context) {
        ArrayList<Integer> result = new ArrayList<>();
        // Splitting the empty default yields one empty piece, which the isEmpty check skips, so no
        // saved codes gives an empty list. A piece that is not a number makes parseInt throw
        // NumberFormatException.
        for (String code : get("requestCodes", context).split(",")) {
            if (!code.isEmpty()) {
                result.add(Integer.parseInt(code));
            }
        }
        return result;
    }

    public static String getPortalFeatures(Context context) {
        return get("portalFeatures", context);
    }

    public static void setPortalFeatures(String json, Context context) {
        set("portalFeatures", json, context);
    }

    public static String getFCMToken(Context context) {
        return get("FCMToken", context);
    }

    public static String getHLMobileServerUrl(Context context) {
        return get("HLMobileServerUrl", context);
    }

    public static String getPNRegistrationPath(Context context) {
        return get("PNRegistrationPath", context);
    }

    public static String getSelectedSiteRealmID(Context context) {
        return get("SelectedSiteRealmID", context);
    }

    public static boolean getAllowPushNotificationBoolean(Context context) {
        // Both booleans read false until something stores them in this file.
        return prefs(context).getBoolean("AllowPushNotification", false);
    }

    public static boolean getConsumerNotificationServiceEnabledBoolean(Context context) {
        return prefs(context).getBoolean("ConsumerNotificationServiceEnabled", false);
    }

    public static String getVisitedSites(Context context) {
        return get("visitedSites", context);
    }
}
