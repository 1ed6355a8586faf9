package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;
import com.ximalaya.ting.android.kidknowledge.router.impl.RoutedIntent;

/**
 * Counts the live activities of the process and hands their start, resume, pause and stop on to
 * BaseApplication.
 */
public class ActivityCounter implements Application.ActivityLifecycleCallbacks {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int count;

    public int getCount() {
        return count;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        count++;
        // A link's values reach the screen that reads them as numbers.
        if (activity.getIntent() != null) activity.setIntent(new RoutedIntent(activity.getIntent()));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BaseApplication.getInstance().onActivityStarted(activity);
    }

    /**
     * Counted once the activity's own onResume has run, and not for the launcher's screen (the splash, which only
     * hands over): the first screen, and one that brings the app back, sees a resumed count of 0 there
     * (TouchBaseActivity refreshes the config then).
     */
    @Override
    public void onActivityResumed(final Activity activity) {
        if (counted(activity)) mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseApplication.getInstance().onActivityResumed(activity);
            }
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (counted(activity)) BaseApplication.getInstance().onActivityPaused(activity);
    }

    private static boolean counted(Activity activity) {
        Intent intent = activity.getIntent();
        return intent == null || !intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BaseApplication.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        count--;
    }
}
