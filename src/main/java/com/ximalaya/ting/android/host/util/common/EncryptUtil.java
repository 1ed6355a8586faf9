/*
 * Exposes decryption routines implemented in a native library that is loaded when the class
 * initialises. Wrapper methods turn any thrown exception into a printed stack trace and a fallback
 * result. The string routine is an instance method reached through one shared instance, while the
 * byte-array routine is static and needs no instance.
 */
package com.ximalaya.ting.android.host.util.common;

import android.content.Context;

/**
 * 加解密
 */
public class EncryptUtil {
    static {
        System.loadLibrary("encryptxm");
    }

    private static volatile EncryptUtil instance;
    private Context context;

    public EncryptUtil(Context context) {
        this.context = context;
    }

    /**
     * The first Context passed is the one kept; later arguments are ignored once the instance
     * exists.
     */
    public static synchronized EncryptUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (EncryptUtil.class) {
                if (instance == null) {
                    instance = new EncryptUtil(context);
                }
            }
        }
        return instance;
    }

    private native String decryptRc4ByPublicKey(Context context, String base64) throws Exception;

    public native static byte[] decryptByPublicKey2(Context context, byte[] data) throws Exception;

    /**
     * On failure this returns an empty array, not null, so callers can check the length.
     */
    public static byte[] decryptByPublicKeySafely(Context context, byte[] data) {
        byte[] baos = new byte[0];
        try {
            baos = decryptByPublicKey2(context, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baos;
    }

    /**
     * Unlike the byte-array wrapper, this returns null on failure.
     */
    public String decryptRc4ByPublicKeySafely(Context context, String base64){
        String result = null;
        try {
            result = decryptRc4ByPublicKey(context, base64);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
