package com.talvavia.utils;

import android.webkit.WebView;

/**
 * Shows HTML content in a WebView.
 */
public class WebViewHelper {

    /**
     * Loads the given HTML string into the WebView; a null WebView is ignored and null content
     * shows an empty page.
     */
    public static void configureWebView(WebView webView, String html) {
        if (webView == null) {
            return;
        }
        webView.loadDataWithBaseURL(null, html != null ? html : "", "text/html", "UTF-8", null);
    }
}
