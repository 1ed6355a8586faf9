package com.ximalaya.android.teaencrypt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * Stand-in for the native library "teaencrypt" (NativeTool's natives), which can't be had off the device. The
 * shadow in stubs/shadows answers NativeTool.encrypt/decrypt here with the named cipher: XXTEA over the UTF-8 text
 * (length-prefixed, zero-padded to whole words) under the first 16 bytes of the key, carried as Base64.
 */
public final class TeaNative {
    private static final int DELTA = 0x9E3779B9;

    private TeaNative() {
    }

    public static String encrypt(String content, String key) {
        if (content == null) return null;
        byte[] plain = content.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.allocate(4 + (plain.length + 3) / 4 * 4 + 4).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(plain.length).put(plain);
        int[] v = toInts(buf.array());
        xxtea(v, keyWords(key), true);
        return Base64.getEncoder().encodeToString(toBytes(v));
    }

    public static String decrypt(String content, String key) {
        if (content == null) return null;
        try {
            int[] v = toInts(Base64.getDecoder().decode(content));
            if (v.length < 2) return null;
            xxtea(v, keyWords(key), false);
            ByteBuffer buf = ByteBuffer.wrap(toBytes(v)).order(ByteOrder.LITTLE_ENDIAN);
            int length = buf.getInt();
            if (length < 0 || length > buf.remaining()) return null;
            return new String(buf.array(), 4, length, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void xxtea(int[] v, int[] k, boolean encrypt) {
        int n = v.length;
        int rounds = 6 + 52 / n;
        if (encrypt) {
            int sum = 0, z = v[n - 1], y;
            while (rounds-- > 0) {
                sum += DELTA;
                int e = (sum >>> 2) & 3;
                for (int p = 0; p < n; p++) {
                    y = v[(p + 1) % n];
                    z = v[p] += mx(sum, y, z, p, e, k);
                }
            }
        } else {
            int sum = rounds * DELTA, y = v[0], z;
            while (rounds-- > 0) {
                int e = (sum >>> 2) & 3;
                for (int p = n - 1; p >= 0; p--) {
                    z = v[(p + n - 1) % n];
                    y = v[p] -= mx(sum, y, z, p, e, k);
                }
                sum -= DELTA;
            }
        }
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] keyWords(String key) {
        byte[] k = Arrays.copyOf((key == null ? "" : key).getBytes(StandardCharsets.UTF_8), 16);
        return toInts(k);
    }

    private static int[] toInts(byte[] b) {
        int[] v = new int[b.length / 4];
        ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(v);
        return v;
    }

    private static byte[] toBytes(int[] v) {
        ByteBuffer buf = ByteBuffer.allocate(v.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buf.asIntBuffer().put(v);
        return buf.array();
    }
}
