/*
 * Picks the app's brand colours and the text colour to use on them. Each primary or accent lookup
 * takes the selected site's theme colour string and falls back to the app resource when the theme
 * or the string is missing. The contrasting and action-bar helpers then judge that result light or
 * dark by its luminance.
 */
package com.ixravio.healthelife_android.libraries.hlcommonslib.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.ixravio.healthelife_android.R;
import com.ixravio.healthelife_android.model.Theme;
import com.ixravio.healthelife_android.util.SiteChangeUtil;

/**
 * Brand colours: the selected site's theme when it gives them, else the app's colour resources.
 */
public class HLThemingUtil {

    public static int getBrandedPrimaryColor(Context context) {
        Theme theme = SiteChangeUtil.getSelectedSiteModel(context).getTheme();
        return color(context, theme == null ? null : theme.getPrimaryColor(), R.color.brandedPrimaryColor);
    }

    public static int getBrandedPrimaryContrastingColor(Context context) {
        return contrasting(getBrandedPrimaryColor(context));
    }

    public static int getBrandedAccentColor(Context context) {
        Theme theme = SiteChangeUtil.getSelectedSiteModel(context).getTheme();
        return color(context, theme == null ? null : theme.getAccentColor(), R.color.brandedAccentColor);
    }

    public static int getBrandedAccentContrastingColor(Context context) {
        return contrasting(getBrandedAccentColor(context));
    }

    /**
     * True when the primary colour is dark, so the action bar text must be light.
     */
    public static boolean shouldUseDarkActionBarTheme(Context context) {
        return !isLight(getBrandedPrimaryColor(context));
    }

    private static int color(Context context, String themeColor, int fallbackRes) {
        // A theme string such as "#1A73E8" is parsed with Color.parseColor, which throws
        // IllegalArgumentException for text it cannot read. Both null and "" pick the resource.
        return TextUtils.isEmpty(themeColor) ? ContextCompat.getColor(context, fallbackRes) : Color.parseColor(themeColor);
    }

    private static boolean isLight(int color) {
        // Luminance runs from 0 to 1. White is 1 and counts as light; navy #000080 is about 0.02
        // and counts as dark, so contrasting gives it white text.
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    private static int contrasting(int color) {
        return isLight(color) ? Color.BLACK : Color.WHITE;
    }
}
