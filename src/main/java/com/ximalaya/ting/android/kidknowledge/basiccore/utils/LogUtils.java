package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log. Each level prints only when it is at or above minLevel.
 */
public class LogUtils {

    /**
     * These values equal android.util.Log's VERBOSE to ERROR constants, so the two can be compared
     * directly.
     */
    public static final int LEVEL_VERBOSE = 2;
    public static final int LEVEL_DEBUG = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_WARN = 5;
    public static final int LEVEL_ERROR = 6;

    /**
     * 系统最低打印log级别，低于此级别日志不打印
     */
    public static int minLevel = LEVEL_VERBOSE;

    /**
     * This tag is used by the overloads that take only a message.
     */
    private static String defaultTag = "bilylife";

    /**
     * 该日志等级是否可打印<br>
     *
     * @param level 日志等级
     * @return true可以打印，若false则不会打印<br>
     */
    public static boolean isLoggable(int level) {
        // With minLevel set to LEVEL_WARN, only warn and error pass. Any value above LEVEL_ERROR
        // silences every level.
        return level >= minLevel;
    }


    public static void verbose(String msg) {
        verbose(defaultTag, msg);
    }

    /**
     * verbose，会根据minLevel进行过滤<br>
     *
     * @param tag
     * @param msg
     */
    public static void verbose(String tag, String msg) {
        verbose(tag, msg, null);
    }

    /**
     * verbose，会根据minLevel进行过滤<br>
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static void verbose(String tag, String msg, Throwable tr) {
        // This repeats the isLoggable test inline, so both must change together if the filtering
        // rule changes.
        if (LEVEL_VERBOSE >= minLevel) {
            // A null tr logs the message without a stack trace.
            Log.v(tag, formatMessage(msg), tr);
        }
    }

    /**
     * debug<br>
     *
     * @param msg
     */
    public static void debug(String msg) {
        debug(defaultTag, msg);
    }

    /**
     * debug，会根据minLevel进行过滤<br>
     *
     * @param tag
     * @param msg
     */
    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    /**
     * debug，会根据minLevel进行过滤<br>
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static void debug(String tag, String msg, Throwable tr) {
        if (LEVEL_DEBUG >= minLevel) {
            Log.d(tag, formatMessage(msg), tr);
        }
    }

    /**
     * info<br>
     *
     * @param msg
     */
    public static void info(String msg) {
        info(defaultTag, msg);
    }

    /**
     * info，会根据minLevel进行过滤<br>
     *
     * @param tag
     * @param msg
     */
    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    /**
     * info，会根据minLevel进行过滤<br>
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static void info(String tag, String msg, Throwable tr) {
        if (LEVEL_INFO >= minLevel) {
            Log.i(tag, formatMessage(msg), tr);
        }
    }

    /**
     * warn<br>
     *
     * @param msg
     */
    public static void warn(String msg) {
        warn(defaultTag, msg);
    }

    /**
     * warn，会根据minLevel进行过滤<br>
     *
     * @param tag
     * @param msg
     */
    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    /**
     * warn，会根据minLevel进行过滤<br>
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static void warn(String tag, String msg, Throwable tr) {
        if (LEVEL_WARN >= minLevel) {
            Log.w(tag, formatMessage(msg), tr);
        }
    }

    /**
     * error<br>
     *
     * @param msg
     */
    public static void error(String msg) {
        error(defaultTag, msg);
    }

    /**
     * error，会根据minLevel进行过滤<br>
     *
     * @param tag
     * @param msg
     */
    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    /**
     * error，会根据minLevel进行过滤<br>
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static void error(String tag, String msg, Throwable tr) {
        if (LEVEL_ERROR >= minLevel) {
            Log.e(tag, formatMessage(msg), tr);
        }
    }

    /**
     * 进一步处理log内容<br>
     *
     * @param message 打印信息
     * @return 打印信息
     */
    private static String formatMessage(String message) {
        // 目前不一样处理
        return message;
    }

}
