/*
 * Maps a requested algorithm name to a BatchEncryptor. Each supported name wraps a single-string
 * EncryptFunction in a MapEncryptor, which applies it to every value of a map. md5 and sha1 give
 * hex digests, and rsa uses the native public-key encryption service. An unknown name returns
 * null, which EncryptComponent reports as an unsupported type.
 */
package com.ximalaya.kidknowledge.pages.common.provider.hybrid.encrypt;

import android.text.TextUtils;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.util.DigestUtils;

import java.util.Map;

public class EncryptorFactory {

    public interface BatchEncryptor {
        void encryptAll(Map<String, String> map, IDataCallBack<Map<String, String>> callBack);
    }

    public static EncryptorFactory.BatchEncryptor create(String type) {
        if ("md5".equalsIgnoreCase(type)) {
            return new MapEncryptor(new EncryptFunction() {
                @Override
                public String encrypt(String text) {
                    // Null or empty input maps to "" rather than to the digest of an empty string.
                    return !TextUtils.isEmpty(text) ? DigestUtils.md5Hex(text) : "";
                }
            });
        }
        if ("sha1".equalsIgnoreCase(type)) {
            return new MapEncryptor(new EncryptFunction() {
                @Override
                public String encrypt(String text) {
                    return !TextUtils.isEmpty(text) ? DigestUtils.sha1Hex(text) : "";
                }
            });
        }

        /**
         * 公开密钥加密 encryptWithPublicKeyNative
         */
        if ("rsa".equalsIgnoreCase(type)) {
            return new MapEncryptor(new EncryptFunction() {
                @Override
                public String encrypt(String text) {
                    // The application instance is needed to reach the encryption service; empty
                    // text returns "" without calling the service.
                    return !TextUtils.isEmpty(text) ? EncryptUtil.getInstance(MainApplication.getInstance()).encryptWithPublicKeyNative(text) : "";
                }
            });
        }

        return null;
    }

    /**
     * A single-value transform that MapEncryptor applies to each map value; a null or empty return
     * leaves that key mapped to "".
     */
    public interface EncryptFunction {
        String encrypt(String text);
    }
}
