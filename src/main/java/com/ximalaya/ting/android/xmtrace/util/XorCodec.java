/*
 * Applies a repeating-key XOR to bytes: byte i is XORed with key byte i modulo the key length, so
 * with a 3-byte key, byte 4 uses key byte 1. Applying the same key twice restores the input.
 * Strings go in and out as UTF-8, and base64XorDecode Base64-decodes its input before the XOR.
 */
package com.ximalaya.ting.android.xmtrace.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class XorCodec {

    public static byte[] xorEncryptToBytes(String source, String key) {
        byte[] content = new byte[0];
        try {
            content = source.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            ViewTraceUtils.logError(e);
        }
        byte[] keyContents = new byte[0];
        try {
            keyContents = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            ViewTraceUtils.logError(e);
        }

        // An empty key returns the plain UTF-8 bytes, which avoids a modulo by zero in the loop.
        if (keyContents == null || keyContents.length == 0) {
            return content;
        }

        for (int i = 0, length = content.length; i < length; i++) {
            byte c = (byte) keyContents[i % keyContents.length];
            content[i] ^= c;
        }

        return content;
    }

    /**
     * Modifies and returns the caller's array. The key must not be empty when the buffer has
     * bytes, because i % 0 throws ArithmeticException.
     */
    public static byte[] xorInPlace(byte[] buffer, String key) throws UnsupportedEncodingException {
        byte[] keyContents = key.getBytes("UTF-8");
        for (int i = 0, length = buffer.length; i < length; i++) {
            byte c = (byte) keyContents[i % keyContents.length];
            buffer[i] ^= c;
        }

        return buffer;
    }

    /**
     * Works in place, so afterwards the buffer holds the plain bytes; the same non-empty key rule
     * as in xorInPlace applies.
     */
    public static String xorDecryptToString(byte[] buffer, String key)
        throws UnsupportedEncodingException {
        byte[] keyContents = key.getBytes("UTF-8");
        for (int i = 0, length = buffer.length; i < length; i++) {
            byte c = (byte) keyContents[i % keyContents.length];
            buffer[i] ^= c;
        }

        return new String(buffer, "UTF-8");
    }

    /**
     * Invalid Base64 is logged and leaves an empty array, giving ""; an empty key with non-empty
     * decoded data throws ArithmeticException from the modulo.
     */
    public static String base64XorDecode(String source, String key) {
        byte[] content = new byte[0];
        try {
            content = Base64.decode(source, Base64.DEFAULT);
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }
        byte[] keyContents = new byte[0];
        try {
            keyContents = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            ViewTraceUtils.logError(e);
        }
        for (int i = 0, length = content.length; i < length; i++) {
            byte c = (byte) keyContents[i % keyContents.length];
            content[i] ^= c;
        }
        String result = "";
        try {
            result = new String(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ViewTraceUtils.logError(e);
        }
        return result;
    }

}
