/*
 * General trace exception holding a reason and an optional cause, adding nothing to its base.
 */
package com.ximalaya.ting.android.xmtrace.error;

public class TraceException extends BaseTraceException {

    public TraceException(String reason) {
        super(reason);
    }

    public TraceException(String reason, Throwable e) {
        super(reason, e);
    }

}
