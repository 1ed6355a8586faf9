/*
 * Reports whether the device looks like an emulator, judged from the build fingerprint, model and
 * hardware fields.
 */
package com.ximalaya.ting.android.xmutil;

import android.os.Build;

/**
 * 设备标记检查：模拟器上的 android id / IMEI 为多台共用的固定值，不能用来生成设备 UUID。
 */
public class DeviceFlagChecker {

    public static boolean shouldUseRandomUuid() {
        // Null Build fields become empty strings, so the prefix and substring tests cannot throw.
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE;
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || "goldfish".equals(hardware) || "ranchu".equals(hardware);
    }
}
