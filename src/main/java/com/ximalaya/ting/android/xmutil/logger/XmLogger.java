/*
 * Hands out one logger per name and writes debug lines through android.util.Log, tagged as the
 * logger's name, a slash and the per-call tag.
 */
package com.ximalaya.ting.android.xmutil.logger;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Named loggers writing to the Android log under "name/tag".
 */
public class XmLogger {
    private static final Map<String, XmLogger> LOGGERS = new HashMap<>();
    private final String name;

    private XmLogger(String name) {
        this.name = name;
    }

    /**
     * Synchronized, so two threads asking for a new name share one instance; the static map only
     * grows, keeping every logger once made.
     */
    public static synchronized XmLogger getLogger(String name) {
        XmLogger logger = LOGGERS.get(name);
        if (logger == null) {
            logger = new XmLogger(name);
            LOGGERS.put(name, logger);
        }
        return logger;
    }

    public void d(String tag, String message) {
        Log.d(name + "/" + tag, String.valueOf(message));
    }
}
