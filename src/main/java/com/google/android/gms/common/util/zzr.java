/*
 * Returns the current process's name, read from the proc filesystem for this process id and cached
 * in a static field.
 */
package com.google.android.gms.common.util;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class zzr {
    private static String processName;
    private static final int PID = android.os.Process.myPid();

    // Reads the process name from /proc/<pid>/cmdline; returns null on I/O failure.
    private static String readProcessName(int pid) {
        BufferedReader reader = null;
        if (pid <= 0) {
            return null;
        }
        try {
            // Disk reads are allowed only while the file is opened. The saved policy is restored
            // in finally even when opening throws.
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
            try {
                reader = new BufferedReader(new FileReader(new StringBuilder(25).append("/proc/").append(pid)
                        .append("/cmdline").toString()));
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
            // cmdline ends in NUL bytes. trim removes them because it strips every char at or
            // below U+0020.
            return reader.readLine().trim();
        } catch (IOException e) {
            return null;
        } finally {
            zzn.closeQuietly(reader);
        }
    }

    public static String zzalk() {
        // A null result is not cached, so a failed read is retried on the next call.
        if (processName == null) {
            processName = readProcessName(PID);
        }
        return processName;
    }
}
