/*
 * Base application that exposes itself through a static instance and tracks foreground and
 * background by counting started and resumed activities. In the main process only, onCreate
 * registers an ActivityCounter and makes this the StatusDispatcher listener. Counts go up at once
 * in onActivityStarted and onActivityResumed but come down only through mainHandler messages.
 * Count transitions drive the StatusReporter: start on foreground, fail on the first resume,
 * succeed when stopped, and cancel on background after flushing HTTP. Named services come from a
 * ServiceManager created on first use.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.kidknowledge.basiccore.callback.StatusDispatcher;
import com.ximalaya.ting.android.kidknowledge.basiccore.callback.StatusListener;
import com.ximalaya.ting.android.kidknowledge.basiccore.callback.StatusReporter;
import com.ximalaya.ting.android.kidknowledge.basiccore.service.ServiceManager;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.ActivityCounter;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils;

import java.lang.ref.WeakReference;

public class BaseApplication extends Application implements StatusListener {
    /**
     * Set in the constructor, so it is available before onCreate; getInstance throws if no
     * application object exists yet.
     */
    private static BaseApplication instance;
    @Nullable
    private String processName;
    @Nullable
    private WeakReference<Activity> topActivity;
    private ActivityCounter activityCounter;
    private final Object serviceLock = new Object();

    private StatusReporter processMonitor;
    private volatile ServiceManager serviceManager;

    private String channel;
    private String channelSource;
    private String subChannel;


    public BaseApplication() {
        instance = this;
    }

    public static BaseApplication getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("Application has not been created");
        }
        return BaseApplication.instance;
    }

    /**
     * Static and shared by all instances; the handler below is the only place that lowers them.
     */
    private static int startedCount, resumedCount;
    protected static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Example: two activities started makes 2; each stop posts message 1, and the second
            // decrement reaches 0 and calls onAppBackground.
            if (msg.what == 1 && --startedCount == 0) {
                getInstance().onAppBackground();
            }
            if (msg.what == 2) {
                // A pause waits 500 ms before decrementing. If another activity resumes within
                // that window, the count goes 1 to 2 first and the later decrement leaves 1, so
                // onAppStopped is not called.
                sendEmptyMessageDelayed(3, 500);
            }
            if (msg.what == 3 && --resumedCount == 0) {
                getInstance().onAppStopped();
            }
        }
    };

    @Nullable
    protected String getCurrentProcessName() {
        // Cached once found; if the ActivityManager is missing or the pid is not listed, null is
        // returned and the lookup runs again next time.
        if (processName != null) {
            return processName;
        }
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo i : am.getRunningAppProcesses()) {
            if (i.pid == pid) {
                processName = i.processName;
                break;
            }
        }
        return processName;
    }

    public boolean isMainProcess() {
        return isCurrentProcess(true);
    }

    public boolean isCurrentProcess(boolean defaultValue) {
        String name = getCurrentProcessName();
        // The main process is the one named after the package, ignoring case; an unknown name
        // yields defaultValue, and isMainProcess counts unknown as main.
        return name == null || TextUtils.isEmpty(name) ? defaultValue : name.equalsIgnoreCase(getPackageName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The process name passed here may be null.
        processMonitor = new StatusReporter(Process.myPid(), getCurrentProcessName());

        // 如果 manifest 中 debuggable=true 打开详细调试日志, 否则不打印输出
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            LogUtils.minLevel = Log.VERBOSE;
        } else {
            LogUtils.minLevel = Integer.MAX_VALUE;
        }

        // 最终固定为 0, 覆盖上面的设置
        LogUtils.minLevel = 0;

        // Other processes neither count activities nor receive StatusDispatcher callbacks.
        if (isMainProcess()) {
            registerActivityCounter();
            StatusDispatcher.getInstance().setListener(this);
        }
    }

    /**
     * 主进程注册监听器
     */
    @CallSuper
    public void registerActivityCounter() {
        activityCounter = new ActivityCounter();
        registerActivityLifecycleCallbacks(activityCounter);
    }

    public void onAppForeground() {
        processMonitor.start();
    }

    public void onAppResumed() {
        processMonitor.fail();
    }

    public void onAppStopped() {
        processMonitor.succeed();
    }

    public void onAppBackground() {
        if (serviceManager != null) {
            serviceManager.flushHttp();
        }
        //do cancel
        processMonitor.cancel();
    }

    @Override
    @CallSuper
    public void onCancelled() {
    }

    @Override
    @CallSuper
    public void onRetry() {
    }

    @Override
    @CallSuper
    public void onResumed() {
    }

    @Override
    @CallSuper
    public void onFinished() {
    }

    public static int getResumedCount() {
        return resumedCount;
    }

    public int getStartedCount() {
        return startedCount;
    }

    @Nullable
    public Activity getTopActivity() {
        return topActivity != null ? topActivity.get() : null;
    }

    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value, so onAppForeground fires only on the 0 to 1 step.
        if (startedCount++ == 0) {
            onAppForeground();
        }
        // A weak reference lets a finished activity be garbage-collected even while it is still
        // recorded here.
        topActivity = new WeakReference<>(activity);
    }

    public void onActivityResumed(Activity activity) {
        if (resumedCount++ == 0) {
            onAppResumed();
        }
        topActivity = new WeakReference<>(activity);
    }

    public void onActivityPaused(Activity activity) {
        mainHandler.sendEmptyMessage(2);
    }

    public void onActivityStopped(Activity activity) {
        mainHandler.sendEmptyMessage(1);
        // Cleared only if the stopping activity is still the recorded one; a newer top activity is
        // kept.
        if (topActivity != null && topActivity.get() == activity) {
            topActivity = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public int getCurrentRotation() {
        // Returns the ActivityCounter's count, or 0 in processes where no counter was registered.
        return activityCounter != null ? activityCounter.getCount() : 0;
    }

    /**
     * 获取服务, 必要时先创建服务管理器
     */
    @Nullable
    public <T> T getService(String name) {
        // The volatile field lets this unlocked read skip the lock once the manager exists; the
        // lock keeps two threads from each creating one.
        if (serviceManager != null) {
            return serviceManager.getService(name);
        }
        synchronized (serviceLock) {
            if (serviceManager == null) {
                serviceManager = createServiceManager();
            }
            return serviceManager.getService(name);
        }
    }

    /**
     * 创建服务管理器
     */
    protected ServiceManager createServiceManager() {
        // Subclasses override this to supply a manager with real configuration.
        return new ServiceManager(this);
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }
}
