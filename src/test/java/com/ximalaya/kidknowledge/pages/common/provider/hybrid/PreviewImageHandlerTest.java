package com.ximalaya.kidknowledge.pages.common.provider.hybrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.pages.common.HybridActivity;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.kidknowledge.imagepicker.preview.ImagePreviewActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A web page's util.previewImage opens the image preview at the tapped picture, which shows it among the others;
 * a call without pictures is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewImageHandlerTest {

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
    public void pagePicturesOpenInThePreviewAtTheTappedOne() throws Exception {
        String page = backend.baseUrl() + "/media/practice.html";
        // As the mine tab opens a scanned link: the system resolves the link to the web screen.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web")).putExtra("url", page);
        assertEquals(HybridActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        HybridActivity activity = Robolectric.buildActivity(HybridActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = ((HybridView) activity.findViewById(R.id.hybrid_view)).getWebView();
        String[] pictures = {backend.baseUrl() + "/media/p1.jpg", backend.baseUrl() + "/media/p2.jpg"};

        String js = call(webView, page, "oxm_common", "config", "{\"appId\":\"h5\",\"apiList\":[\"util.previewImage\"]}", "k1", null);
        js = call(webView, page, "oxm_util", "previewImage", "{\"urls\":[],\"currentUrl\":\"\"}", "k2", js);
        assertEquals(-1, answer(js, "k2").getInt("ret"));

        js = call(webView, page, "oxm_util", "previewImage",
                "{\"urls\":[\"" + pictures[0] + "\",\"" + pictures[1] + "\"],\"currentUrl\":\"" + pictures[1] + "\"}", "k3", js);
        assertEquals(0, answer(js, "k3").getInt("ret"));
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertArrayEquals(pictures, preview.getStringArrayExtra(ImagePreviewActivity.EXTRA_IMAGE_URLS));

        ImagePreviewActivity shown = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = shown.findViewById(com.ximalaya.ting.android.kidknowledge.common.utils.R.id.albumviewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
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
