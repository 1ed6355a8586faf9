package com.ximalaya.ting.android.xmpointtrace;

import android.content.Context;

/**
 * Stands in for the point-trace SDK's manager (not in the tree, not served). MainActivity creates it once after the
 * trace SDK (TraceApi) is set up; the events themselves go through TraceApi, so the manager only holds the app's
 * context, created once.
 */
public final class PointTraceManager {
    private static volatile PointTraceManager instance;

    private final Context context;

    private PointTraceManager(Context context) {
        this.context = context;
    }

    public static synchronized PointTraceManager create(Context context) {
        if (instance == null) {
            instance = new PointTraceManager(context.getApplicationContext());
        }
        return instance;
    }
}
