/*
 * Queries installed packages through the object from zzbed.zzcr(context): one method reports
 * whether a package is stopped, the other reads an integer version from its manifest metadata,
 * with -1 for any missing step.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.zzbed;

public final class zzc {
    @Nullable
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // GET_META_DATA is needed here, or the returned ApplicationInfo carries no metaData
            // bundle and zzz falls back to -1.
            return zzbed.zzcr(context).getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean zzab(Context context, String packageName) {
        try {
            // An unknown package counts as not stopped, so false comes back both when the flag is
            // clear and when the lookup fails.
            if ((zzbed.zzcr(context).getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int zzz(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo == null) {
            return -1;
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        if (applicationInfo == null) {
            return -1;
        }
        Bundle bundle = applicationInfo.metaData;
        if (bundle == null) {
            return -1;
        }
        // getInt also yields -1 when the key is absent or holds a non-int value.
        return bundle.getInt("com.google.android.gms.version", -1);
    }
}
