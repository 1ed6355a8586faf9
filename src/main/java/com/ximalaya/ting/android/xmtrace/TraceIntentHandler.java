/*
 * Flushes pending events when the app goes to the background, but only when the configured
 * delegate is an XlogTraceHost; the intent itself is not read.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Intent;

/**
 * 应用进入后台（锁屏、按下 Home 等）时，把尚未攒够一批的事件也上报出去。
 */
public class TraceIntentHandler {

    public static void onBackground(Intent intent) {
        TraceConfig config = TraceApi.getInstance().getConfig();
        if (config != null && config.getNetworkDelegate() instanceof XlogTraceHost) {
            ((XlogTraceHost) config.getNetworkDelegate()).flush();
        }
    }
}
