/*
 * Static entry point that holds the Application, a main-thread Handler, a lazily started worker
 * HandlerThread and one shared ActivityTracker. init stores the application, falling back to a
 * reflection lookup through ActivityThread, and registers the tracker for lifecycle callbacks.
 * Foreground state, the top activity and listener registration are all forwarded to that tracker.
 * The worker-thread helpers do nothing until init has created the worker Handler, while the
 * main-thread helpers work at once because their Handler is built at class load.
 */
package com.ximalaya.ting.android.xmutil.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ximalaya.ting.android.xmutil.LogUtil;

import java.util.LinkedList;

@SuppressWarnings("unused")
public class AppHelper {

    private static final String TAG = "XmAppHelper";

    @SuppressLint("StaticFieldLeak") //这里使用的是 application，使用足够长的生命周期
    private static Application application;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until initWorkerThread runs from init.
     */
    private static Handler workerHandler;

    private static ActivityTracker activityTracker = new ActivityTracker(); //全局监听 activity 的创建销毁

    /**
     * 0 means the density has not been read yet; pxToDp fills it on first use.
     */
    private static float density = 0;
    private static boolean debug = false;

    private AppHelper() {}

    /**
     * Repeated init calls reuse the first thread.
     */
    private static void initWorkerThread() {
        if (workerHandler != null) {
            return;
        }

        HandlerThread thread = new HandlerThread("xmutil_thread_in_xmhelper");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();

        workerHandler = new Handler(thread.getLooper());
    }

    public static void init(Application application) {
        init(application, false);
    }

    public static void init(Application application, boolean debug) {
        setDebug(debug);

        initWorkerThread();
        // First call: store the given application, or look one up when it is null, and register
        // the tracker only if an application was found.
        if (AppHelper.application == null) {
            if (application == null) {
                AppHelper.application = findApplicationByReflection();
            } else {
                AppHelper.application = application;
            }
            if (AppHelper.application != null) {
                AppHelper.application.registerActivityLifecycleCallbacks(activityTracker);
            }
        } else {
            // A null argument, or one of the same class, keeps the current registration. A
            // different class moves the tracker to the new application and empties the stack, so
            // no entries from the earlier registration remain.
            if (application == null || application.getClass() == AppHelper.application.getClass()) {
                return;
            }

            AppHelper.application.unregisterActivityLifecycleCallbacks(activityTracker);
            AppHelper.activityTracker.activityStack.clear();

            AppHelper.application = application;
            AppHelper.application.registerActivityLifecycleCallbacks(activityTracker);
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        AppHelper.debug = debug;
    }

    public static int pxToDp(int px) {
        // Example: with density 3.0, pxToDp(301) = (int) 100.33 = 100, because the cast truncates
        // toward zero.
        if (density <= 0) {
            density = getApplication().getResources().getDisplayMetrics().density;
        }

        return (int) (px / density);
    }

    public static Application getApplication() {
        if (application != null) {
            return application;
        }

        // Lazy path for callers that skipped init; it also registers the tracker through init.
        final Application app = findApplicationByReflection();
        init(app);
        return app;
    }

    public static boolean isAppForeground() {
        return activityTracker.isForeground();
    }

    public static Activity getTopActivity() {
        return activityTracker.getTopActivity();
    }

    private static Application findApplicationByReflection() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            // In debug mode a missing application throws. Outside debug the failure is logged and
            // null is returned.
            if (app == null && AppHelper.isDebug()) {
                throw new NullPointerException("u should init first");
            }

            return (Application) app;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            if (AppHelper.isDebug()) {
                throw new NullPointerException("u should init first");
            }
        }
        return null;
    }

    public static void registerListener(AppForegroundListener listener) {
        if (listener != null) {
            getActivityTracker().addListener(listener);
        }
    }

    public static void unregisterListener(AppForegroundListener listener) {
        if (listener != null) {
            getActivityTracker().removeListener(listener);
        }
    }

    static ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    //通过 ActivityTracker 获取当前栈
    static LinkedList<Activity> getActivityStack() {
        return activityTracker.activityStack;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        // Runs inline when already on the main thread, so the runnable finishes before this call
        // returns; otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void removeUiCallbacks(Runnable runnable) {
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
        }
    }

    public static void postUiDelayed(Runnable runnable, long delayInMillis) {
        if (runnable != null) {
            mainHandler.postDelayed(runnable, delayInMillis);
        }
    }

    public static void runOnWorkerThread(Runnable runnable) {
        // Before init the runnable is dropped without running.
        if (runnable == null || workerHandler == null) {
            return;
        }
        workerHandler.post(runnable);
    }

    public static void removeWorkerCallbacks(Runnable runnable) {
        if (runnable == null || workerHandler == null) {
            return;
        }
        workerHandler.removeCallbacks(runnable);
    }

    public static void postWorkerDelayed(Runnable runnable, long delayInMillis) {
        if (runnable == null || workerHandler == null) {
            return;
        }
        workerHandler.postDelayed(runnable, delayInMillis);
    }

}
