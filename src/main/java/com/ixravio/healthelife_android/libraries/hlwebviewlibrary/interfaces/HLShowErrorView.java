package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.interfaces;

import android.webkit.WebView;

/**
 * Shows the error view when a URL cannot be loaded for lack of connectivity.
 */
public interface HLShowErrorView {
    void noConnectivityErrorView(WebView view, String url);
}
