/*
 * Treats null, empty and whitespace-only strings as blank.
 */
package com.google.android.gms.common.util;

import androidx.annotation.Nullable;

public final class zzt {
    public static boolean zzgm(@Nullable String text) {
        return text == null || text.trim().isEmpty();
    }
}
