/*
 * Passes a context and a throwable to zzbp.zzu and reports the outcome as a boolean.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.internal.zzbp;

public final class zzf {
    private static boolean addToDropBox(Context context, Throwable throwable, int unused) {
        try {
            zzbp.zzu(context);
            zzbp.zzu(throwable);
            return false;
        } catch (Exception e) {
            // An exception from those calls is logged under the CrashUtils tag instead of
            // propagating, and both paths return false.
            Log.e("CrashUtils", "Error adding exception to DropBox!", e);
            return false;
        }
    }

    public static boolean zza(Context context, Throwable throwable) {
        return addToDropBox(context, throwable, 0);
    }
}
