package com.ximalaya.ting.android.hybridview;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;
import java.util.Set;

/** A page host for bridge tests: a WebView that is alive, without a fragment. */
class TestHybridHost implements HybridContext {
    private final WebView webView;
    private final Set<LifecycleListener> listeners = new HashSet<>();

    TestHybridHost(WebView webView) {
        this.webView = webView;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public FragmentActivity getActivityContext() {
        return null;
    }

    @Override
    public Fragment getAttachFragment() {
        return null;
    }

    @Override
    public Set<LifecycleListener> getLifeCycleListeners() {
        return listeners;
    }

    @Override
    public void addLifeCycleListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLifeCycleListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isAlive() {
        return true;
    }

    /** Runs the main looper until the WebView evaluates a script other than previous, and returns it. */
    static String awaitEvaluatedJs(WebView webView, String previous) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && !js.equals(previous)) {
                return js;
            }
            Thread.sleep(10);
        }
        return null;
    }
}
