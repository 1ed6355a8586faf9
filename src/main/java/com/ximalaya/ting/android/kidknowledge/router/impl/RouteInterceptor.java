/*
 * Hooks around route resolution; each returned Intent replaces the one passed in.
 */
package com.ximalaya.ting.android.kidknowledge.router.impl;

import android.content.Context;
import android.content.Intent;

public interface RouteInterceptor {
    Intent preRoute(Context context, Intent intent);

    Intent postRoute(Context context, Intent intent);
}
