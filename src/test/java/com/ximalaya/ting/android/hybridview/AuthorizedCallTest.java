/*
 * Registers an authorised ui module with one toast command. It then sends three prompts to
 * JsSdkWebChromeClient the way a page would: the toast before any config, a common.config that
 * lists ui.toast, and the toast again. Each answer is read from the script the bridge evaluates on
 * the WebView and picked out by its key. Each call passes the previous script, so the calls must
 * run in order.
 */
package com.ximalaya.ting.android.hybridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.ximalaya.ting.android.hybridview.plugin.AuthorizedJsService;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.JsServiceManager;
import com.ximalaya.ting.android.hybridview.plugin.ModuleRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An SDK call to an authorised module is refused (401) until the page configures its api list through common.config. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizedCallTest {

    /**
     * The loopback host, which TrustLocalHost's canHandle accepts.
     */
    private static final String PAGE = "http://127.0.0.1/course.html?id=7";

    /**
     * Set only when the toast command's body runs, so it stays null while the call is refused.
     */
    private String toasted;

    @Test
    public void moduleCallNeedsConfigFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebView webView = new WebView(app);
        webView.loadUrl(PAGE);
        HybridContext host = new TestHybridHost(webView);
        HybridConfig.getInstance().init(app, ModuleRegistrar.class, new TestHybridHost.TrustLocalHost());
        AuthorizedJsService ui = new AuthorizedJsService() { };
        ui.setName("oxm_ui");
        ui.addCommand("toast", new JsCommand() {
            @Override
            public void handle(HybridContext context, JSONObject args, Callback2 callback, String jsVersion) {
                // The base handle runs before the command records the text and answers success.
                super.handle(context, args, callback, jsVersion);
                toasted = args.optString("text");
                callback.deliver(NativeResponse.successResponse());
            }
        });
        ModuleRegistrar.register("ui", ui);

        String js = call(host, webView, "oxm_ui", "{\"action\":\"toast\",\"args\":{\"text\":\"a\"},\"key\":\"k1\",\"apiVersion\":\"1.0.0\"}", null);
        // Before config the bridge answers 401 and the command body is never reached.
        assertEquals(401, TestHybridHost.answer(js, "k1").getInt("ret"));
        assertNull(toasted);

        js = call(host, webView, "oxm_common", "{\"action\":\"config\",\"args\":{\"appId\":\"app1\",\"apiList\":[\"ui.toast\"]},\"key\":\"k2\",\"apiVersion\":\"1.0.0\"}", js);
        assertEquals(0, TestHybridHost.answer(js, "k2").getInt("ret"));

        js = call(host, webView, "oxm_ui", "{\"action\":\"toast\",\"args\":{\"text\":\"b\"},\"key\":\"k3\",\"apiVersion\":\"1.0.0\"}", js);
        assertEquals(0, TestHybridHost.answer(js, "k3").getInt("ret"));
        // After config lists "ui.toast", the same call answers 0 and the handler sees the text
        // "b".
        assertEquals("b", toasted);
    }

    /**
     * The service name goes in as the prompt message and the call JSON as the default value.
     */
    private static String call(HybridContext host, WebView webView, String service, String json, String previous) throws Exception {
        // The confirm listener does nothing; the answer is read from evaluated script instead.
        JsPromptResult result = new JsPromptResult(r -> { });
        new JsSdkWebChromeClient(host).onJsPrompt(webView, PAGE, service, json, result);
        // Passing the previous script makes the wait return this call's answer, not the last
        // call's.
        return TestHybridHost.awaitEvaluatedJs(webView, previous);
    }
}
