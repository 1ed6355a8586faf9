/*
 * Handles "previewImage". It copies the "urls" array into a list, finds the position of
 * "currentUrl" in it, opens ImagePickerController's previewer at that position, and then reports
 * success.
 */
package com.ximalaya.kidknowledge.pages.common.provider.hybrid;

import com.ximalaya.kidknowledge.utils.ImagePickerController;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预览图片
 */
public class PreviewImageHandler extends PageCommand {
    @Override
    public void onCommand(HybridPageContainer page, JSONObject commandParam, JsCommand.Callback2 callback, Component component, String clientID) {
        super.onCommand(page, commandParam, callback, component, clientID);

        JSONArray urlsArray = commandParam.optJSONArray("urls");
        String clickUrl = commandParam.optString("currentUrl");
        // A missing or empty urls array answers -1 and opens nothing.
        if (urlsArray == null || urlsArray.length() == 0) {
            callback.deliver(NativeResponse.create(-1L, "params error urls is empty"));
            return;
        }
        // Stays 0 when currentUrl matches no entry. With duplicates the last match wins, e.g. urls
        // [a, b, a] with currentUrl a gives 2.
        int clickIndex = 0;
        List<String> urls = new ArrayList<>(urlsArray.length());
        for (int index = 0; index < urlsArray.length(); index++) {
            String url = urlsArray.optString(index);
            urls.add(url);
            if (url != null && url.equals(clickUrl)) {
                clickIndex = index;
            }
        }
        ImagePickerController.previewImage(page.getActivityContext(), urls, clickIndex);
        // Success is reported as soon as previewImage returns.
        callback.deliver(NativeResponse.successResponse());
    }


    @Override
    public boolean isAvailable() {
        return false;
    }
}
