package com.ximalaya.ting.android.xmutil.app;

import android.content.Intent;

/**
 * Told by ActivityTracker when the app comes to the foreground or goes to the background.
 */
public interface AppForegroundListener {

    void onForeground(Intent intent);

    void onBackground(Intent intent);
}
