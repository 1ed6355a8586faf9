/*
 * Unboxes a nullable Long or Integer, turning null into zero instead of throwing.
 */
package com.ximalaya.ting.android.liveim.lib.util;

public class ValueUtil {
    public static long toLongValue(Long value) {
        return value != null ? value : 0L;
    }

    public static int toIntValue(Integer value) {
        return value != null ? value : 0;
    }
}
