package com.ximalaya.ting.android.xmutil;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties, a hidden API, through reflection).
 */
public final class PropertyUtil {

    private PropertyUtil() {
    }

    /** The property's value, or defaultValue when it is unset or cannot be read. */
    public static String get(String key, String defaultValue) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return defaultValue;
        }
    }
}
