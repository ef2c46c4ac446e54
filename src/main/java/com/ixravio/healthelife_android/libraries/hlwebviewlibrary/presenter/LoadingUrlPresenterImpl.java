package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter;

import android.webkit.WebView;

import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.interfaces.HLShowErrorView;

/**
 * Loads a URL when the device is online (clearing a retry tag left by an offline load); otherwise
 * keeps it on the WebView's tag for a retry and shows the no-connectivity error.
 */
public class LoadingUrlPresenterImpl {

    public void loadUrl(WebView webView, String url, HLShowErrorView errorView) {
        if (new HLCheckConnectivityImpl().isNetworkConnected(webView.getContext())) {
            webView.setTag(null);
            webView.loadUrl(url);
        } else {
            webView.setTag(url);
            errorView.noConnectivityErrorView(webView, url);
        }
    }
}
