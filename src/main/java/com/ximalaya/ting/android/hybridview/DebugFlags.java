/*
 * Holds one process-wide debug switch, set by HybridConfig.setDebugEnabled and read through
 * isEnabled.
 */
package com.ximalaya.ting.android.hybridview;

public class DebugFlags {

    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        DebugFlags.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
