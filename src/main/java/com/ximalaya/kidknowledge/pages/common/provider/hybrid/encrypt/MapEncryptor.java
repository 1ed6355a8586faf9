/*
 * Applies one EncryptFunction to every value of a string map inside a task handed to
 * ThreadUtils.execute, then reports the new map through IDataCallBack. Keys are kept as they are.
 * Each value becomes its encrypted form, or "" when either the input or the output is empty, so a
 * successful result has the same key set as the input.
 */
package com.ximalaya.kidknowledge.pages.common.provider.hybrid.encrypt;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.util.ThreadUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MapEncryptor implements EncryptorFactory.BatchEncryptor {

    private EncryptorFactory.EncryptFunction encryptFunction;

    public MapEncryptor(EncryptorFactory.EncryptFunction encryptFunction) {
        this.encryptFunction = encryptFunction;
    }

    @Override
    public void encryptAll(final Map<String, String> map, final IDataCallBack<Map<String, String>> callBack) {
        // This check runs on the caller's thread, so the error is reported before any task is
        // scheduled.
        if (encryptFunction == null) {
            callBack.onError(-1, "not find encrypt method");
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike the function check, this one runs inside the task, so its error callback
                // comes from there.
                if (map == null || map.size() == 0) {
                    callBack.onError(-1, "no encrypt data");
                    return;
                }

                // The map is sized to the input because every key gets exactly one entry.
                Map<String, String> resultMap = new HashMap<>(map.size());
                Set<Map.Entry<String, String>> entrySet = map.entrySet();
                for (Iterator<Map.Entry<String, String>> iter = entrySet.iterator(); iter.hasNext(); ) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    String encryptResult = null;
                    // The assignment inside the condition runs only for non-empty values; for
                    // example, {"a":"x","b":""} yields {"a": encrypt("x"), "b": ""}.
                    if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty((encryptResult = encryptFunction.encrypt(value)))) {
                        resultMap.put(key, encryptResult);
                    } else {
                        resultMap.put(key, "");
                    }

                }
                callBack.onSuccess(resultMap);
            }
        });
    }
}
