// Stand-in for the player SDK's BaseUtil (outside code, not served): the helper MethodUtil calls.
package com.ximalaya.ting.android.opensdk.util;

public class BaseUtil {
    public static Class<?>[] nullToEmpty(Class<?>[] array) { return array == null ? new Class<?>[0] : array; }

    public static Object[] nullToEmpty(Object[] array) { return array == null ? new Object[0] : array; }
}
