/*
 * Three-level logging contract taking one message string per info, warning or error call.
 */
package com.ximalaya.ting.android.liveim.lib;

public interface ImLogger {

    /**
     * 普通信息
     */
    void logInfo(String message);

    /**
     * 警示信息
     */
    void logWarn(String message);

    /**
     * 错误信息
     */
    void logError(String message);

}
