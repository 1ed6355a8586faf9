/*
 * Loads the live_encrypt native library when the class is first initialized and hands out one
 * shared instance, created lazily by the nested holder, whose only method is native.
 */
package com.ximalaya.ting.android.live.lib.encipher;

public class LiveEncryptUtil {

    static {
        // Runs once, before getInstance can return, so a missing library fails the first use of
        // this class.
        System.loadLibrary("live_encrypt");
    }

    private LiveEncryptUtil() {
    }

    private static final class SingletonHolder {
        private static final LiveEncryptUtil INSTANCE = new LiveEncryptUtil();
    }

    public static LiveEncryptUtil getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public native String getSignKeyNative(String str);
}
