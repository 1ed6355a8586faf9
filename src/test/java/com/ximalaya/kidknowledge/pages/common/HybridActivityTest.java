package com.ximalaya.kidknowledge.pages.common;

import static com.ximalaya.ting.android.hybridview.TestHybridHost.answer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.TestHybridHost;
import com.ximalaya.ting.android.hybridview.view.DefaultPageTipView;
import com.ximalaya.ting.android.kidknowledge.imagepicker.preview.ImagePreviewActivity;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * bily://common_web opens the backend's page in the web screen; the page configures its api list (the backend's host
 * is trusted) and its storage calls reach the app's storage module: set then get answers the value, an empty value is
 * refused, and a key the page never set reads empty; a toast and a title are shown and answered, and a module the
 * bridge lacks is refused; nav.close closes the page; its util.previewImage opens the image preview at the tapped
 * picture, which shows it among the others (a call without pictures is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class HybridActivityTest {

    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    /** Opens the page as the mine tab opens a scanned link: the system resolves the link to the web screen. */
    private static WebView open(String page) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web")).putExtra("url", page);
        assertEquals(HybridActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        HybridActivity activity = Robolectric.buildActivity(HybridActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ((HybridView) activity.findViewById(R.id.hybrid_view)).getWebView();
    }

    @Test
    public void routeLoadsThePageAndStorageCallsAreAnswered() throws Exception {
        String page = backend.get().baseUrl() + "/media/course.html";
        WebView webView = open(page);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        String js = call(webView, page, "oxm_common", "config", "{\"appId\":\"h5\",\"apiList\":[\"storage.setItem\",\"storage.getItem\",\"nav.setTitle\",\"nav.close\",\"ui.toast\"]}", "k1", null);
        assertEquals(0, answer(js, "k1").getInt("ret"));

        js = call(webView, page, "oxm_storage", "setItem", "{\"key\":\"lesson\",\"value\":\"7\"}", "k2", js);
        assertEquals(0, answer(js, "k2").getInt("ret"));
        js = call(webView, page, "oxm_storage", "getItem", "{\"key\":\"lesson\"}", "k3", js);
        assertEquals("7", answer(js, "k3").getJSONObject("data").getString("value"));

        js = call(webView, page, "oxm_storage", "setItem", "{\"key\":\"lesson\",\"value\":\"\"}", "k4", js);
        assertEquals(-1, answer(js, "k4").getInt("ret"));
        js = call(webView, page, "oxm_storage", "getItem", "{\"key\":\"chapter\"}", "k5", js);
        assertEquals("", answer(js, "k5").getJSONObject("data").getString("value"));

        // The ui and nav modules answer at once; a module the bridge does not have is refused.
        assertEquals(0, prompt(webView, page, "oxm_ui", "toast", "{\"text\":\"已保存\"}", "k6").getInt("ret"));
        assertEquals("已保存", Screens.lastToast());
        assertEquals(0, prompt(webView, page, "oxm_nav", "setTitle", "{\"title\":\"课程详情\"}", "k7").getInt("ret"));
        assertTrue(Screens.texts(webView.getRootView()).contains("课程详情"));
        assertEquals(2, prompt(webView, page, "oxm_nosuch", "x", "{}", "k8").getInt("ret"));
        // nav.close closes the page's screen.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, page, "oxm_nav",
                "{\"action\":\"close\",\"args\":{},\"key\":\"k9\",\"apiVersion\":\"1.0.0\"}", new JsPromptResult(r -> { })));
        Screens.waitFor(() -> ((android.app.Activity) webView.getContext()).isFinishing());
        assertTrue(((android.app.Activity) webView.getContext()).isFinishing());
    }

    /** At a page's finish the web screen lays its loading tip over the page; the page's own calls, once loaded, drop it. */
    @Test
    public void aServedPageDropsTheLoadingTipOnceLoaded() throws Exception {
        String page = backend.get().baseUrl() + "/h5/index.html";
        WebView webView = open(page);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        ViewGroup hybrid = webView.getRootView().findViewById(R.id.hybrid_view);
        View tip = hybrid.getChildAt(hybrid.getChildCount() - 1);
        assertTrue(tip instanceof DefaultPageTipView && tip.getVisibility() == View.VISIBLE);

        String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher call = Pattern.compile("prompt\\('([^']*)', '([^']*)'\\)").matcher(html);
        while (call.find()) {
            assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, page, call.group(1), call.group(2), new JsPromptResult(r -> { })));
        }
        Screens.waitFor(() -> tip.getVisibility() == View.GONE);
        assertEquals(View.GONE, tip.getVisibility());
    }

    /** An offline component's link loads the page of the package the backend lists; one it does not list falls back. */
    @Test
    public void componentLinksLoadTheListedPackageOrTheDegradePage() throws Exception {
        String degrade = backend.get().baseUrl() + "/h5/manual";
        WebView webView = open("iting://component.xm?compId=intro&compPage=index&degradeUrl=" + Uri.encode(degrade));
        assertTrue(Screens.waitFor(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("file://")));
        String page = Uri.parse(shadowOf(webView).getLastLoadedUrl()).getPath();
        assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(page).toPath()), "UTF-8").contains("门课程"));

        WebView other = open("iting://component.xm?compId=nosuch&compPage=index&degradeUrl=" + Uri.encode(degrade));
        assertTrue(Screens.waitFor(() -> degrade.equals(shadowOf(other).getLastLoadedUrl())));
    }

    private static JSONObject prompt(WebView webView, String page, String service, String action, String args, String key)
            throws Exception {
        String json = "{\"action\":\"" + action + "\",\"args\":" + args + ",\"key\":\"" + key + "\",\"apiVersion\":\"1.0.0\"}";
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, page, service, json, result));
        Screens.waitFor(() -> result.getStringResult() != null);
        return new JSONObject(result.getStringResult());
    }

    @Test
    public void pagePicturesOpenInThePreviewAtTheTappedOne() throws Exception {
        String page = backend.get().baseUrl() + "/media/practice.html";
        WebView webView = open(page);
        String[] pictures = {backend.get().baseUrl() + "/media/p1.jpg", backend.get().baseUrl() + "/media/p2.jpg"};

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
        return TestHybridHost.awaitEvaluatedJs(webView, previous);
    }
}
