package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util;

/**
 * JavaScript snippets for WebView.evaluateJavascript.
 */
public class HLJavascriptUtil {
    /** Evaluates to the content of the page's csrf-token meta tag, or null. */
    public static String getCsrfToken() {
        return "(function() { var m = document.querySelector('meta[name=\"csrf-token\"]'); return m ? m.getAttribute('content') : null; })();";
    }

    /** Evaluates to an array of the src URLs of the page's iframes. */
    public static String getPageIframeUrls() {
        return "(function() { return Array.prototype.map.call(document.getElementsByTagName('iframe'), function(f) { return f.src; }); })();";
    }
}
