// Stands in for the ZX device-id SDK's com.zx.internal.core.ErrorLogger (SDK not served): writes the
// failure to the log under the prefix given.
package com.zx.internal.core;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Throwable e, StringBuilder prefix) {
        Log.e("ZXCore", prefix.append(e).toString(), e);
    }
}
