// Stand-in for the native media library's Utils (outside code, not served): error text for a wrapper's return code.
package com.ximalaya.mediaprocessor;

public class Utils {
    public static String getErrorStr(int errNum, String where) {
        return where + " failed: " + errNum + " (" + Error.of(errNum).getDesc() + ")";
    }
}
