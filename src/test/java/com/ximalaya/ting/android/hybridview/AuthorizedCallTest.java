package com.ximalaya.ting.android.hybridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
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

    private static final String PAGE = "http://127.0.0.1/course.html?id=7";

    private String toasted;

    @Test
    public void moduleCallNeedsConfigFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebView webView = new WebView(app);
        webView.loadUrl(PAGE);
        HybridContext host = new TestHybridHost(webView);
        HybridConfig.getInstance().init(app, ModuleRegistrar.class, new TrustLocalHost());
        AuthorizedJsService ui = new AuthorizedJsService() { };
        ui.setName("oxm_ui");
        ui.addCommand("toast", new JsCommand() {
            @Override
            public void handle(HybridContext context, JSONObject args, Callback2 callback, String jsVersion) {
                super.handle(context, args, callback, jsVersion);
                toasted = args.optString("text");
                callback.deliver(NativeResponse.successResponse());
            }
        });
        ModuleRegistrar.register("ui", ui);

        String js = call(host, webView, "oxm_ui", "{\"action\":\"toast\",\"args\":{\"text\":\"a\"},\"key\":\"k1\",\"apiVersion\":\"1.0.0\"}", null);
        assertEquals(401, answer(js, "k1").getInt("ret"));
        assertNull(toasted);

        js = call(host, webView, "oxm_common", "{\"action\":\"config\",\"args\":{\"appId\":\"app1\",\"apiList\":[\"ui.toast\"]},\"key\":\"k2\",\"apiVersion\":\"1.0.0\"}", js);
        assertEquals(0, answer(js, "k2").getInt("ret"));

        js = call(host, webView, "oxm_ui", "{\"action\":\"toast\",\"args\":{\"text\":\"b\"},\"key\":\"k3\",\"apiVersion\":\"1.0.0\"}", js);
        assertEquals(0, answer(js, "k3").getInt("ret"));
        assertEquals("b", toasted);
    }

    private static String call(HybridContext host, WebView webView, String service, String json, String previous) throws Exception {
        JsPromptResult result = new JsPromptResult(r -> { });
        new JsSdkWebChromeClient(host).onJsPrompt(webView, PAGE, service, json, result);
        return TestHybridHost.awaitEvaluatedJs(webView, previous);
    }

    private static JSONObject answer(String js, String key) throws Exception {
        String prefix = "_xmJsBridge.callH5(\"" + key + "\",";
        assertEquals(prefix, js.substring(0, prefix.length()));
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    /** Settings of a host app that trusts pages of the local backend without a signature. */
    private static class TrustLocalHost implements BridgeModule {
        @Override
        public String getName() {
            return "test";
        }

        @Override
        public boolean canHandle(HybridContext ctx, String url) {
            return "127.0.0.1".equals(Uri.parse(url).getHost());
        }

        @Override
        public void invoke(HybridContext ctx, String offLinePkg, String action, String param, long contextId, NativeResponse response) {
        }

        @Override
        public void authorize(ConfigArgs reference, TypedCallback<AuthorizedResult> result) {
            result.onError(-1, "no signature service");
        }

        @Override
        public void setConfig(String referrer, String json) {
        }
    }
}
