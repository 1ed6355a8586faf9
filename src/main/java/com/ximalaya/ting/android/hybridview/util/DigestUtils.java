/*
 * Computes the MD5 of a string as lower-case hex; toHex is shared with FileDigestUtils.
 */
package com.ximalaya.ting.android.hybridview.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String digest(String data) {
        // A null input and a missing MD5 provider both give null, so callers must handle a null
        // result.
        if (data == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff keeps a negative byte positive, so -1 prints "ff"; each byte
            // always gives exactly two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
