package com.google.android.gms.common.util;

import java.io.Closeable;
import java.io.IOException;

public final class zzn {
    /**
     * Closes the stream; a null stream and an IOException from close are ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
