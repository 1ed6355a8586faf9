/*
 * Handles the "openUrl" command by launching a browsable VIEW intent for the given URL from the
 * page's activity. It reports success, or a -1 error, through the callback.
 */
package com.ximalaya.kidknowledge.pages.common.provider.hybrid;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

public class OpenUrlHandler extends PageCommand {
    @Override
    public void onCommand(HybridPageContainer page, JSONObject commandParam, JsCommand.Callback2 callback, Component component, String clientID) {
        super.onCommand(page, commandParam, callback, component, clientID);

        // optString gives "" for a missing key, so an absent url and an empty url both fail with
        // "params error".
        String url = commandParam.optString("url");
        if (TextUtils.isEmpty(url)) {
            callback.deliver(NativeResponse.create(-1L, "params error"));
            return;
        }

        try {

            Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves the choice of handler to the action, data
            // and BROWSABLE category alone.
            intent.setComponent(null);
            intent.setSelector(null);
            // startActivity throws ActivityNotFoundException when no app handles the URL; the
            // catch turns that into "open browser fail".
            page.getActivityContext().startActivity(intent);

            callback.deliver(NativeResponse.successResponse());
        } catch (Exception e) {
            e.printStackTrace();
            callback.deliver(NativeResponse.create(-1L, "open browser fail"));
        }
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
