package com.ximalaya.ting.android.xmtrace;

import android.content.Intent;

/**
 * 记录应用进入后台的原因（锁屏、按下 Home 等广播的 action）。
 */
public class TraceIntentHandler {
    private static volatile String lastBackgroundAction;
    private static volatile long lastBackgroundTime;

    public static void onBackground(Intent intent) {
        lastBackgroundAction = intent == null ? null : intent.getAction();
        lastBackgroundTime = System.currentTimeMillis();
    }


}
