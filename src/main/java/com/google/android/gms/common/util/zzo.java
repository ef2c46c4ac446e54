/*
 * Provides two JSON helpers: a recursive structural comparison of org.json values, and
 * backslash-escaping of characters inside JSON strings. zzc calls itself for nested objects and
 * arrays. zzgl reuses one precompiled character-class pattern across calls.
 */
package com.google.android.gms.common.util;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class zzo {
    private static final Pattern ESCAPE_PATTERN;

    static {
        // Each hit matches one backslash, double quote, slash, backspace, form feed, newline,
        // carriage return or tab.
        ESCAPE_PATTERN = Pattern.compile("[\\\\\"/\b\f\n\r\t]");
    }

    /**
     * Objects are equal when they have the same key count and every left key exists on the right
     * with a recursively equal value, whatever the key order. Arrays must match element by element
     * in order. Leaves fall back to equals, so Integer 1 and Long 1 compare unequal.
     */
    public static boolean zzc(Object first, Object second) {
        if (first == null && second == null) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        Iterator it;
        if ((first instanceof JSONObject) && (second instanceof JSONObject)) {
            JSONObject leftObject = (JSONObject) first;
            JSONObject rightObject = (JSONObject) second;
            if (leftObject.length() != rightObject.length()) {
                return false;
            }
            it = leftObject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (!rightObject.has(key)) {
                    return false;
                }
                try {
                    if (!zzc(leftObject.get(key), rightObject.get(key))) {
                        return false;
                    }
                } catch (JSONException e) {
                    // A failed lookup counts as a mismatch instead of being thrown.
                    return false;
                }
            }
            return true;
        } else if ((first instanceof JSONArray) && (second instanceof JSONArray)) {
            JSONArray leftArray = (JSONArray) first;
            JSONArray rightArray = (JSONArray) second;
            if (leftArray.length() != rightArray.length()) {
                return false;
            }
            for (int i = 0; i < leftArray.length(); i++) {
                try {
                    if (!zzc(leftArray.get(i), rightArray.get(i))) {
                        return false;
                    }
                } catch (JSONException e) {
                    return false;
                }
            }
            return true;
        } else {
            return first.equals(second);
        }
    }

    /**
     * Null or empty input is returned as given. The buffer is created only on the first match, so
     * text with nothing to escape comes back as the same String instance.
     */
    public static String zzgl(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Matcher matcher = ESCAPE_PATTERN.matcher(text);
        StringBuffer stringBuffer = null;
        while (matcher.find()) {
            if (stringBuffer == null) {
                stringBuffer = new StringBuffer();
            }
            char charAt = matcher.group().charAt(0);
            String replacement;
            switch (charAt) {
                case '\b':
                    // appendReplacement treats backslash as an escape, so each literal doubles it.
                    // This one emits a backslash followed by b.
                    replacement = "\\\\b";
                    break;
                case '\t':
                    replacement = "\\\\t";
                    break;
                case '\n':
                    replacement = "\\\\n";
                    break;
                case '\f':
                    replacement = "\\\\f";
                    break;
                case '\r':
                    replacement = "\\\\r";
                    break;
                default:
                    if (charAt == '\"') {
                        // After appendReplacement unescapes it, this emits a backslash then a
                        // quote, so the input a"b becomes a\"b.
                        replacement = "\\\\\\\"";
                        break;
                    } else if (charAt == '/') {
                        replacement = "\\\\/";
                        break;
                    } else if (charAt == '\\') {
                        replacement = "\\\\\\\\";
                        break;
                    } else {
                        continue;
                    }
            }
            matcher.appendReplacement(stringBuffer, replacement);
        }
        if (stringBuffer == null) {
            return text;
        }
        // Copies the text after the last match.
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }
}
