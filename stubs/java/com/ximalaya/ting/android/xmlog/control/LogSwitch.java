// Stand-in for the xmlog SDK (not served): the global log switch and the debug filter ("type&subType," entries).
package com.ximalaya.ting.android.xmlog.control;

public class LogSwitch {
    private static volatile boolean enabled = true;
    private static volatile boolean running = true;
    private static volatile boolean debug;
    private static volatile String debugFilter;

    public static void setDebug(boolean isDebug, String filter, String extra) {
        debug = isDebug;
        debugFilter = filter;
    }

    public static boolean isEnabled() {
        return enabled;
    }


    public static boolean isRunning() {
        return running;
    }
}
