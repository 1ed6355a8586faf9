// Stand-in for the native media library's GlobalSet (outside code, not served): the library's log settings, kept
// here as plain values since no native logger runs on the JVM.
package com.ximalaya.mediaprocessor;

public class GlobalSet {
    private static volatile boolean ffmpegRegistered;
    private static volatile int logMode;
    private static volatile int logLevel;

    public static void RegisterFFmpeg() {
        ffmpegRegistered = true;
    }

    public static void GSetLogMode(int mode) {
        logMode = mode;
    }

    public static void GSetLogLevel(int level) {
        logLevel = level;
    }
}
