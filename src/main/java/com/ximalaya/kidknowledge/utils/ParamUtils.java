package com.ximalaya.kidknowledge.utils;

import android.text.TextUtils;

/**
 * Reading values that come as text (link query parameters, bean fields).
 */
public class ParamUtils {

    /**
     * True for null, "" and text of only blanks.
     */
    public static boolean isEmpty(String value) {
        return value == null || TextUtils.isEmpty(value.trim());
    }

    /**
     * The number value holds, or defaultValue when it is empty or no whole number.
     */
    public static int toIntOrDefault(String value, int defaultValue) {
        if (isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
