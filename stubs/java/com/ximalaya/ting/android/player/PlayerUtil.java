// Stand-in for the player SDK's PlayerUtil (outside code, not served): the CPU family the native libraries are picked for.
package com.ximalaya.ting.android.player;

import android.os.Build;

public class PlayerUtil {
    public static boolean isX86Arch() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        return abi.startsWith("x86");
    }
}
