package com.ximalaya.kidknowledge.pages.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.ting.android.hybridview.HybridView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * bily://common_web opens the backend's page in the web screen; the page configures its api list (the backend's host
 * is trusted) and its storage calls reach the app's storage module: set then get answers the value, an empty value is
 * refused, and a key the page never set reads empty.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridActivityTest {

    private static LocalBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = LocalBackend.start().pointAppHere();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void routeLoadsThePageAndStorageCallsAreAnswered() throws Exception {
        String page = backend.baseUrl() + "/media/course.html";
        // As the mine tab opens a scanned link: the system resolves the link to the web screen.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web")).putExtra("url", page);
        assertEquals(HybridActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        HybridActivity activity = Robolectric.buildActivity(HybridActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = ((HybridView) activity.findViewById(R.id.hybrid_view)).getWebView();
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        String js = call(webView, page, "oxm_common", "config", "{\"appId\":\"h5\",\"apiList\":[\"storage.setItem\",\"storage.getItem\"]}", "k1", null);
        assertEquals(0, answer(js, "k1").getInt("ret"));

        js = call(webView, page, "oxm_storage", "setItem", "{\"key\":\"lesson\",\"value\":\"7\"}", "k2", js);
        assertEquals(0, answer(js, "k2").getInt("ret"));
        js = call(webView, page, "oxm_storage", "getItem", "{\"key\":\"lesson\"}", "k3", js);
        assertEquals("7", answer(js, "k3").getJSONObject("data").getString("value"));

        js = call(webView, page, "oxm_storage", "setItem", "{\"key\":\"lesson\",\"value\":\"\"}", "k4", js);
        assertEquals(-1, answer(js, "k4").getInt("ret"));
        js = call(webView, page, "oxm_storage", "getItem", "{\"key\":\"chapter\"}", "k5", js);
        assertEquals("", answer(js, "k5").getJSONObject("data").getString("value"));
    }

    private static String call(WebView webView, String page, String service, String action, String args, String key,
                               String previous) throws Exception {
        String json = "{\"action\":\"" + action + "\",\"args\":" + args + ",\"key\":\"" + key + "\",\"apiVersion\":\"1.0.0\"}";
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, page, service, json, new JsPromptResult(r -> { })));
        for (int i = 0; i < 300; i++) {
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
        assertTrue(js, js != null && js.startsWith(prefix));
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }
}
