/*
 * WebView helpers for a hybrid page. They check that the host context is alive, run script through
 * evaluateJavascript or a javascript: URL depending on the Android version, and run the bundled
 * ya.js from assets. They also compare a prompt's url with the page's url.
 */
package com.ximalaya.ting.android.hybridview.util;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ximalaya.ting.android.hybridview.HybridContext;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.component.util.StreamUtil;

import java.io.Closeable;
import java.io.InputStream;

public class WebUtils {

    public static boolean isWebViewAlive(HybridContext host) {
        // Alive means the host exists, reports itself alive and still has a WebView;
        // isWebViewReady adds a settings check on top.
        return host != null && host.isAlive() && host.getWebView() != null;
    }

    public static boolean isWebViewReady(HybridContext host) {
        return isWebViewAlive(host) && host.getWebView().getSettings() != null;
    }

    public static void evaluateJs(WebView webView, String js) {
        if (webView == null || js == null) {
            return;
        }
        // From KitKat on, the javascript: prefix is stripped because evaluateJavascript takes bare
        // script. Older versions need the prefix for loadUrl, so it is added when absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String script = js.startsWith("javascript:") ? js.substring("javascript:".length()) : js;
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl(js.startsWith("javascript:") ? js : "javascript:" + js);
        }
    }

    /**
     * A page asks for the bridge script by navigating to the inject url; the bundled ya.js is run in it.
     */
    public static void injectComponent(WebView webView) {
        if (webView == null || HybridEnv.getApplication() == null) {
            return;
        }
        InputStream is = null;
        try {
            is = HybridEnv.getApplication().getAssets().open("ya/ya.js");
            evaluateJs(webView, "javascript:" + StreamUtil.toText(is));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly((Closeable) is);
        }
    }

    /**
     * A prompt from a frame whose url differs from the page's own (an embedded frame) is not served.
     */
    public static boolean isSkippedPrompt(String url, String currentUrl) {
        // When either url is empty, the prompt is not skipped.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(currentUrl)) {
            return false;
        }
        // Only the fragment is ignored: "a.html#x" and "a.html#y" match, but a different query
        // string counts as another url.
        return !stripFragment(url).equals(stripFragment(currentUrl));
    }

    private static String stripFragment(String url) {
        int i = url.indexOf('#');
        return i >= 0 ? url.substring(0, i) : url;
    }
}
