/*
 * Static helpers over the host app. They reach the Application and the top Activity through
 * AppHelper, run work on the UI or a worker thread, and read package metadata and screen size.
 * They also show toasts, keep an on/off switch in the trace preferences, and decode URL-encoded
 * text. Each package query defaults to the app's own package name; its *Of variant returns null,
 * or -1 for the version code, on an empty name or an unknown package.
 */
package com.ximalaya.ting.android.xmtrace.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ximalaya.ting.android.xmtrace.ConfigUploader;
import com.ximalaya.ting.android.xmtrace.TraceConfig;
import com.ximalaya.ting.android.xmtrace.TraceApi;
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;
import com.ximalaya.ting.android.xmutil.ProcessUtils;
import com.ximalaya.ting.android.xmutil.app.AppHelper;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AppInfo {

    private static final String EMPTY = "";

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private AppInfo() {
    }

    public static int dpToPx(int dp) {
        return AppHelper.pxToDp(dp);
    }

    /////////////////////////////////////////////////////////////////////////
    // Android
    /////////////////////////////////////////////////////////////////////////

    public static Activity getTopActivity() {
        return AppHelper.getTopActivity();
    }

    public static Application getApplication() {
        return AppHelper.getApplication();
    }

    public static boolean isNetworkConnected() {
        return ProcessUtils.isAppInForeground(getApplication());
    }

    public static void runOnMainThread(Runnable runnable) {
        AppHelper.runOnUiThread(runnable);
    }

    /**
     * Hands the runnable to AppHelper's worker thread instead of the caller's thread.
     */
    public static void runOnWorkThread(Runnable runnable) {
        AppHelper.runOnWorkerThread(runnable);
    }

    /**
     * Runs the runnable on the UI thread after delayMillis milliseconds.
     */
    public static void runDelayed(Runnable runnable, long delayMillis) {
        AppHelper.postUiDelayed(runnable, delayMillis);
    }

    /////////////////////////////////////////////////////////////////////////
    // Package
    /////////////////////////////////////////////////////////////////////////

    public static Signature[] getAppSignatures() {
        // Signatures of the running app's own package; getSignaturesOf describes the null cases.
        return getSignaturesOf(getApplication().getPackageName());
    }

    public static Signature[] getSignaturesOf(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        PackageManager pm = getApplication().getPackageManager();
        try {
            // Without GET_SIGNATURES the returned PackageInfo would carry no signatures.
            PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            return (pi == null) ? null : pi.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            ViewTraceUtils.logError(e);
            return null;
        }
    }

    public static String getApkPath() {
        return getApkPathOf(getApplication().getPackageName());
    }

    public static String getApkPathOf(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        PackageManager pm = getApplication().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            // sourceDir is the path of the installed base APK file.
            return pi != null ? pi.applicationInfo.sourceDir : null;
        } catch (PackageManager.NameNotFoundException e) {
            ViewTraceUtils.logError(e);
            return null;
        }
    }

    public static String getVersionName() {
        return getVersionNameOf(getApplication().getPackageName());
    }

    public static String getVersionNameOf(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        PackageManager pm = getApplication().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            return pi != null ? pi.versionName : null;
        } catch (PackageManager.NameNotFoundException e) {
            ViewTraceUtils.logError(e);
            return null;
        }
    }

    public static int getVersionCode() {
        return getVersionCodeOf(getApplication().getPackageName());
    }

    public static int getVersionCodeOf(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return -1;
        }
        PackageManager pm = getApplication().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            // -1 marks an empty name or an unknown package, separate from any real version code.
            return pi != null ? pi.versionCode : -1;
        } catch (PackageManager.NameNotFoundException e) {
            ViewTraceUtils.logError(e);
            return -1;
        }
    }

    public static String getAppLabel() {
        return getAppLabelOf(getApplication().getPackageName());
    }

    public static String getAppLabelOf(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        // Unlike the other lookups this catches every exception, so any failure in the lookup or
        // in loading the label yields null.
        try {
            PackageManager pm = getApplication().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            return pi != null ? pi.applicationInfo.loadLabel(pm).toString() : null;
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
            return null;
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // Channel
    /////////////////////////////////////////////////////////////////////////

    public static String getChannel() {
        return ProcessUtils.getProcessName(getApplication());
    }

    /////////////////////////////////////////////////////////////////////////
    // Screen
    /////////////////////////////////////////////////////////////////////////

    public static int getScreenHeight() {
        return BaseDeviceUtil.getScreenHeight(AppInfo.getApplication());
    }

    public static int getScreenWidth() {
        return BaseDeviceUtil.getScreenWidth(AppInfo.getApplication());
    }

    public static void showToast(final Context context, final String message) {
        // A null or empty message shows nothing. On the main thread the toast is shown at once;
        // from any other thread it is posted to the UI thread, because a Toast needs a Looper
        // thread.
        if (!TextUtils.isEmpty(message)) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else {
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Preference key under which the explore switch is kept in TraceConfig's preferences.
     */
    private static final String EXPLORE_SWITCH_KEY = "EXPLORE_SWITCH_KEY";

    public static void setExploreSwitch(boolean status) {
        // Silently skipped when TraceApi has no context yet; apply() writes the preference
        // asynchronously.
        Context context = TraceApi.getInstance().getContext();
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = TraceConfig.getPrefs(context).edit();
        editor.putBoolean(EXPLORE_SWITCH_KEY, status);
        editor.apply();
    }

    public static boolean isExploreSwitchOn() {
        Context context = TraceApi.getInstance().getContext();
        if (context == null) {
            return false;
        } else {
            // Defaults to on when the switch was never set; it reads off only when there is no
            // context or it was stored as false.
            return TraceConfig.getPrefs(context).getBoolean(EXPLORE_SWITCH_KEY, true);
        }
    }

    public static String decodeUrl(String data) {

        String ret;

        // Tries a plain UTF-8 decode first, so "a%20b" gives "a b". Malformed input such as "100%"
        // makes URLDecoder throw IllegalArgumentException, and decoding moves on to decodeUrlSafe.
        // A null data fails both steps.
        try {
            ret = URLDecoder.decode(data, "utf-8");
        } catch (Throwable t) {
            try {
                ret = decodeUrlSafe(data);
            } catch (Throwable ignored) {

                ret = null;

                // Reached only when both decodes threw: the result is null, and the raw input with
                // the first error's message is uploaded through ConfigUploader using the current
                // config.
                TraceConfig configuration = TraceApi.getInstance().getConfig();
                Map<String, Object> extras = new HashMap<>();

                extras.put("result", "data : " + data);
                extras.put("errMsg", "getEncodeData err : " + t.getMessage());
                extras.put("", configuration.getCid());
                extras.put("localCid", configuration.getCid());
                ConfigUploader.upload(configuration, extras);

            }
        }

        return ret;
    }

    /**
     * Throws instead of catching, so decodeUrl can fall through to its reporting branch.
     */
    public static String decodeUrlSafe(String data) throws Exception {
        String pata = "";
        String channel = "";
        data = data.replaceAll(pata, "%25");

        return URLDecoder.decode(data.replaceAll("\\+", channel), "utf-8");
    }

}
