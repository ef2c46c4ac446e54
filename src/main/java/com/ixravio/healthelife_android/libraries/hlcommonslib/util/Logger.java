/*
 * Formats each event as one log line and sends it to Logcat. User actions go out at info level;
 * handled exceptions go out at error level with the throwable's stack trace. Global attributes
 * live in a static map, so a value set through any Logger instance appears on the lines of every
 * instance.
 */
package com.ixravio.healthelife_android.libraries.hlcommonslib.util;

import android.util.Log;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes app events to android.util.Log under "HLLogger", one line each:
 * "category action {attributes} {global attributes}".
 */
public class Logger {
    private static final String TAG = "HLLogger";
    /**
     * The TreeMap keeps keys sorted, so global attributes print in a stable order, such as
     * {env=prod, site=1}.
     */
    private static final Map<String, String> globalAttributes = Collections.synchronizedMap(new TreeMap<>());

    public void logUserAction(String category, String action, Map<String, Object> attributes) {
        Log.i(TAG, line(category, action, attributes == null ? "{}" : attributes.toString()));
    }

    public void setGlobalAttribute(String key, String value) {
        globalAttributes.put(key, value);
    }

    public void logHandledException(Throwable throwable, String category, String action) {
        Log.e(TAG, line(category, action, "{hl_error=" + throwable + "}"), throwable);
    }

    private static String line(String category, String action, String attributes) {
        return category + " " + action + " " + attributes + " " + globalAttributes;
    }
}
