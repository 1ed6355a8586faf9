/*
 * Builds a minimal hybrid host by hand instead of going through the app's route. It sets up the
 * share SDK, makes a package with WeChat's name appear installed, and registers a util module that
 * holds only the share command. It then loads a page into a HybridView that is attached to a
 * headless host fragment. Calls enter as a page's prompt would, through the WebView's chrome
 * client. First comes config, whose api list allows util.share, and then share. The result is read
 * from the intent started toward WeChat's package and from its extras.
 */
package com.ximalaya.kidknowledge.pages.common.provider.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.solrovan.share.SdkInitializer;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.ting.android.hybridview.HybridAPI;
import com.ximalaya.ting.android.hybridview.HybridConfig;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.TestHybridHost;
import com.ximalaya.ting.android.hybridview.plugin.AuthorizedJsService;
import com.ximalaya.ting.android.hybridview.plugin.ModuleRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page's util.share of a web link to WeChat is sent to WeChat as the SDK's share request. */
@RunWith(RobolectricTestRunner.class)
public class ShareHandlerTest {

    /**
     * A loopback address, which the TrustLocalHost given to HybridConfig is meant to accept. The
     * link shared below is this same address.
     */
    private static final String PAGE = "http://127.0.0.1/h5/course.html?id=7";

    @Test
    public void webLinkGoesToWeChat() throws Exception {
        SdkInitializer.INSTANCE.init(RuntimeEnvironment.getApplication(), "test");
        // A bare PackageInfo with WeChat's package name is enough for a package-manager lookup of
        // that package to find it installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        HybridAPI.init(RuntimeEnvironment.getApplication(), null);
        HybridConfig.getInstance().init(RuntimeEnvironment.getApplication(), ModuleRegistrar.class, new TestHybridHost.TrustLocalHost());
        // An empty anonymous subclass is enough: the name oxm_util is the service name that
        // prompts use, and "util" is the module prefix that the config api list names.
        AuthorizedJsService util = new AuthorizedJsService() { };
        util.setName("oxm_util");
        util.addCommand("share", new ShareHandler());
        ModuleRegistrar.register("util", util);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestHybridHost.HostFragment host = new TestHybridHost.HostFragment();
        // commitNow attaches the fragment at once, so it is already in place when
        // hybridView.attach receives it as the host.
        activity.getSupportFragmentManager().beginTransaction().add(host, "page").commitNow();
        HybridView hybridView = new HybridView(activity);
        activity.setContentView(hybridView);
        hybridView.attach(host, host);
        hybridView.loadUrl(PAGE, null);
        WebView webView = hybridView.getWebView();

        prompt(webView, "oxm_common", "{\"action\":\"config\",\"args\":{\"appId\":\"app1\",\"apiList\":[\"util.share\"]},\"key\":\"k1\",\"apiVersion\":\"1.0.0\"}");
        // The test waits until the k1 answer has been evaluated before sending share, so the api
        // list is in place when the share call is checked.
        Screens.waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("_xmJsBridge.callH5(\"k1\","));
        prompt(webView, "oxm_util", "{\"action\":\"share\",\"args\":{\"type\":\"web\",\"link\":\"http://127.0.0.1/h5/course.html?id=7\",\"title\":\"沟通课\",\"desc\":\"第一讲\",\"imgUrl\":\"http://127.0.0.1/media/c7.png\",\"channel\":[\"weixin\"]},\"key\":\"k2\",\"apiVersion\":\"1.0.0\"}");

        Intent sent = Screens.nextStarted();
        assertNotNull(sent);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("http://127.0.0.1/h5/course.html?id=7", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("沟通课", sent.getStringExtra("_wxobject_title"));
        assertEquals("第一讲", sent.getStringExtra("_wxobject_description"));
        // The "weixin" channel is expected to map to scene 0 in the SDK's send request.
        assertEquals(0, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    /**
     * The prompt's answer is not read here; the test only checks that the chrome client handled
     * it. The outcome is judged by the intent that gets started.
     */
    private static void prompt(WebView webView, String service, String json) throws Exception {
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, PAGE, service, json, result));
    }
}
