/*
 * Handles a page request to hash or encrypt a flat set of named strings in one call. onCommand
 * checks "type" and the "data" object, then copies every data entry into a string map. It asks
 * EncryptorFactory for the matching BatchEncryptor and hands the map to it. The encryptor reports
 * back through IDataCallBack, and the success branch rebuilds a JSON object for the page with the
 * same keys and the encrypted values. Every early exit delivers code -1 with a reason.
 */
package com.ximalaya.kidknowledge.pages.common.provider.hybrid.encrypt;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptComponent extends PageCommand {
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void onCommand(HybridPageContainer container, JSONObject jsonObject, final JsCommand.Callback2 callback, Component component, String s) {
        super.onCommand(container, jsonObject, callback, component, s);
        String type = jsonObject.optString("type");
        JSONObject map = jsonObject.optJSONObject("data");
        // A non-empty type and a JSON object under "data" are both required; a string or an array
        // under "data" makes optJSONObject return null.
        if (TextUtils.isEmpty(type) || map == null) {
            callback.deliver(NativeResponse.create(-1, "params error"));
            return;
        }
        Iterator<String> keys = map.keys();
        // An empty data object is rejected here, so this path never hands an encryptor an empty
        // map.
        if (keys == null || !keys.hasNext()) {
            callback.deliver(NativeResponse.create(-1, "no encrypt data"));
            return;
        }

        Map<String, String> mapList = new HashMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns non-string values into text, for example 42 into "42" and a nested
            // object into its JSON text, so every value is encrypted as a string.
            mapList.put(key, map.optString(key));
        }

        // Type matching is case-insensitive, and an unknown type yields null.
        EncryptorFactory.BatchEncryptor encryptor = EncryptorFactory.create(type);
        if (encryptor == null) {
            callback.deliver(NativeResponse.create(-1, "only support type: md5, sha1,rsa"));
            return;
        }
        encryptor.encryptAll(mapList, new IDataCallBack() {
            @Override
            public void onSuccess(Object o) {
                // The cast relies on the encryptor passing a Map<String, String>, which
                // MapEncryptor does.
                handleResult((Map<String, String>) o);
            }

            @Override
            public void onError(int i, String s) {
                // Encryptor errors reach the page with their code and message unchanged.
                callback.deliver(NativeResponse.create(i, s));
            }

            // MapEncryptor calls these callbacks from the task it submits to ThreadUtils.execute,
            // so delivery happens on that task's thread.
            void handleResult(Map<String, String> map) {
                if (map != null) {
                    JSONObject jsonObject = new JSONObject();
                    Set<Map.Entry<String, String>> set = map.entrySet();
                    for (Iterator<Map.Entry<String, String>> iterator = set.iterator(); iterator.hasNext(); ) {
                        Map.Entry<String, String> entry = iterator.next();
                        try {
                            // A key that fails to go in is logged and left out, while the other
                            // keys are still returned.
                            jsonObject.put(entry.getKey(), entry.getValue());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    callback.deliver(NativeResponse.successWithData(jsonObject));
                } else {
                    callback.deliver(NativeResponse.failResponse());
                }
            }
        });
    }
}
