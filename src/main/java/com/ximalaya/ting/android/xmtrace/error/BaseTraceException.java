/*
 * Checked base exception for trace errors, carrying a reason and optionally the underlying cause.
 */
package com.ximalaya.ting.android.xmtrace.error;

public class BaseTraceException extends Exception {

    public BaseTraceException(String reason) {
        super(reason);
    }

    public BaseTraceException(String reason, Throwable e) {
        super(reason, e);
    }

}
