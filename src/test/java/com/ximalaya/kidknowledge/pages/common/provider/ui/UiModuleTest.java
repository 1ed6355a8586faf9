package com.ximalaya.kidknowledge.pages.common.provider.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.hybridview.BridgeModule;
import com.ximalaya.ting.android.hybridview.HybridAPI;
import com.ximalaya.ting.android.hybridview.HybridConfig;
import com.ximalaya.ting.android.hybridview.HybridContext;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.HybridViewTest;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.TypedCallback;
import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
import com.ximalaya.ting.android.hybridview.plugin.ModuleRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A page's calls to the app's ui module (as CommonProvider registers it) toast and set the status bar. */
@RunWith(RobolectricTestRunner.class)
public class UiModuleTest {

    private static final String PAGE = "http://127.0.0.1/h5/task.html";

    @Test
    public void pageCallsReachTheUiModule() throws Exception {
        HybridAPI.init(RuntimeEnvironment.getApplication(), null);
        HybridConfig.getInstance().init(RuntimeEnvironment.getApplication(), ModuleRegistrar.class, new TrustLocalHost());
        ModuleRegistrar.registerClass("ui", UiActionRegistry.class);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HybridViewTest.HostFragment host = new HybridViewTest.HostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(host, "page").commitNow();
        HybridView hybridView = new HybridView(activity);
        activity.setContentView(hybridView);
        hybridView.attach(host, host);
        hybridView.loadUrl(PAGE, null);
        WebView webView = hybridView.getWebView();

        String js = prompt(webView, "oxm_common", "{\"action\":\"config\",\"args\":{\"appId\":\"app1\",\"apiList\":[\"ui.toast\",\"ui.setStatusBar\"]},\"key\":\"k1\",\"apiVersion\":\"1.0.0\"}", null);
        assertEquals(0, answer(js, "k1").getInt("ret"));

        js = prompt(webView, "oxm_ui", "{\"action\":\"setStatusBar\",\"args\":{\"mode\":\"dark\"},\"key\":\"k2\",\"apiVersion\":\"1.0.0\"}", js);
        assertEquals(0, answer(js, "k2").getInt("ret"));
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        js = prompt(webView, "oxm_ui", "{\"action\":\"setStatusBar\",\"args\":{\"mode\":\"light\"},\"key\":\"k3\",\"apiVersion\":\"1.0.0\"}", js);
        assertEquals(0, answer(js, "k3").getInt("ret"));
        flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(0, flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, PAGE, "oxm_ui", "{\"action\":\"toast\",\"args\":{\"text\":\"已提交\"},\"key\":\"k4\",\"apiVersion\":\"1.0.0\"}", result);
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());
    }

    private static String prompt(WebView webView, String service, String json, String previous) throws Exception {
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, PAGE, service, json, result));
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

    private static JSONObject answer(String js, String key) throws Exception {
        String prefix = "_xmJsBridge.callH5(\"" + key + "\",";
        assertTrue(js, js.startsWith(prefix));
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    /** The app's settings for pages of the local backend, which need no signature. */
    private static class TrustLocalHost implements BridgeModule {
        @Override public String getName() { return "app"; }
        @Override public boolean canHandle(HybridContext ctx, String url) { return "127.0.0.1".equals(Uri.parse(url).getHost()); }
        @Override public void invoke(HybridContext ctx, String offLinePkg, String action, String param, long contextId, NativeResponse response) { }
        @Override public void authorize(ConfigArgs reference, TypedCallback<AuthorizedResult> result) { result.onError(-1, "no signature service"); }
        @Override public void setConfig(String referrer, String json) { }
    }
}
