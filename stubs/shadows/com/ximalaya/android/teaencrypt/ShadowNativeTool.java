package com.ximalaya.android.teaencrypt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library "teaencrypt" under Robolectric, the app's host here: Robolectric makes
 * System.loadLibrary do nothing, and this shadow gives NativeTool's natives their work (TeaNative).
 */
@Implements(NativeTool.class)
public class ShadowNativeTool {

    @Implementation
    protected static String encrypt(Object object, String content, String key) {
        return TeaNative.encrypt(content, key);
    }

    @Implementation
    protected static String decrypt(Object object, String content, String key) {
        return TeaNative.decrypt(content, key);
    }
}
