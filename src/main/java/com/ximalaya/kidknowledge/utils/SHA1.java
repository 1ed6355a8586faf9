/*
 * Hashes the UTF-8 bytes of the text with SHA-1 and writes the 20-byte digest as 40 upper-case hex
 * characters, two per byte with the high half first; a null content throws from getBytes.
 */
package com.ximalaya.kidknowledge.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest of UTF-8 text as upper-case hex, for request signatures.
 */
public class SHA1 {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String encode(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(content.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask drops the sign bits that come with the byte's promotion to int: byte
                // 0xA7 is -89, >> 4 gives -6, & 0xf gives 10, so 'A', and the next line gives '7'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer SHA-1, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

}
