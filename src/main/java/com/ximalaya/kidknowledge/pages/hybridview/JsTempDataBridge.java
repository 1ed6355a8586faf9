/*
 * Gives page JavaScript a saveTempData call, which turns a URL-encoded JSON string into a
 * "util.saveTempData" command carrying the given key. The command is dispatched through
 * JsSdkBridge against the container's last loaded URL. Parsing happens on the calling thread, and
 * the dispatch is posted to the activity's UI thread.
 */
package com.ximalaya.kidknowledge.pages.hybridview;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.JsSdkBridge;
import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;

import java.net.URLDecoder;

import org.json.JSONObject;

public class JsTempDataBridge {
    private HybridPageContainer host;

    public JsTempDataBridge(HybridPageContainer host) {
        this.host = host;
    }

    @JavascriptInterface
    public void saveTempData(String params, String key){
        if (host== null) return;
        JSONObject result = new JSONObject();
            JSONObject jsonParams = null;
            try {
                // params must be a URL-encoded UTF-8 JSON object; for example, "%7B%22a%22%3A1%7D"
                // becomes {"a":1}. If decoding or parsing fails, the input is logged and the
                // method returns without dispatching.
                jsonParams = new JSONObject(URLDecoder.decode(params, "utf-8"));
                result.put("args", jsonParams);
                result.put("key", key);
            } catch (Exception e) {
                Log.w(HybridView.TAG, "read args fail, params: " + params, e);
                return;
            }
            // Captured before posting, so the command targets the URL that was current when
            // JavaScript made the call.
            String finalCallbackUrl = host.getWebViewLastLoadUrl();
            if ((host.getComp() != null) && (finalCallbackUrl != null) && finalCallbackUrl.startsWith("file://")) {
            }

            // Without an activity there is no UI thread to post to, so the call is dropped
            // silently.
            if (host.getActivityContext() != null) {
                final JSONObject finalJsonParams = jsonParams;
                host.getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JsCmdArgs cmdArgs = new JsCmdArgs("util", "saveTempData", key, finalJsonParams);
                            try {
                                // Exceptions from the dispatch are only printed and never reach
                                // the page.
                                JsSdkBridge.getInstance().dispatchCall(host, finalCallbackUrl, cmdArgs);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            }
    }

}
