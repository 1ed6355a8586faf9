/*
 * Handles the getItem command. It reads the key from the script's arguments, looks the value up on
 * a worker thread and returns it as a UTF-8 string in a key/value JSON object. An empty key is
 * rejected at once, before any thread is started. A key with no stored value still succeeds, with
 * value set to an empty string rather than an error.
 */
package com.ximalaya.kidknowledge.pages.common.provider.cache;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.util.ThreadUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetItemHandler extends CacheHandlerBase {

    @Override
    public void onCommand(final HybridPageContainer container, JSONObject jsonObject, final JsCommand.Callback2 callback, final Component
            callerComp, String commandName) {
        super.onCommand(container, jsonObject, callback, callerComp, commandName);
        // optString yields an empty string when the key is absent, so absent and empty keys both
        // fail the check below.
        final String key = jsonObject.optString("key");
        if (TextUtils.isEmpty(key)) {
            callback.deliver(NativeResponse.create(-1, "args is illegal:key is empty"));
            return;
        }
        final String domain = resolveDomain(callerComp, commandName);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // null here means either no such item or a read error, and both take the
                // empty-value branch.
                byte[] data = CacheStorage.getInstance().getItem(domain, key);
                try {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("key", key);
                    if (data != null) {
                        // Decodes as UTF-8, matching how SetItemHandler encodes the value before
                        // storing it.
                        resultJson.put("value", new String(data, "UTF-8"));
                    } else {
                        resultJson.put("value", "");
                    }
                    callback.deliver(NativeResponse.successWithData(resultJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.deliver(NativeResponse.create(-1, "get item JSONException"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    callback.deliver(NativeResponse.create(-1, "get item encoding error"));
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
