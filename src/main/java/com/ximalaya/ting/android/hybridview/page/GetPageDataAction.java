/*
 * Answers the getPageData command by turning the query string of the container's currently loaded
 * URL into a JSON object of decoded parameters. A null or dead container returns at once with no
 * reply. Otherwise the JSON text is delivered as success data, or null when the URL has no query,
 * and only after that does the base command handling run.
 */
package com.ximalaya.ting.android.hybridview.page;

import android.net.Uri;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import java.net.URLDecoder;

import org.json.JSONObject;

public class GetPageDataAction extends PageCommand {
    private static final String TAG = "GetDataAction";

    @Override
    public void onCommand(HybridPageContainer hybridWebView, JSONObject jsonObject, JsCommand.Callback2 callback, Component component, String pageId) {
        if ((hybridWebView == null) || (!hybridWebView.isAlive())) {
            return;
        }

        String nowUrl = hybridWebView.getWebViewLoadedUrl();
        String result = null;
        try {
            Uri uri = Uri.parse(nowUrl);
            if (uri != null) {
                String query = uri.getEncodedQuery();
                if (query != null) {
                    String[] splitPairs = query.split("&");
                    if (splitPairs.length > 0) {
                        JSONObject jsonResult = new JSONObject();
                        for (String splitPair : splitPairs) {
                            // Only pairs with exactly one '=' are kept: 'a=1' gives a:1, while
                            // 'flag' or 'a=b=c' are skipped; a later pair with the same key
                            // overwrites an earlier one.
                            String[] kvs = splitPair.split("=");
                            if (kvs.length == 2) {
                                try {
                                    // Values are percent-decoded as UTF-8, so 'name=a%20b' yields
                                    // 'a b'; keys are stored still encoded.
                                    jsonResult.put(kvs[0], URLDecoder.decode(kvs[1], "UTF-8"));
                                } catch (IllegalArgumentException decodeError) {
                                    // A malformed escape such as '%zz' makes decode throw, so the
                                    // raw encoded value is stored instead.
                                    jsonResult.put(kvs[0], kvs[1]);
                                }
                            }
                        }
                        result = jsonResult.toString();
                    }
                }
            }
            callback.deliver(NativeResponse.successWithData(result));
        } catch (Exception e) {
            Log.e(TAG, "getPageData failed", e);
        }
        super.onCommand(hybridWebView, jsonObject, callback, component, pageId);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
