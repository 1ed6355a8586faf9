/*
 * Answers the sign command with a digest of the caller's data. It reads a type and a data string
 * from the JSON arguments, hashes the data through DigestUtils when the type is MD5, and delivers
 * the result as a success response. Missing fields and unsupported types both give an empty string
 * instead of an error response.
 */
package com.ximalaya.ting.android.hybridview.crypto;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;
import com.ximalaya.ting.android.hybridview.util.DigestUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignAction extends PageCommand {

    public static final String MD5_TYPE = "MD5";
    public static final String SHA_TYPE = "SHA";

    @Override
    public void onCommand(HybridPageContainer hybridWebView, JSONObject jsonObject, JsCommand.Callback2 callback, Component component, String pageId) {
        super.onCommand(hybridWebView, jsonObject, callback, component, pageId);
        computeDigest(jsonObject, callback);
    }

    void computeDigest(final JSONObject jsonObject, final JsCommand.Callback2 callback) {
        String type = null;
        String data = null;
        try {
            // Upper-casing makes the type match without regard to case, so md5 and Md5 both reach
            // the MD5 branch.
            type = jsonObject.getString("type").toUpperCase();
            data = jsonObject.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing type or data field still reports success, with empty data.
            callback.deliver(NativeResponse.successWithData(""));
            return;
        }

        String result = "";

        // only MD5 produces a digest; any other type yields an empty result
        switch (type) {
            case MD5_TYPE:
                result = hashData(data);
        }

        callback.deliver(NativeResponse.successWithData(result));
    }

    private String hashData(String data) {
        return DigestUtils.digest(data);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
