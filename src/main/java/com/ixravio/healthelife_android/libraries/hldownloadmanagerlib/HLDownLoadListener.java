/*
 * Turns a download that the WebView asks for into a DownloadManager request. The request carries
 * the page's cookie and user agent and saves into the app's external Downloads folder. Each call
 * registers its own one-shot receiver for the system's completion broadcast. When the broadcast
 * for that download id arrives, the receiver unregisters itself and passes the file's URI to the
 * callback.
 */
package com.ixravio.healthelife_android.libraries.hldownloadmanagerlib;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.ixravio.healthelife_android.libraries.hldownloadmanagerlib.interfaces.DownloadCallback;

import java.io.File;

/**
 * Hands WebView downloads to DownloadManager (into the app's downloads folder) and tells the
 * callback, when given, the local URI of the finished file.
 */
public class HLDownLoadListener implements DownloadListener {

    private final Context context;
    private final DownloadCallback callback;

    public HLDownLoadListener(Context context, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The name comes from the Content-Disposition header, the URL or the MIME type. It serves
        // as the notification title, the destination name and the fallback URI.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Forwards the WebView's cookies for this URL, so DownloadManager, which makes its own
        // HTTP requests, sends the same session as the page.
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setMimeType(mimetype);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // This folder is the one DownloadsFragment lists and the one getLocalUri falls back to.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);

        // The receiver is registered on the application context so it can still fire after the
        // calling screen is gone, and it must be unregistered on that same context.
        Context appContext = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // The completion broadcast is sent for every download in the system, so any id
                // other than the one enqueued above is ignored.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // Unregistering first means the receiver runs its callback only once.
                appContext.unregisterReceiver(this);
                if (callback != null) {
                    callback.downloadFinished(getLocalUri(downloadManager, downloadId, fileName));
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The completion broadcast comes from the system, so the receiver must be exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    // DownloadManager's local URI of the file, else the URI of the destination file.
    private String getLocalUri(DownloadManager downloadManager, long downloadId, String fileName) {
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor.moveToFirst()) {
                // The local URI column can be null; in that case the destination file's URI is
                // built below instead.
                String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                if (localUri != null) {
                    return localUri;
                }
            }
        }
        return Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)).toString();
    }
}
