package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util;

public class HLCookieUtil {
    /**
     * Returns the value of a "name=value" cookie: the text after the first '=', up to ';', trimmed.
     */
    public static String getCookieValue(String cookie) {
        String value = cookie.substring(cookie.indexOf('=') + 1);
        int end = value.indexOf(';');
        return (end < 0 ? value : value.substring(0, end)).trim();
    }
}
