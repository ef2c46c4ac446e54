package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.interfaces.HLBaseJavascriptAppInterface;

/**
 * The object exposed to the page as "Android". The page calls it on the WebView's JavaBridge
 * thread, so each call is handed on to the main thread.
 */
public class HLBaseJavascriptAppInterfaceImpl {

    private final HLBaseJavascriptAppInterface appInterface;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HLBaseJavascriptAppInterfaceImpl(HLBaseJavascriptAppInterface appInterface) {
        this.appInterface = appInterface;
    }

    @JavascriptInterface
    public void displayToast(String text) {
        mainHandler.post(() -> appInterface.displayToast(text));
    }
}
