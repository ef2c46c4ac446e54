package com.google.android.gms.common.internal;

public final class zzbp {
    /**
     * Returns the reference, or throws NullPointerException when it is null.
     */
    public static <T> T zzu(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
