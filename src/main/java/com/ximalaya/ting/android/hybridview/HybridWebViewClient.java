/*
 * Traps one special URL to run WebUtils.injectComponent on the page, and tells the host's
 * lifecycle listeners each time a page it counts as hybrid content starts loading.
 */
package com.ximalaya.ting.android.hybridview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ximalaya.ting.android.hybridview.util.WebUtils;

import java.util.Set;

public class HybridWebViewClient extends WebViewClient {

    private HybridContext host;

    public HybridWebViewClient(HybridContext host) {
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only this exact URL is consumed; returning false for every other URL lets the WebView
        // load it itself.
        if ("iting://inject.component.oxm".equals(url)) {
            WebUtils.injectComponent(view);
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (url.startsWith("file://") || url.contains("//component.xm") ||
                (url.startsWith("http") && !url.endsWith(".apk")) ||
                url.startsWith("about:blank")) {
            Set<LifecycleListener> listeners = host.getLifeCycleListeners();
            if (listeners != null) {
                // One listener throwing ends the loop, so the listeners after it miss this page.
                try {
                    for (LifecycleListener listener : listeners) {
                        listener.onAttach(host);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
