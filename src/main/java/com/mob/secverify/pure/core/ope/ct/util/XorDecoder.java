package com.mob.secverify.pure.core.ope.ct.util;

import com.mob.secverify.log.PureLog;

public class XorDecoder {
    // XOR key (placeholder)
    private static byte[] key = {0, 0, 0, 0, 0, 0};

    // Decodes bytes by XOR-ing each one with every key byte in turn
    public static String decode(byte[] bb) {
        try {
            byte[] result = new byte[bb.length];
            for (int i = 0; i < result.length; i += 1) {
                result[i] = bb[i];
                // XOR-ing with every key byte in turn equals a single XOR with their combined
                // value. Length is unchanged.
                for (byte k : XorDecoder.key) {
                    result[i] = (byte) (k ^ result[i]);
                }
            }
            return new String(result);
        } catch (Throwable t) {
            // Any failure, such as a null input, is logged and returns an empty string.
            PureLog.getInstance().w("[SecPure] ==>%s", t.toString());
            return "";
        }
    }
}
