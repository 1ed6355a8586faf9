package com.ximalaya.kidknowledge

import android.os.Looper
import android.util.Log

/**
 * Logs every uncaught exception; the process exits only for the main thread or a null thread, so
 * other threads just die after logging.
 */
class CrashHandler : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread?, throwable: Throwable?) {
        if (throwable != null) {
            Log.e("UncaughtException", Log.getStackTraceString(throwable))
        } else {
            Log.e("UncaughtException", "Unknown exception caught!")
        }
        // Only crashes on the main thread or on an unknown thread end the process.
        if (thread != null) {
            when (thread) {
                Looper.getMainLooper().thread -> {
                    System.exit(-1)
                }
                else -> return
            }
        }
        // Reached only when the thread is null.
        System.exit(-1)
    }
}
