package com.mob.secverify.pure.core.ope.ct.util;

import com.mob.secverify.log.PureLog;

public class XorCipher {
    // XOR key (placeholder)
    private static byte[] key = {0, 0, 0, 0, 0, 0, 0, 0};

    // Decodes bytes by XOR-ing each one with every key byte in turn
    public static String decode(byte[] encodeStr) {
        try {
            byte[] result = new byte[encodeStr.length];
            for (int i = 0; i < result.length; i += 1) {
                result[i] = encodeStr[i];
                // XOR-ing with each key byte in turn equals one XOR with all key bytes combined.
                // The output length matches the input.
                for (byte k : XorCipher.key) {
                    result[i] = (byte) (k ^ result[i]);
                }
            }
            return new String(result);
        } catch (Throwable t) {
            // Any failure, such as a null input, is logged and yields an empty string.
            PureLog.getInstance().d("[SecPure] ==>%s", "transfer: " + t.toString());
            return "";
        }
    }
}
