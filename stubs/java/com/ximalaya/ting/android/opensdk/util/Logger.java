// Stand-in for the player SDK's Logger (outside code, not served): writes to android.util.Log.
package com.ximalaya.ting.android.opensdk.util;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
}
