/*
 * Loads a url only when both the WebView and the url are non-null.
 */
package com.ximalaya.ting.android.hybridview.util;

import android.webkit.WebView;

public class WebViewUtil {

    public static void loadUrl(WebView webView, String url) {
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }
}
