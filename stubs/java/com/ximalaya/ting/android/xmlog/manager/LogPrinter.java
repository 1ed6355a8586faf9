// Stand-in for the xmlog SDK (not served): its console printer, on android.util.Log.
package com.ximalaya.ting.android.xmlog.manager;

import android.util.Log;

public class LogPrinter {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
