/*
 * Handles the setItem command. It checks that key and value are both non-empty, encodes the value
 * as UTF-8 bytes on the calling thread, and then stores it on a worker thread through
 * CacheStorage.putItem. Each status code that putItem returns becomes its own response, and on
 * success the key and original string value are echoed back. Argument and encoding failures are
 * answered at once, without touching storage.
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

public class SetItemHandler extends CacheHandlerBase {

    @Override
    public void onCommand(final HybridPageContainer container, JSONObject jsonObject, final JsCommand.Callback2 callback, final Component
            callerComp, String commandName) {
        super.onCommand(container, jsonObject, callback, callerComp, commandName);

        final String key = jsonObject.optString("key");
        // optString turns an absent value into an empty string, which the check below rejects, so
        // an empty string is never stored.
        final String value = jsonObject.optString("value");
        if (TextUtils.isEmpty(key)) {
            callback.deliver(NativeResponse.create(-1, "args is illegal:key is empty"));
            return;
        }
        if (TextUtils.isEmpty(value)) {
            callback.deliver(NativeResponse.create(-1, "args is illegal:value is empty"));
            return;
        }

        final String domain = resolveDomain(callerComp, commandName);
        byte[] valueBytes = null;
        try {
            // The size limits apply to this byte array: 400,000 three-byte characters make
            // 1,200,000 bytes and fail the 1 MiB check.
            valueBytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (valueBytes == null) {
            callback.deliver(NativeResponse.create(-1, "value encoding fail"));
            return;
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final byte[] data = valueBytes;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Blocking database write, kept inside the Runnable so it runs off the caller's
                // thread.
                int result = CacheStorage.getInstance().putItem(domain, key, data);
                if (result == CacheStorage.RESULT_OK) {
                    try {
                        JSONObject resultJson = buildItemJson(key, value);
                        callback.deliver(NativeResponse.successWithData(resultJson));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.deliver(NativeResponse.create(-1, "value JSONException"));
                    }
                } else if (result == CacheStorage.RESULT_TOO_LARGE) {
                    callback.deliver(NativeResponse.create(-1, "value max size is 1M"));
                } else if (result == CacheStorage.RESULT_QUOTA_EXCEEDED) {
                    callback.deliver(NativeResponse.create(-1, "domain max size is 50M"));
                } else {
                    // Covers RESULT_ERROR and any other code putItem might return.
                    callback.deliver(NativeResponse.create(-1, "storage save fail"));
                }
            }
        });
    }
}
