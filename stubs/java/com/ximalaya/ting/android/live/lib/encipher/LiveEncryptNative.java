package com.ximalaya.ting.android.live.lib.encipher;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native library "live_encrypt", which can't be had off the device. The shadow in
 * stubs/shadows answers LiveEncryptUtil.getSignKeyNative by calling getSignKey here, which does the
 * named work: the sign key of a chat-room join is the lower-case hex HMAC-SHA256 of the sign info under the key
 * the local chat server (stubs/java/.../LocalChatServer) checks it with.
 */
public final class LiveEncryptNative {
    /** Shared by this stand-in and the local chat server only. */
    public static final String LOCAL_SIGN_SECRET = "local-chat-server-sign";

    private LiveEncryptNative() {
    }

    public static String getSignKey(String str) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(LOCAL_SIGN_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sign = mac.doFinal((str == null ? "" : str).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(sign.length * 2);
            for (byte b : sign) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }
}
