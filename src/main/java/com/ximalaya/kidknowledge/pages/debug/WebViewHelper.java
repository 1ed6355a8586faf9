package com.ximalaya.kidknowledge.pages.debug;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Common settings for the debug screens' WebView: scripts and DOM storage on, pages fitted to the
 * screen, text read as UTF-8.
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    public static void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }
}
