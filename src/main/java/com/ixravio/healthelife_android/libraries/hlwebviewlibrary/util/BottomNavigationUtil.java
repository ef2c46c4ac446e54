package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixravio.healthelife_android.libraries.hlcommonslib.util.HLThemingUtil;

/**
 * Theming and item access for the bottom navigation.
 */
public class BottomNavigationUtil {

    /** Checked items take the branded primary colour, the others grey. */
    public static void setNavMenuItemThemeColors(BottomNavigationView navigation, Context context) {
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{HLThemingUtil.getBrandedPrimaryColor(context), Color.GRAY});
        navigation.setItemIconTintList(colors);
        navigation.setItemTextColor(colors);
    }

    /** The icon of the item's view, or null when the item has no view. */
    public static ImageView getIconViewFromMenuItem(BottomNavigationView navigation, MenuItem item) {
        View itemView = navigation.findViewById(item.getItemId());
        return itemView == null ? null : itemView.findViewById(com.google.android.material.R.id.navigation_bar_item_icon_view);
    }

    /** Shows the item's view checked at once; the menu's selection (which callers still read) is left to the navigation view. */
    public static void activateButton(BottomNavigationView navigation, int itemId) {
        BottomNavigationItemView itemView = navigation.findViewById(itemId);
        if (itemView != null) {
            itemView.setChecked(true);
        }
    }
}
