/*
 * Lazily built, process-wide wrapper over a private SharedPreferences file named xmlog_upload,
 * created with double-checked locking on the volatile field. It holds the application context, and
 * writes use apply, so they reach disk asynchronously.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 日志上报的本地设置（如上报环境）
 */
public class LogPreferences {
    private static volatile LogPreferences instance;
    private final SharedPreferences prefs;

    private LogPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("xmlog_upload", Context.MODE_PRIVATE);
    }

    /**
     * The context of the first call builds the instance; contexts passed later are ignored.
     */
    public static LogPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (LogPreferences.class) {
                if (instance == null) {
                    instance = new LogPreferences(context);
                }
            }
        }
        return instance;
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
