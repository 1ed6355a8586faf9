/*
 * Logging hooks that take messages and throwables and discard them.
 */
package com.mob.mini.internal;

public class Logger2 {
    public static void log(String str) {
    }

    public static void logException(Throwable th) {
    }

    public static void logError(Throwable th) {
    }
}
