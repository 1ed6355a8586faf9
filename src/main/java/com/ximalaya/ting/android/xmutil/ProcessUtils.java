/*
 * Works out which process the code runs in and queries the app's other running processes.
 * getProcessName tries up to three sources in turn: Application.getProcessName on API 28 and
 * later, then ActivityThread.currentProcessName by reflection, then the running-process list or
 * /proc/<pid>/cmdline. It keeps the first non-empty name in a static field. isMainProcess compares
 * that name with the app's declared process name. The remaining methods use the ActivityManager
 * from ServiceUtils, which may be cached, to check foreground state or presence, or to kill
 * processes with the same uid.
 */
package com.ximalaya.ting.android.xmutil;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.List;

/**
 * @des 进程相关工具类
 */
public class ProcessUtils {
    private static final String TAG = "l";
    /**
     * getProcessName writes this field on each strategy it tries. Only a non-empty value
     * short-circuits later calls, so an empty or null result is computed again on the next call.
     */
    private static String cachedProcessName;

    /**
     * 是否为主进程
     *
     * @param context
     * @return 是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        // A null context always reports false. No lookup is attempted.
        if (context == null) return false;
        String mainName = null;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo != null) {
            mainName = applicationInfo.processName;
        }
        // If the manifest sets no process name, the package name is used, which is the default
        // name of the main process.
        if (TextUtils.isEmpty(mainName)) {
            mainName = context.getPackageName();
        }
        String processName = getProcessName(context);
        // If both names are empty, the right side becomes "" and the result is true. Otherwise the
        // result is true only when the names match exactly, e.g. "com.app" against "com.app:push"
        // gives false.
        return mainName.equals(TextUtils.isEmpty(mainName) ? "" : processName);
    }

    /**
     * 获取当前进程的进程名
     *
     * @param context
     * @return 获取当前进程的进程名
     */
    public static String getProcessName(Context context) {
        // A cached non-empty name is returned at once, so the strategies below run at most until
        // one succeeds.
        if (!TextUtils.isEmpty(cachedProcessName)) return cachedProcessName;

        // 方案1
        cachedProcessName = getApplicationProcessName();
        if (!TextUtils.isEmpty(cachedProcessName)) return cachedProcessName;

        // 方案2
        cachedProcessName = getActivityThreadProcessName();
        if (!TextUtils.isEmpty(cachedProcessName)) return cachedProcessName;

        // 方案3
        cachedProcessName = getProcessNameFromProc(context);
        return cachedProcessName;
    }

    /**
     * 获取 Application 进程名
     *
     * @return 进程名
     */
    private static String getApplicationProcessName() {
        // Application.getProcessName exists only from API 28 (P). Earlier versions return null, so
        // getProcessName falls through to the next strategy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                return Application.getProcessName();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取 ActivityThread 的进程名
     *
     * @return 进程名
     */
    private static String getActivityThreadProcessName() {
        String processName = null;
        try {
            // Reflective lookup of a hidden static method. Any failure is printed and leaves the
            // result null.
            Class<?> clazz = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method method = clazz.getDeclaredMethod("currentProcessName", new Class[0]);
            method.setAccessible(true);
            processName = (String) method.invoke(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * 获取 /proc/<pid>/cmdline 中的进程名
     *
     * @param ctx
     * @return 进程名
     */
    public static String getProcessNameFromProc(Context ctx) {
        // Failure paths here return "" rather than null.
        if (ctx == null) return "";
        int pid = android.os.Process.myPid();
        if (pid <= 0) return "";
        // 先从 process list 中查进程
        ActivityManager manager = ServiceUtils.getActivityManager(ctx);
        if (manager != null) {
            try {
                // The list comes from the ActivityManager first, matched by this process's pid.
                // Any exception is logged and the /proc fallback below is used instead.
                List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
                if (processes != null) {
                    ActivityManager.RunningAppProcessInfo curProcess = null;
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        if (process.pid == pid) {
                            curProcess = process;
                            break;
                        }
                    }
                    if (curProcess != null) {
                        return curProcess.processName;
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "getProcessNameInternal exception:" + ex.getMessage());
            }
        }

        // 查 /proc/<pid>/cmdline
        FileInputStream fis = null;
        try {
            fis = new FileInputStream("/proc/" + pid + "/cmdline");
            // At most 128 bytes are read, so a longer process name is cut at that length.
            byte[] buff = new byte[128];
            int length = fis.read(buff);
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    // Bytes from 0x80 upward are negative as Java bytes, so this stops at the
                    // first NUL or non-ASCII byte. For example, "com.app:push" followed by a 0
                    // byte gives a length of 12.
                    if ((((int) buff[i]) & 0x00ff) > 0x80 || buff[i] <= 0) {
                        length = i;
                        break;
                    }
                }
                // Only the ASCII bytes before the cut are decoded, using the platform default
                // charset.
                return new String(buff, 0, length);
            }
        } catch (Exception e) {
            Log.e(TAG, "getProcessNameInternal exception:" + e.getMessage());
        } finally {
            // Errors while closing are swallowed, so they cannot replace the value already
            // returned.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }

        return "";
    }

    /**
     * 判断当前 app 是否运行在前台
     *
     * @param context
     * @return 是否运行在前台
     */
    public static boolean isAppInForeground(Context context) {
        if (context == null) return false;
        ActivityManager manager = ServiceUtils.getActivityManager(context);
        if (manager == null) return false;

        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null && !processes.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process whose name equals the package name counts. A secondary process
                // such as "pkg:remote" in the foreground does not make this true.
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * kill 掉同一个 app 跑在其他进程中的进程
     *
     * @param context
     */
    public static void killOtherAppProcesses(Context context) {
        if (context == null) return;
        ActivityManager manager = ServiceUtils.getActivityManager(context);
        if (manager == null) return;

        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return;

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matching uid selects processes of this app or any app sharing its user id. The
            // current pid is skipped so the caller keeps running.
            if (process.uid == android.os.Process.myUid() && process.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(process.pid);
            }
        }
    }

    /**
     * 判断某个 android 应用是否在运行
     *
     * @param context
     * @param processName android应用的包名(即进程名)
     * @return true - 应用正在运行，false - 应用未运行
     */
    public static boolean isProcessRunning(Context context, String processName) {
        // A null context or an empty name gives false before any service is fetched.
        if (context == null || TextUtils.isEmpty(processName)) return false;
        ActivityManager manager = ServiceUtils.getActivityManager(context);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
        try {
            // If getActivityManager returned null, the resulting NullPointerException is caught
            // here, and the method returns false below.
            appProcesses = manager.getRunningAppProcesses();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
            // This is an exact name match, so a secondary process must be given with its suffix,
            // e.g. "pkg:push".
            if (process.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }
}
