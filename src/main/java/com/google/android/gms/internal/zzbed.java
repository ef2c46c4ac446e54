/*
 * Wraps a Context so that package lookups go through one object. zzcr is the only way to build it,
 * and each getter asks the context's PackageManager again for package or application info.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package manager wrapper: hands each call on to the context's PackageManager.
 */
public class zzbed {
    private final Context context;

    private zzbed(Context context) {
        this.context = context;
    }

    /**
     * Creates a new wrapper on each call, holding whichever context is passed in.
     */
    public static zzbed zzcr(Context context) {
        return new zzbed(context);
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when no installed package has that name; getApplicationInfo
        // below does the same.
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }
}
