/*
 * Builds a hybrid host by hand: it loads a page into a HybridView attached to a headless host
 * fragment, with the app's UiActionRegistry registered as the "ui" module class. A config call
 * allows ui.setStatusBar. Two setStatusBar calls follow, and after each one the test reads the
 * decor view's system UI flags. Each prompt waits for the bridge's evaluated answer, and that
 * answer is handed to the next call so that a stale one is not read again.
 */
package com.ximalaya.kidknowledge.pages.common.provider.ui;

import static com.ximalaya.ting.android.hybridview.TestHybridHost.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.hybridview.HybridAPI;
import com.ximalaya.ting.android.hybridview.HybridConfig;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.TestHybridHost;
import com.ximalaya.ting.android.hybridview.plugin.ModuleRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page's calls to the app's ui module (as CommonProvider registers it) set the status bar dark, then light. */
@RunWith(RobolectricTestRunner.class)
public class UiModuleTest {

    /**
     * A loopback address, which TrustLocalHost is meant to accept when the page sends its config
     * call.
     */
    private static final String PAGE = "http://127.0.0.1/h5/task.html";

    @Test
    public void pageCallsReachTheUiModule() throws Exception {
        HybridAPI.init(RuntimeEnvironment.getApplication(), null);
        HybridConfig.getInstance().init(RuntimeEnvironment.getApplication(), ModuleRegistrar.class, new TestHybridHost.TrustLocalHost());
        // registerClass is given the class and not an instance, so the bridge creates the module
        // itself.
        ModuleRegistrar.registerClass("ui", UiActionRegistry.class);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestHybridHost.HostFragment host = new TestHybridHost.HostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(host, "page").commitNow();
        HybridView hybridView = new HybridView(activity);
        activity.setContentView(hybridView);
        hybridView.attach(host, host);
        hybridView.loadUrl(PAGE, null);
        WebView webView = hybridView.getWebView();

        // The first call has no earlier answer to wait past, so it passes null.
        String js = prompt(webView, "oxm_common", "{\"action\":\"config\",\"args\":{\"appId\":\"app1\",\"apiList\":[\"ui.setStatusBar\"]},\"key\":\"k1\",\"apiVersion\":\"1.0.0\"}", null);
        assertEquals(0, answer(js, "k1").getInt("ret"));

        js = prompt(webView, "oxm_ui", "{\"action\":\"setStatusBar\",\"args\":{\"mode\":\"dark\"},\"key\":\"k2\",\"apiVersion\":\"1.0.0\"}", js);
        assertEquals(0, answer(js, "k2").getInt("ret"));
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Mode "dark" asks for dark status-bar icons, which is what
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives on a light bar.
        assertTrue((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        js = prompt(webView, "oxm_ui", "{\"action\":\"setStatusBar\",\"args\":{\"mode\":\"light\"},\"key\":\"k3\",\"apiVersion\":\"1.0.0\"}", js);
        assertEquals(0, answer(js, "k3").getInt("ret"));
        flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Masking with the single flag ignores any other system UI bits the window may hold;
        // "light" has to clear just this one.
        assertEquals(0, flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Hands awaitEvaluatedJs the last answer seen, so it waits for a newer evaluation and returns
     * that. With previous null, the first evaluation after the call is returned.
     */
    private static String prompt(WebView webView, String service, String json, String previous) throws Exception {
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, PAGE, service, json, result));
        return TestHybridHost.awaitEvaluatedJs(webView, previous);
    }
}
