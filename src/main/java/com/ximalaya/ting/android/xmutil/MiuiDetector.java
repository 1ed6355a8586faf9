/*
 * Reports whether system properties mark the device as MIUI, reading them once and caching the
 * answer in a static field for later calls.
 */
package com.ximalaya.ting.android.xmutil;

public class MiuiDetector {
    private static final String VERSION_NAME_PROP = "ro.miui.ui.version.name";
    private static final String VERSION_CODE_PROP = "ro.miui.ui.version.code";
    /**
     * Zero means not yet checked; a failure while reading properties is cached as 1.
     */
    private static int miuiType;//小米手机，1表示不是，2表示是

    public static boolean isMiui() {
        if (miuiType != 0) {
            return miuiType == 2;
        }

        try {
            // The defaults "7" and "" match neither accepted value, so if they come back the
            // result is cached as 1.
            String miuiVersionCode = PropertyUtil.get(VERSION_CODE_PROP, "7");
            if ("8".equals(miuiVersionCode)) {
                miuiType = 2;
            } else {
                String miuiVersionName = PropertyUtil.get(VERSION_NAME_PROP, "");
                if ("V10".equals(miuiVersionName)) {
                    miuiType = 2;
                } else {
                    miuiType = 1;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            miuiType = 1;
        }
        return miuiType == 2;
    }
}
