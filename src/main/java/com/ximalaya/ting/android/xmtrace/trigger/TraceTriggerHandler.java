/*
 * Clears the page's report cache, so events already reported on that page count as new again.
 */
package com.ximalaya.ting.android.xmtrace.trigger;

import com.ximalaya.ting.android.xmtrace.source.TraceCache;

/**
 * 页面触发的埋点状态：页面刷新或离开时重置，此后同样的滑动/曝光埋点可再次上报。
 */
public class TraceTriggerHandler {

    public static void resetPage(String pageKey) {
        TraceCache.clear(pageKey);
    }
}
