/*
 * Hashes bytes with MD5 and spells the 16-byte digest out as 32 lowercase hex characters.
 */
package com.ximalaya.ting.android.clean.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache ids: the MD5 digest of the given bytes as 32 lowercase hex digits.
 */
public final class Hasher {

    private Hasher() {
    }

    public static String hash(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first, from forDigit in lowercase; the &
                // 0xF strips sign extension, so byte -1 (0xFF) gives "ff" and 0x0A gives "0a".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
