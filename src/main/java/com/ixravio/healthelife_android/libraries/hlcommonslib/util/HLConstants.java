package com.ixravio.healthelife_android.libraries.hlcommonslib.util;

/**
 * Keys shared across the app.
 */
public class HLConstants {
    /** Intent extras of a scheduled local notification. */
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";
    /** Name of the site's session cookie. */
    public static final String SESSION_COOKIE_NAME = "hl-session";
}
