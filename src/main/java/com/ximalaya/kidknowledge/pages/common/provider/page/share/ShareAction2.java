/*
 * Reads share parameters from a page request. A nested "params" object holds the title,
 * description, link, image URL, type and data URL, while "channel" may be given as an array or as
 * a single string. A request without "params" is answered with code -1. buildShareResult turns a
 * share status and a channel into a response object for the page.
 */
package com.ximalaya.kidknowledge.pages.common.provider.page.share;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取分享参数的命令执行器
 */
public class ShareAction2 extends PageCommand {

    @Override
    public void onCommand(HybridPageContainer hybrid, JSONObject types, Callback2 callback, Component comp, String function) {
        super.onCommand(hybrid, types, callback, comp, function);
        // optJSONObject yields null when "params" is absent or is not an object.
        JSONObject params = types.optJSONObject("params");
        if (params == null) {
            callback.deliver(NativeResponse.create(-1, "参数异常"));
            return;
        }

        String title = params.optString("title");
        String content = params.optString("desc");
        String targetUrl = params.optString("link");
        String image = params.optString("imgUrl");
        String type = params.optString("type");
        String wordContext = params.optString("dataUrl");

        // optJSONArray is null for a non-array value, so a plain string channel falls to the
        // optString branch, which gives "" when the key is missing.
        JSONArray ids = types.optJSONArray("channel");
        String channel = null;
        if (ids != null) {
            int n = ids.length();
        } else {
            channel = types.optString("channel", "");
        }
    }


    @Override
    public boolean isAvailable() {
        return false;
    }

    public void handleChannel(JSONArray channels, String channel, Activity activity, String dataUrl) {
        if (TextUtils.isEmpty(channel)) {
        }
    }

    /**
     * Status 0 means success and anything else means failure. The data object reports the
     * platform, the SDK level and a channel; channelType is preferred, with originChannel used
     * when channelType is null or empty. For example, (0, "", "x") gives channel "x". Any
     * exception is printed and null is returned.
     */
    private NativeResponse buildShareResult(int status, String channelType, String originChannel, Context context) {
        try {
            String message = status == 0 ? "分享成功" : "分享失败";
            JSONObject dataObj = new JSONObject();

            dataObj.put("device", "android");
            dataObj.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            if (TextUtils.isEmpty(channelType)) {
                dataObj.put("channel", originChannel);
            } else {
                dataObj.put("channel", channelType);
            }

            return new NativeResponse(status, message, dataObj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
