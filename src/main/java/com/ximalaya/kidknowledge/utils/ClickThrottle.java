/*
 * Debounces repeated taps on one view using a single shared last-click record held by a lazily
 * created singleton. Each of the three checks refuses a tap only when the same view was accepted
 * less than its window ago. On acceptance it records the view and time, so all three windows share
 * that one record.
 */
package com.ximalaya.kidknowledge.utils;

import android.view.View;

import java.lang.ref.WeakReference;

public class ClickThrottle {

    private long lastClickTime;
    private WeakReference<View> lastView;

    private ClickThrottle() {
    }

    private static ClickThrottle instance;

    public static ClickThrottle getInstance() {
        if(instance == null) {
            instance = new ClickThrottle();
        }
        return instance;
    }

    /**
     * 判断是否允许点击
     *
     * @return true为允许点击，false为不允许
     */
    public boolean isClickAllowed(View view) {
        // 与上次点击时间差值
        long interval = Math.abs(System.currentTimeMillis() - lastClickTime);
        // Example with the 600 ms window: taps on view A at 0 and 400 ms return true, then false.
        // A tap on view B at 400 ms is allowed and becomes the new reference. A refused tap does
        // not restart the timer, and a view that has been garbage-collected never matches.
        if (interval < SHORT_INTERVAL && lastView != null && lastView.get() == view) {
            return false;
        } else {
            lastView = new WeakReference<>(view);
            lastClickTime = System.currentTimeMillis();
            return true;
        }
    }

    private static long SHORT_INTERVAL = 600;
    private static long MEDIUM_INTERVAL = 3000;
    private static long LONG_INTERVAL = 10000;


    public boolean isMediumClickAllowed(View view) {
        // 与上次点击时间差值
        long interval = Math.abs(System.currentTimeMillis() - lastClickTime);
        if (interval < MEDIUM_INTERVAL && lastView != null && lastView.get() == view) {
            return false;
        } else {
            lastView = new WeakReference<>(view);
            lastClickTime = System.currentTimeMillis();
            return true;
        }
    }

    public boolean isLongClickAllowed(View view) {
        // 与上次点击时间差值
        long interval = Math.abs(System.currentTimeMillis() - lastClickTime);
        if (interval < LONG_INTERVAL && lastView != null && lastView.get() == view) {
            return false;
        } else {
            lastView = new WeakReference<>(view);
            lastClickTime = System.currentTimeMillis();
            return true;
        }
    }
}
