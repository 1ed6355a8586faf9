// Stand-in for the player SDK's DigestUtils (outside code, not served): hex MD5 and SHA-1 on java.security.
package com.ximalaya.ting.android.opensdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    public static String md5Hex(String data) { return hex("MD5", data.getBytes(StandardCharsets.UTF_8)); }

    public static String md5Hex(byte[] data) { return hex("MD5", data); }

    public static String sha1Hex(String data) { return hex("SHA-1", data.getBytes(StandardCharsets.UTF_8)); }

    private static String hex(String algorithm, byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
