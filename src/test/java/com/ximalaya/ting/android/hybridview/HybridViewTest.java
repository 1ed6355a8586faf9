package com.ximalaya.ting.android.hybridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.hybridview.view.TitleBarApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** HybridView loads a page; the page's prompt calls (storage set, then get) reach the init provider's services and are answered. */
@RunWith(RobolectricTestRunner.class)
public class HybridViewTest {

    private static final String PAGE = "http://127.0.0.1/course.html";

    @Test
    public void storagePromptsAreAnswered() throws Exception {
        HybridAPI.init(RuntimeEnvironment.getApplication(), HybridInitProvider.class);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HostFragment host = new HostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(host, "page").commitNow();
        HybridView hybridView = new HybridView(activity);
        activity.setContentView(hybridView);
        hybridView.attach(host, host);
        hybridView.loadUrl(PAGE, null);

        WebView webView = hybridView.getWebView();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        String js = prompt(webView, "{\"action\":\"setStorage\",\"args\":{\"key\":\"lesson\",\"value\":\"7\"},\"key\":\"c1\",\"apiVersion\":\"1.0.0\"}", null);
        assertEquals(0, TestHybridHost.answer(js, "c1").getInt("ret"));

        js = prompt(webView, "{\"action\":\"getStorage\",\"args\":{\"key\":\"lesson\"},\"key\":\"c2\",\"apiVersion\":\"1.0.0\"}", js);
        JSONObject data = TestHybridHost.answer(js, "c2").getJSONObject("data");
        assertEquals("7", data.getString("value"));
        assertEquals("127.0.0.1", data.getString("host"));
    }

    private static String prompt(WebView webView, String json, String previous) throws Exception {
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, PAGE, "localStorage", json, result));
        return TestHybridHost.awaitEvaluatedJs(webView, previous);
    }

    /** The page's hosting fragment, as an app screen would give it. */
    public static class HostFragment extends Fragment implements FragmentUtils.HybridHost {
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
        @Override public View getContentView() { return getView(); }
    }
}
