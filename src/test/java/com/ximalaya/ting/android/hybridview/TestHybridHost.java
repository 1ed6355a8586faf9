/*
 * Provides a minimal HybridContext for bridge tests. It hands back its WebView, gives null for the
 * activity and fragment, keeps lifecycle listeners in a set, and reports itself alive. Two static
 * helpers read the bridge's answers out of the last script Robolectric's shadow WebView recorded.
 * TrustLocalHost is a bridge module that accepts loopback pages and always fails authorisation.
 * HostFragment is a do-nothing HybridHost for tests that need a hosting fragment.
 */
package com.ximalaya.ting.android.hybridview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
import com.ximalaya.ting.android.hybridview.view.TitleBarApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/** A page host for bridge tests: a WebView that is alive, without a fragment; and what the bridge tests share. */
public class TestHybridHost implements HybridContext {
    private final WebView webView;
    /**
     * A HashSet, so adding the same listener twice keeps one entry, and removing an absent one has
     * no effect.
     */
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
        // There is no activity or fragment, so code under test that asks for them receives null.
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
        // Reports the page alive on every call.
        return true;
    }

    /** Runs the main looper until the WebView evaluates a script other than previous, and returns it. */
    public static String awaitEvaluatedJs(WebView webView, String previous) {
        String[] js = new String[1];
        // The shadow keeps only the latest script, so a new answer is recognised by differing from
        // previous. The method returns null if the wait ends without one. Two identical answers in
        // a row cannot be told apart.
        return Screens.waitFor(() -> (js[0] = shadowOf(webView).getLastEvaluatedJavascript()) != null && !js[0].equals(previous))
                ? js[0] : null;
    }

    /** The answer the bridge gave the page's call with the key: {@code _xmJsBridge.callH5("key",answer)}. */
    public static JSONObject answer(String js, String key) throws JSONException {
        // For key k1 the prefix is _xmJsBridge.callH5("k1",. From
        // _xmJsBridge.callH5("k1",{"ret":401}) the substring drops the prefix and the final ")",
        // leaving {"ret":401}.
        String prefix = "_xmJsBridge.callH5(\"" + key + "\",";
        // A null script or an answer for another key fails here, with the script as the message.
        assertTrue(js, js != null && js.startsWith(prefix));
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    /** The host app's settings for pages of the local backend, which need no signature. */
    public static class TrustLocalHost implements BridgeModule {
        @Override public String getName() { return "app"; }
        /**
         * Matches only the exact host 127.0.0.1. A URL without a host parses to a null host, and
         * the equals check is then false.
         */
        @Override public boolean canHandle(HybridContext ctx, String url) { return "127.0.0.1".equals(Uri.parse(url).getHost()); }
        @Override public void invoke(HybridContext ctx, String offLinePkg, String action, String param, long contextId, NativeResponse response) { }
        /**
         * Always reports error -1 through onError and never yields an AuthorizedResult.
         */
        @Override public void authorize(ConfigArgs reference, TypedCallback<AuthorizedResult> result) { result.onError(-1, "no signature service"); }
        @Override public void setConfig(String referrer, String json) { }
    }

    /** The page's hosting fragment, as an app screen would give it. */
    public static class HostFragment extends Fragment implements FragmentUtils.HybridHost {
        /**
         * The fragment keeps its own listener set, separate from TestHybridHost's.
         */
        private final Set<LifecycleListener> listeners = new HashSet<>();

        @Override public void loadUrl(String url) { }
        @Override public void setTitleVisible(boolean visible) { }
        @Override public void finish() { }
        @Override public void setJsReady(boolean ready) { }
        @Override public TitleBarApi getTitleView() { return null; }
        @Override public Set<LifecycleListener> getLifeCycleListeners() { return listeners; }
        @Override public void addLifeCycleListener(LifecycleListener listener) { listeners.add(listener); }
        @Override public void removeLifeCycleListener(LifecycleListener listener) { listeners.remove(listener); }
        @Override public void startActivityForResult(Intent intent, HybridPageContainer.ActionResultHandler handler) { }
        @Override public NativeResponse handleIntent(Intent intent) { return NativeResponse.successResponse(); }
        @Override public boolean callJs(boolean success, String exp) { return false; }
        @Override public boolean onBackPressed(boolean notify) { return false; }
        @Override public NativeResponse callAction(String action, JSONObject args) { return null; }
        @Override public void callAction(String action, JSONObject argsJson, FragmentUtils.ResultCallback callback) { }
        /**
         * getView is null until the fragment's view has been created.
         */
        @Override public View getContentView() { return getView(); }
    }
}
