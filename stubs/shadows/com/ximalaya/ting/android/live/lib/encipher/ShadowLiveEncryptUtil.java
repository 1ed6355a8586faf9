package com.ximalaya.ting.android.live.lib.encipher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library "live_encrypt" under Robolectric, the app's host here: Robolectric makes
 * System.loadLibrary do nothing, and this shadow gives LiveEncryptUtil's native method its work (LiveEncryptNative).
 */
@Implements(LiveEncryptUtil.class)
public class ShadowLiveEncryptUtil {

    @Implementation
    protected String getSignKeyNative(String str) {
        return LiveEncryptNative.getSignKey(str);
    }
}
