/*
 * Opens the URL from the HL_WEB_VIEW_URL extra in a WebView of its own, with JavaScript and DOM
 * storage on. Back is routed through HLWebViewUtil.onWebViewBack.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixravio.healthelife_android.R;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.application.ApplicationActivity;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util.HLWebViewUtil;

/**
 * Shows the HL_WEB_VIEW_URL extra in a WebView of its own (remote links, new windows).
 */
public class HLTabViewActivity extends ApplicationActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_view);
        webView = findViewById(R.id.tab_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("HL_WEB_VIEW_URL"));
    }

    @Override
    public void onBackPressed() {
        // Back is left to HLWebViewUtil.onWebViewBack instead of the activity's default handling.
        HLWebViewUtil.onWebViewBack(webView, false, this, false);
    }
}
