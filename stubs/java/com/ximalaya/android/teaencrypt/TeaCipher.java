package com.ximalaya.android.teaencrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Stand-in for the native library "teaencrypt" (NativeTool), which can't be had off the device. The shadow in
 * stubs/shadows answers NativeTool.encrypt/decrypt here with the named work: XXTEA (corrected block TEA) over the
 * UTF-8 text, the 128-bit key being the MD5 of the key string, the plain length kept in the last word, Base64 out.
 */
public final class TeaCipher {
    private static final int DELTA = 0x9E3779B9;

    private TeaCipher() {
    }

    public static String encrypt(String content, String key) {
        if (content == null) {
            return null;
        }
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        int[] v = new int[(data.length + 3) / 4 + 1];
        for (int i = 0; i < data.length; i++) {
            v[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        }
        v[v.length - 1] = data.length;
        if (v.length < 2) {
            v = new int[]{v[0], 0};
        }
        return Base64.getEncoder().encodeToString(toBytes(encode(v, key(key))));
    }

    /** Returns null when the text is not something encrypt made under this key. */
    public static String decrypt(String content, String key) {
        if (content == null) {
            return null;
        }
        byte[] raw;
        try {
            raw = Base64.getDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (raw.length < 8 || raw.length % 4 != 0) {
            return null;
        }
        int[] v = new int[raw.length / 4];
        for (int i = 0; i < raw.length; i++) {
            v[i >>> 2] |= (raw[i] & 0xff) << ((i & 3) << 3);
        }
        decode(v, key(key));
        int length = v[v.length - 1];
        if (length < 0 || length > (v.length - 1) * 4) {
            return null;
        }
        byte[] plain = new byte[length];
        for (int i = 0; i < length; i++) {
            plain[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static int[] key(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
            int[] k = new int[4];
            for (int i = 0; i < 16; i++) {
                k[i >>> 2] |= (md5[i] & 0xff) << ((i & 3) << 3);
            }
            return k;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] toBytes(int[] v) {
        byte[] out = new byte[v.length * 4];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return out;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] encode(int[] v, int[] k) {
        int n = v.length - 1;
        int rounds = 6 + 52 / (n + 1);
        int sum = 0;
        int z = v[n];
        while (rounds-- > 0) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n; p++) {
                z = v[p] += mx(sum, v[p + 1], z, p, e, k);
            }
            z = v[n] += mx(sum, v[0], z, p, e, k);
        }
        return v;
    }

    private static void decode(int[] v, int[] k) {
        int n = v.length - 1;
        int rounds = 6 + 52 / (n + 1);
        int sum = rounds * DELTA;
        int y = v[0];
        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            int p;
            for (p = n; p > 0; p--) {
                y = v[p] -= mx(sum, y, v[p - 1], p, e, k);
            }
            y = v[0] -= mx(sum, y, v[n], p, e, k);
            sum -= DELTA;
        }
    }
}
