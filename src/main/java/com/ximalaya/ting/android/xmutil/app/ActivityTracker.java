/*
 * Follows activity lifecycle callbacks to keep an ordered list of live activities and a
 * foreground/background flag for the whole app. Created, started and resumed activities are moved
 * to the end of activityStack, so its tail is the most recently active one, and destroyed ones are
 * removed. Start and stop counts decide when the app leaves the foreground, and the first resume
 * after that flips it back. Each switch is pushed to the registered AppForegroundListener objects
 * with the intent of the activity that caused it.
 */
package com.ximalaya.ting.android.xmutil.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Ordered from oldest to newest touched, and trackActivity keeps at most one entry per
     * activity. AppHelper reads and clears this list directly.
     */
    final LinkedList<Activity> activityStack = new LinkedList<>();
    /**
     * Copy-on-write, so dispatch can iterate while listeners are added or removed from other
     * callbacks.
     */
    final List<AppForegroundListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Activities started and not yet stopped. When a normal stop brings it to zero or below, the
     * app is marked as backgrounded.
     */
    private int startedCount = 0;
    /**
     * Goes negative while an activity is stopped for a configuration change, and the next start
     * pays it back.
     */
    private int configChangingCount = 0;
    /**
     * Starts true so that the first resume after launch fires a foreground event.
     */
    private boolean inBackground = true;

    public boolean isForeground() {
        return !inBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        trackActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While backgrounded the stack is not reordered here; the resume that follows moves the
        // activity to the end.
        if (!inBackground) {
            trackActivity(activity);
        }

        // Example: on rotation, a stop with isChangingConfigurations drops configChangingCount to
        // -1. The recreated activity's start brings it back to 0 instead of adding to
        // startedCount, so the count stays level and no background event fires.
        if (configChangingCount < 0) {
            configChangingCount++;
        } else {
            startedCount++;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trackActivity(activity);
        // Only the first resume after a background period dispatches; later resumes just reorder
        // the stack.
        if (inBackground) {
            inBackground = false;
            dispatchIntent(true, activity.getIntent());
        }
    }

    @Override public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            configChangingCount--;
        } else {
            // A stop for an activity that is not in the stack leaves the count unchanged.
            if (activityStack.contains(activity)) {
                startedCount--;
            }
            // Uses <= so the flag still flips if the count has fallen below zero.
            if (startedCount <= 0) {
                inBackground = true;
                dispatchIntent(false, activity.getIntent());
            }
        }
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
    }

    public Activity getTopActivity() {
        if (!activityStack.isEmpty()) {
            // Walks backwards from the newest entry and skips finishing activities. isDestroyed
            // exists only from API 17, so older versions skip that check.
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                Activity activity = activityStack.get(i);
                if (activity != null
                        && !activity.isFinishing()
                        && (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                        || !activity.isDestroyed())) {
                    return activity;
                }
            }
        }

        // When nothing usable is tracked, this asks the framework directly and tracks the result,
        // so later calls find it in the stack.
        Activity topActivity = findResumedActivity();
        if (topActivity != null) {
            trackActivity(topActivity);
        }
        return topActivity;
    }

    void addListener(AppForegroundListener listener) {
        listeners.add(listener);
    }

    void removeListener(AppForegroundListener listener) {
        listeners.remove(listener);
    }

    private void adjustSoftInputMode(final Activity activity, boolean isCreated) {
        if (isCreated) {
            int mode = activity.getWindow().getAttributes().softInputMode;
            activity.getWindow().getDecorView().setTag(-123, mode);
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            );

        } else {
            final Object mode = activity.getWindow().getDecorView().getTag(-123);
            if (!(mode instanceof Integer)) {
                return;
            }
            AppHelper.postUiDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().setSoftInputMode((Integer) mode);
                }
            }, 100);
        }
    }

    private void dispatchIntent(boolean isForeground, Intent intent) {
        if (listeners.isEmpty()) {
            return;
        }

        for (AppForegroundListener listener : listeners) {
            if (listener == null) {
                return;
            }

            if (isForeground) {
                listener.onForeground(intent);
            } else {
                listener.onBackground(intent);
            }
        }
    }

    private void trackActivity(Activity activity) {
        // getLast is reached only when the stack contains the activity, so the stack is never
        // empty here.
        if (activityStack.contains(activity)) {
            if (!activityStack.getLast().equals(activity)) {
                activityStack.remove(activity);
                activityStack.addLast(activity);
            }
        } else {
            activityStack.addLast(activity);
        }
    }

    /**
     * Reads the framework's internal ActivityThread record map through reflection. It returns the
     * activity of the first record whose paused flag is false, and any reflection failure or a
     * missing map gives null.
     */
    private Activity findResumedActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            if (activities == null) return null;
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

}
