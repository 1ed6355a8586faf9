package com.ximalaya.ting.android.hybridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.JsServiceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page's prompt() call, delivered as WebChromeClient.onJsPrompt would, reaches a native action and is answered. */
@RunWith(RobolectricTestRunner.class)
public class JsSdkWebChromeClientTest {

    private static final String PAGE = "http://127.0.0.1/page.html";

    private WebView webView;
    private HybridContext host;
    private String lastToast;

    @Before
    public void setUp() {
        webView = new WebView(RuntimeEnvironment.getApplication());
        webView.loadUrl(PAGE);
        host = new TestHybridHost(webView);
        JsServiceManager.init();
        JsServiceManager.getInstance().addCommand("ui", "toast", new JsCommand() {
            @Override
            public void handle(HybridContext context, JSONObject args, Callback2 callback, String jsVersion) {
                super.handle(context, args, callback, jsVersion);
                lastToast = args.optString("text");
                JSONObject data = new JSONObject();
                try {
                    data.put("shown", lastToast);
                } catch (Exception ignored) {
                }
                callback.deliver(NativeResponse.successWithData(data));
            }
        });
    }

    private JsPromptResult prompt(String service, String json) {
        JsPromptResult result = new JsPromptResult(r -> { });
        new JsSdkWebChromeClient(host).onJsPrompt(webView, PAGE, service, json, result);
        return result;
    }

    @Test
    public void asyncCallRunsActionAndCallsBackThroughBridge() throws Exception {
        JsPromptResult result = prompt("ui",
                "{\"action\":\"toast\",\"args\":{\"text\":\"hi\"},\"key\":\"cb1\",\"apiVersion\":\"1.0.0\"}");

        assertEquals(0, new JSONObject(result.getStringResult()).getInt("ret"));
        assertEquals("hi", lastToast);

        String js = TestHybridHost.awaitEvaluatedJs(webView, null);
        assertTrue(js, js.startsWith("_xmJsBridge.callH5(\"cb1\","));
        JSONObject answer = new JSONObject(js.substring(js.indexOf(',') + 1, js.length() - 1));
        assertEquals(0, answer.getInt("ret"));
        assertEquals("hi", answer.getJSONObject("data").getString("shown"));
    }

    @Test
    public void unknownServiceIsRefused() throws Exception {
        JsPromptResult result = prompt("nosuch", "{\"action\":\"x\",\"args\":{},\"key\":\"cb2\"}");

        JSONObject answer = new JSONObject(result.getStringResult());
        assertEquals(2, answer.getInt("ret"));
    }
}
