package com.ximalaya.ting.httpclient.internal;

import android.content.Context;

/** Holds the application context the client's internals (its cache database) work with. */
public class Provider {
    private static volatile Context context;

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }
}
