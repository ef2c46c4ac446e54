package com.ixravio.healthelife_android.libraries.hldownloadmanagerlib.interfaces;

/**
 * Told when a download that HLDownLoadListener started has finished.
 */
public interface DownloadCallback {
    void downloadFinished(String uriOfFileOnDevice);
}
