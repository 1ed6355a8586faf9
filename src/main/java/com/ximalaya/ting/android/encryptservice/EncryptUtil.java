/*
 * Wraps a native library of signing, encryption, decryption and device-information routines behind
 * one process-wide instance. Callers get the instance with getInstance, then call init once so the
 * library is loaded and an application context is stored. Every public wrapper afterwards passes
 * that stored context, not its own context argument, to the native call. Parameter maps are either
 * flattened into parallel key and value arrays or sorted into a joined query string before
 * signing, and some methods write the result back into the caller's map. The instance's only
 * mutable fields are the stored context and a lazily created native handle shared by
 * encryptWithHandle and decryptWithHandle.
 */
package com.ximalaya.ting.android.encryptservice;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmutil.LogUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All native methods below are bound to this class, so calling any wrapper before init has loaded
 * the library fails with UnsatisfiedLinkError, unless the library was already loaded some other
 * way.
 */
public class EncryptUtil {

    /**
     * 播放signature
     */
    public static final int TYPE_PLAY = 0;
    /**
     * 订购signature
     */
    public static final int TYPE_PAY = 1;
    /**
     * 播放signature
     */
    public static final int TYPE_PLAY_ALT = 2;
    /**
     * 录音signature
     */
    public static final int TYPE_RECORD = 3;
    /**
     * 录音signature
     */
    public static final int TYPE_RECORD_ALT = 4;
    /**
     * 送礼物signature
     */
    public static final int TYPE_GIFT = 5;
    /**
     * 活动相关Signature
     */
    public static final int TYPE_ACTIVITY = 6;

    public static boolean enabled = true;
    /**
     * Static, so the library is loaded at most once per process even if init runs many times. It
     * is set only after the load call returns, so a load that throws leaves it false and a later
     * init tries again.
     */
    private static boolean initialized;

    /**
     * -1 means no native context exists yet. encryptWithHandle and decryptWithHandle replace it
     * with the value from initLogistic on first use and then keep reusing that value.
     */
    private long cryptoHandle = -1;
    /**
     * Application-level context handed to every native call. It stays null until init is called
     * with a non-null context, and each later init call overwrites it, even after the library is
     * loaded.
     */
    private Context appContext;

    /**
     * SOURCE retention means this marker does not survive to runtime and cannot be found through
     * reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnlyMarker {
    }

    /**
     * Private, so SingletonHolder.INSTANCE is the only instance.
     */
    private EncryptUtil() {
    }

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class, and JVM class
     * initialization guarantees that creation happens once even when several threads make the
     * first call together.
     */
    private static class SingletonHolder {
        private static final EncryptUtil INSTANCE = new EncryptUtil();
    }

    /**
     * 初始化并加载so库
     *
     * @param context  上下文
     * @param delegate 自定义的so库加载器，为null时使用System.loadLibrary
     */
    public void init(Context context, LibraryLoader delegate) {
        // A null context returns without loading the library or changing appContext.
        if (context == null) {
            return;
        }
        // Non-Application contexts are replaced by their application context, so the singleton
        // holds the application-level context rather than the one passed in.
        if (!(context instanceof Application)) {
            appContext = context.getApplicationContext();
        } else {
            appContext = context;
        }

        // Checked once outside the lock to skip locking after the first load, and again inside it
        // so two threads that both saw false do not load the library twice.
        if (!initialized) {
            synchronized (EncryptUtil.class) {
                if (initialized) {
                    return;
                }
                //调用自定义的加载库类
                if (delegate != null) {
                    // The custom loader receives the application context and the bare library name
                    // and is responsible for the load itself.
                    delegate.loadLibrary(appContext, "encrypt");
                } else {
                    System.loadLibrary("encrypt");
                }
                initialized = true;
            }
        }
    }

    /**
     * Same as init with a null loader, so System.loadLibrary is used.
     */
    public void init(Context context) {
        init(context, null);
    }

    /**
     * The context argument is ignored. This only returns the shared instance and does not call
     * init, so callers still need init before any native wrapper works.
     */
    public static synchronized EncryptUtil getInstance(Context context) {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Declared to throw Exception. The wrappers that catch it turn a failure into null or an empty
     * array, while encryptWithPublicKey2 and decryptWithPublicKey3 pass it on to their callers.
     */
    private native String encryptByPublicKey(Context context, String pBufferStr) throws Exception;

    private native byte[] decryptByPublicKey(Context context, byte[] data) throws Exception;

    private native String decryptRc4ByPublicKey(Context context, String pEncryptToken) throws Exception;

    private native byte[] decryptByPublicKey2(Context context, byte[] data) throws Exception;

    private native byte[] decryptByPublicKey2Weike(Context context, byte[] data) throws Exception;

    private native String decryptRc4ByPublicKeyWeike(Context context, String data) throws Exception;

    /**
     * 播放signature算法生成
     */
    private native String getPlaySignatureNative(Context context, String[] keys, String[] values, int length);

    /**
     * 直播 生成
     */
    private native String getChatRoomLoginSignatureNativeNative(Context context, String content);


    /**
     * 获取VIP观看时间的sign
     */
    private native String getVipRecordTimeSigatureNative(Context context, String content);

    /**
     * 返回app包名和签名信息
     */
    private native String getPInfoNative(Context context);

    private native String getDInfoNative(Context context);

    private native String getAbiNameNative(Context context);

    /**
     * 返回已安装的应用包信息
     */
    private native List<PackageInfo> getPListNative(Context context, int flag);

    private native String getXIDNative(Context context);

    /**
     * keys and values are parallel arrays; length is the number of filled leading slots, which can
     * be smaller than the array length.
     */
    private native String getReadSignatureNative(Context context, String[] keys, String[] values, int length);

    private native String encryptByPublicKey2Native(Context context, String plain) throws Exception;

    private native String decryptByPublicKey3Native(Context context, String data) throws Exception;

    /**
     * 设备检测
     *
     * @return TracerPid值 0 没有调试 否则有调试
     */
    private native int getTracerPidNative(Context context);

    /**
     * 使用对称加密算法加密
     *
     * @param content 加密内容
     * @return 加密后的内容
     */
    private native String encryptByRc6NativeNative(Context context, String content);


    /**
     * 使用RSA公钥加密
     *
     * @param content 待加密内容
     * @return 加密后的内容
     */
    private native String encryptByPublicKeyNativeNative(Context context, String content);


    private native String encryptByPublicKeyNativeNative2(Context context, String content);


    /**
     * 使用RSA私钥解密
     *
     * @param content 内容
     * @return 解密后的内容
     */
    private native String decryptByPrivateKeyNativeNative(Context context, String content);

    /**
     * 使用RSA公钥解密
     *
     * @param content 内容
     * @return 解密后的内容
     */
    private native String decryptByPublicKeyNativeNative(Context context, String content);

    private native byte[] decryptArrayByPublicKeyNativeNative(Context context, byte[] content);

    /**
     * 录音signature算法生成
     */
    private native String getRecordSignatureNative(Context context, String[] keys, String[] values, int length);

    private native String getPaySignatureNative(Context context, String[] keys, String[] values, int length);

    /**
     * cryptoHandle is the value returned by initLogistic, and the wrappers pass the full array
     * length as len.
     */
    private native byte[] encryptData(Context context, long cryptoHandle, byte[] plain, int len);

    private native byte[] decryptData(Context context, long cryptoHandle, byte[] secret, int len);

    private native long initLogistic(Context context);

    private native void destroyEncryptCtx(Context context, long cryptoHandle);

    private native String getGiftSignatureNative(Context context, String[] keys, String[] values, int length);

    private native String getActivitySignatureNative(Context context, String[] keys, String[] values, int length);

    /**
     * Receives the caller's map itself rather than flattened arrays.
     */
    private native String getJsSdkSignatureNative(Context context, Map<String, String> params);

    private native String getSNative(Context context, String content);

    private native String getPrivacyStrNative(Context context, String content);

    private native String rsaEncryptByPublicKeyNative(Context context, String content, String pBufferStr);

    private native String md5Native(Context context, String content);

    /**
     * 私钥加密
     */
    private native byte[] dsaEncryptByPrivateKeyNative(Context context, byte[] data, byte[] pBufferStr);

    /**
     * DES加密
     */
    private native byte[] desEncryptNative(Context context, byte[] data, byte[] key);

    /**
     * DES加密带偏移量
     */
    private native byte[] desEncryptHasOffsetNative(Context context, byte[] data, byte[] key, byte[] iv);

    private native byte[] desDecryptForReadXhtmlNative(Context context, byte[] data, byte[] key);

    /**
     * AES解密
     */
    private native byte[] aesDecryptNative(Context context, byte[] data, byte[] key);

    /**
     * DESede加密
     */
    private native byte[] desedeEncryptNative(Context context, byte[] data, byte[] key);


    /**
     * 使用RSA公钥加密 *
     */
    public String encryptWithPublicKey(Context context, String data) {
        // The context argument is ignored here, as in every wrapper, and appContext from init is
        // used instead. An exception from the native call is printed and turned into a null
        // return.
        try {
            return encryptByPublicKey(appContext, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用RSA公钥解密
     */
    public byte[] decryptWithPublicKey(Context context, byte[] data) {
        // Starts as an empty array, so a native exception yields a zero-length result instead of
        // null.
        byte[] result = new byte[0];
        try {
            result = decryptByPublicKey(appContext, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 播放signature算法生成
     */
    public String signPlayParams(Context context, Map<String, String> params) {
        // Goes through signParams, which also stores the result under the key signature in params.
        return signParams(appContext, params, TYPE_PLAY);
    }

    /**
     * 活动相关signature算法生成
     */
    public String signActivityParams(Context context, Map<String, String> params) {
        return signParams(appContext, params, TYPE_ACTIVITY);
    }

    /**
     * 订购signature算法
     */
    public String signPayParams(Context context, Map<String, String> params) {
        return signParams(appContext, params, TYPE_PAY);
    }

    /**
     * 直播
     */
    public String getChatRoomLoginSignature(String params) {
        // The string goes unchanged to native code, with no map handling or write-back, unlike the
        // sign*Params methods.
        return getChatRoomLoginSignatureNativeNative(appContext, params);
    }


    /**
     * 获取Vip观看时间的sign
     */
    public String getVipRecordTimeSignature(String params) {
        return getVipRecordTimeSigatureNative(appContext, params);
    }


    /**
     * 播放signature算法生成
     */
    public String signPlayParamsV2(Context context, Map<String, String> params) {
        // TYPE_PLAY_ALT reaches the same native routine as TYPE_PLAY in signParams, so both give
        // the same result for the same map.
        return signParams(appContext, params, TYPE_PLAY_ALT);
    }

    /**
     * 送礼物signature算法生成
     */
    public String signGiftParams(Context context, Map<String, String> params) {

        return signParams(appContext, params, TYPE_GIFT);
    }


    /**
     * 录音signature算法生成
     *
     * @param params 待生成signature的参数集合
     */
    public String signRecordParams(Context context, Map<String, String> params) {
        return signParams(appContext, params, TYPE_RECORD);
    }

    public String signRecordParamsAlt(Context context, Map<String, String> params) {
        // TYPE_RECORD_ALT shares the native routine of TYPE_RECORD in signParams.
        return signParams(appContext, params, TYPE_RECORD_ALT);
    }

    /**
     * 对于H5的jsSDk请求 的参数用于生成signature
     */
    public void signJsSdk(Context context, Map<String, String> params) {
        // A null map is skipped silently. The whole map goes to native code, so any sig entry
        // already present is part of the input before it is overwritten.
        if (params == null) {
            return;
        }
        params.put("sig", getJsSdkSignatureNative(appContext, params));
    }

    /**
     * 生成排序后参数的签名并放入params
     */
    public void putSignature(Context context, Map<String, String> params) {
        if (params == null) {
            return;
        }
        // For an empty map buildSignature returns an empty string, which is stored as the
        // signature. Any signature entry already present is included in the sorted string before
        // being replaced.
        params.put("signature", buildSignature(appContext, params));
    }

    public String getPInfo(Context context) {
        return getPInfoNative(appContext);
    }

    /**
     * 返回已安装的应用包信息
     */
    public List<PackageInfo> getPackageInfoList(Context context, int flag) {
        // The flag is passed to the native call unchanged.
        return getPListNative(appContext, flag);
    }

    public String getXid(Context context) {
        return getXIDNative(appContext);
    }

    public String getDInfo(Context context) {
        return getDInfoNative(appContext);
    }


    /**
     * 生成请求参数的signature
     */
    private String signParams(Context context, Map<String, String> params, int type) {
        // The loop reads this copy while the final put goes to the caller's map. A null params
        // throws NullPointerException here.
        Map<String, String> params2Sign = new HashMap<>(params);

        int size = params2Sign.size();

        // The arrays are sized for every entry, but only pairs with a non-empty key and value are
        // stored, packed at the front, and index ends as their count. For {a=1, b=, c=3}, size is
        // 3, index is 2 and the last slot of each array stays null. The pair order follows HashMap
        // iteration and is not sorted here.
        String[] keys = new String[size];
        String[] values = new String[size];
        int index = 0;
        for (Map.Entry<String, String> entry : params2Sign.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                keys[index] = key;
                values[index] = value;

                index++;
            }
        }

        String signature = null;

        // Native code gets index rather than size, so the trailing null slots are outside the
        // stated length. A type value outside the constants leaves signature null.
        switch (type) {
            case TYPE_PLAY:
            case TYPE_PLAY_ALT:
                signature = getPlaySignatureNative(appContext, keys, values, index);
                break;
            case TYPE_PAY:
                signature = getPaySignatureNative(appContext, keys, values, index);
                break;
            case TYPE_RECORD:
            case TYPE_RECORD_ALT:
                signature = getRecordSignatureNative(appContext, keys, values, index);
                break;
            case TYPE_GIFT:
                signature = getGiftSignatureNative(appContext, keys, values, index);
                break;
            case TYPE_ACTIVITY:
                signature = getActivitySignatureNative(appContext, keys, values, index);
            default:
                break;
        }
        // Writes into the caller's map, not the copy, so a later call on the same map signs this
        // signature entry along with the other pairs. A null signature is put as well.
        params.put("signature", signature);
        return signature;
    }

    /**
     * 按key排序拼接参数后生成签名
     */
    public String buildSignature(Context context, Map<String, String> params) {
        // An empty map returns an empty string without calling native code; a null map throws
        // here.
        if (params.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Arrays.asList wraps the array, so sorting keyList puts the keys in natural String order,
        // independent of the map's own iteration order.
        String[] keys = new String[params.size()];
        params.keySet().toArray(keys);
        List<String> keyList = Arrays.asList(keys);
        Collections.sort(keyList);
        int len = keyList.size();
        for (int i = 0; i < len; i++) {
            String key = keyList.get(i);
            String value = params.get(key);
            // Pairs with an empty key or value are skipped, and an ampersand goes only between
            // written pairs. For {b=2, a=1, c=}, paramsStr is a=1&b=2.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }
            stringBuilder.append(key).append("=").append(value);
        }
        String paramsStr = stringBuilder.toString();
        LogUtil.log("MainActivityLog", "paramsStr:" + paramsStr);
        // Native code signs the joined string; this method does not modify the map.
        return getSNative(appContext, paramsStr);
    }

    public String getReadSignature(Context context, Map<String, String> params) {
        // A null or empty map returns an empty string. Unlike signParams, this walks the caller's
        // map directly and writes nothing back.
        if (params == null || params.isEmpty()) {
            return "";
        }
        int size = params.size();
        String[] keys = new String[size];
        String[] values = new String[size];
        int index = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                keys[index] = key;
                values[index] = value;

                index++;
            }
        }

        // index, not size, tells native code how many leading slots hold pairs.
        return getReadSignatureNative(appContext, keys, values, index);
    }

    /**
     * 使用Native的RSA加密算法
     */
    public String encryptWithPublicKey2(Context context, String plain) throws Exception {
        // There is no try/catch, so a native exception reaches the caller.
        return encryptByPublicKey2Native(appContext, plain);
    }


    /**
     * 使用Native的RSA解密算法
     */
    public byte[] decryptWithPublicKey2(Context context, byte[] secret) {
        byte[] result = new byte[0];
        try {
            result = decryptByPublicKey2(appContext, secret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 使用Native的RSA解密rc4 token
     */
    public String decryptRc4WithPublicKey(Context context, String secret) {
        // Stays null when native code throws.
        String result = null;
        try {
            result = decryptRc4ByPublicKey(appContext, secret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * weike use
     * 使用Native的RSA解密算法
     */
    public byte[] decryptWithPublicKey2Weike(Context context, byte[] secret) {
        byte[] result = new byte[0];
        try {
            result = decryptByPublicKey2Weike(appContext, secret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * weike use
     * 使用Native的RSA解密rc4 token
     */
    public String decryptRc4WithPublicKeyWeike(Context context, String secret) {
        String result = null;
        try {
            result = decryptRc4ByPublicKeyWeike(appContext, secret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 使用native上下文加密，首次调用时初始化上下文
     *
     * @return 加密后的数据
     */
    public synchronized byte[] encryptWithHandle(Context context, byte[] plainText) {
        // Synchronized on the instance, so two first calls cannot both create a native context and
        // encryption and decryption never use the handle at the same moment. The -1 check runs
        // initLogistic only once.
        if (cryptoHandle == -1) {
            cryptoHandle = initLogistic(appContext);
        }
        // plainText.length is read here, so a null array throws NullPointerException before native
        // code is reached.
        return encryptData(appContext, cryptoHandle, plainText, plainText.length);
    }

    /**
     * 使用native上下文解密，首次调用时初始化上下文
     *
     * @return 解密后的数据
     */
    public synchronized byte[] decryptWithHandle(Context context, byte[] secret) {
        if (cryptoHandle == -1) {
            cryptoHandle = initLogistic(appContext);
        }
        // Shares the handle with encryptWithHandle, so whichever of the two runs first creates it.
        return decryptData(appContext, cryptoHandle, secret, secret.length);
    }

    public String decryptWithPublicKey3(Context context, String data) throws Exception {
        // Native exceptions propagate, as in encryptWithPublicKey2.
        return decryptByPublicKey3Native(appContext, data);
    }

    /**
     * 使用RSA公钥加密
     *
     * @param plainText 待加密内容
     * @return 加密后的内容
     */
    public String encryptWithPublicKeyNative(String plainText) {
        // The native method declares no checked exception, so its result is returned without a
        // catch.
        return encryptByPublicKeyNativeNative(appContext, plainText);
    }

    /**
     * 使用RSA公钥加密
     *
     * @param plainText 待加密内容
     * @return 加密后的内容
     */
    public String encryptWithPublicKeyNative2(String plainText) {
        return encryptByPublicKeyNativeNative2(appContext, plainText);
    }


    /**
     * 使用RSA私钥解密
     *
     * @param plainText 内容
     * @return 解密后的内容
     */
    public String decryptWithPrivateKeyNative(String plainText) {
        return decryptByPrivateKeyNativeNative(appContext, plainText);
    }

    /**
     * 使用RSA公钥解密
     *
     * @param plainText 内容
     * @return 解密后的内容
     */
    public String decryptWithPublicKeyNative(String plainText) {
        return decryptByPublicKeyNativeNative(appContext, plainText);
    }

    /**
     * 使用RSA公钥解密
     *
     * @param plain 内容
     */
    public byte[] decryptArrayWithPublicKeyNative(Context context, byte[] plain) {
        return decryptArrayByPublicKeyNativeNative(appContext, plain);
    }

    /**
     * 设备检测
     *
     * @return TracerPid值 0 没有调试 否则有调试
     */
    public int getTracerPid() {
        return getTracerPidNative(appContext);
    }


    /**
     * 使用对称加密算法加密
     *
     * @param content 加密内容
     * @return 加密后的内容
     */
    public String encryptWithRc6(String content) {
        return encryptByRc6NativeNative(appContext, content);
    }


    public String getPrivacyStr(Context context, String str) {
        return getPrivacyStrNative(appContext, str);
    }


    /**
     * 使用RSA公钥加密
     *
     * @param pBufferStr 公钥字符串
     * @param content    待加密内容
     */
    public String rsaEncryptByPublicKey(String content, String pBufferStr) {
        // Unlike encryptWithPublicKey, the key string comes from the caller and is passed after
        // the content.
        return rsaEncryptByPublicKeyNative(appContext, content, pBufferStr);
    }

    /**
     * 私钥加密
     */
    public byte[] dsaEncryptByPrivateKey(byte[] data, byte[] pBuffer) {
        return dsaEncryptByPrivateKeyNative(appContext, data, pBuffer);
    }

    /**
     * DES加密
     *
     * @param data 加密内容
     * @param key  加密key
     */
    public byte[] desEncrypt(byte[] data, byte[] key) {
        return desEncryptNative(appContext, data, key);
    }

    /**
     * DES加密带偏移量
     *
     * @param data   加密内容
     * @param key    加密key
     * @param offset 偏移量
     */
    public byte[] desEncryptHasOffset(byte[] data, byte[] key, byte[] offset) {
        // The offset argument is passed as the iv parameter of the native call.
        return desEncryptHasOffsetNative(appContext, data, key, offset);
    }

    /**
     * readXhtml 使用的DES解密
     *
     * @param data 解密内容
     * @param key  解密key
     */
    public byte[] desDecryptForReadXhtml(byte[] data, byte[] key) {
        return desDecryptForReadXhtmlNative(appContext, data, key);
    }

    /**
     * AES解密
     *
     * @param data 解密内容
     * @param key  解密key
     */
    public byte[] aesDecrypt(byte[] data, byte[] key) {
        return aesDecryptNative(appContext, data, key);
    }

    /**
     * DESede加密
     *
     * @param data 加密内容
     * @param key  加密key
     */
    public byte[] desedeEncrypt(byte[] data, byte[] key) {
        return desedeEncryptNative(appContext, data, key);
    }

    /**
     * 获取abi名称
     */
    public String getAbiName() {
        return getAbiNameNative(appContext);
    }

    public String md5(String str) {
        // Null or empty input returns null without calling native code, rather than a digest of an
        // empty string.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return md5Native(appContext, str);
    }
}
