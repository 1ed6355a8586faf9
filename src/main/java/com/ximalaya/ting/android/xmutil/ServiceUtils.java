/*
 * Wraps system-service lookup and common device queries behind null-tolerant static helpers.
 * getSystemService is the shared entry: it caches each service by name behind a weak reference,
 * except for the window manager and the layout inflater. Every typed getter and most queries go
 * through it. Several helpers reach hidden framework methods by reflection and turn failures into
 * false, 0, null or zero sizes. inflateView routes inflation through an AspectJ join point and
 * LayoutInflaterAgent's around advice; the call then returns through InflateClosure to
 * inflateViewInternal.
 */
package com.ximalaya.ting.android.xmutil;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.hardware.display.DisplayManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.RequiresPermission;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * @des 系统服务相关工具类
 */
public class ServiceUtils {
    /**
     * Built once in the static initializer and shared by every join point that inflateView
     * creates.
     */
    private static JoinPoint.StaticPart inflateJoinPoint;

    static {
        // Static initializers run in textual order, so this runs before serviceCache is assigned.
        // initJoinPoints therefore must not touch the cache.
        initJoinPoints();
    }

    /**
     * Keyed only by service name, not by context. Whichever context first fetched a service
     * supplies it to all later callers while the weak referent is alive. Once it is cleared, the
     * next call fetches again and overwrites the entry.
     */
    private static Map<String, WeakReference<Object>> serviceCache = new ConcurrentHashMap<>();

    // AspectJ 织入的 LayoutInflater.inflate 调用点
    private static void initJoinPoints() {
        // Describes a call to LayoutInflater.inflate(int, ViewGroup, boolean) returning View, with
        // parameter names resource, root and attachToRoot. The descriptor records the given file
        // name and ServiceUtils as the declaring type.
        Factory factory = new Factory("SystemServiceManager.java", ServiceUtils.class);
        inflateJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 218);
    }

    public static <T> T getSystemService(Context context, String serviceName) {
        // A null context or an empty name returns null without reading or writing the cache.
        if (context == null || TextUtils.isEmpty(serviceName)) {
            return null;
        }
        // 以下系统服务不进行缓存
        if (TextUtils.equals(Context.WINDOW_SERVICE, serviceName)
                || TextUtils.equals(Context.LAYOUT_INFLATER_SERVICE, serviceName)) {
            // These two are fetched from the given context on every call and never cached. The
            // result therefore belongs to the caller's context; for example, an Activity's
            // inflater keeps that Activity's theme.
            return (T) context.getSystemService(serviceName);
        }

        // 检查缓存
        WeakReference<Object> cachedRef = serviceCache.get(serviceName);
        // A hit needs both a map entry and a referent that has not yet been collected.
        if (cachedRef != null && cachedRef.get() != null) {
            return (T) cachedRef.get();
        }

        Object service = context.getSystemService(serviceName);
        // 写入缓存
        if (service != null) {
            // A null service is not stored, so an unavailable service is looked up again on each
            // call. Two concurrent misses may both fetch, and the later put wins.
            serviceCache.put(serviceName, new WeakReference<>(service));
        }
        // This cast is unchecked. A T that does not match the service type fails with
        // ClassCastException at the caller's assignment, not here.
        return (T) service;
    }

    /**
     * Each typed getter below only delegates to getSystemService. They share its caching and
     * return null for a null context or a missing service.
     */
    public static ActivityManager getActivityManager(Context context) {
        return getSystemService(context, Context.ACTIVITY_SERVICE);
    }

    /**
     * This getter and getLayoutInflater bypass the cache, as getSystemService special-cases their
     * names.
     */
    public static WindowManager getWindowManager(Context context) {
        return getSystemService(context, Context.WINDOW_SERVICE);
    }

    public static AudioManager getAudioManager(Context context) {
        return getSystemService(context, Context.AUDIO_SERVICE);
    }

    public static SensorManager getSensorManager(Context context) {
        return getSystemService(context, Context.SENSOR_SERVICE);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return getSystemService(context, Context.NOTIFICATION_SERVICE);
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return getSystemService(context, Context.LAYOUT_INFLATER_SERVICE);
    }

    public static DisplayManager getDisplayManager(Context context) {
        return getSystemService(context, Context.DISPLAY_SERVICE);
    }

    public static CameraManager getCameraManager(Context context) {
        return getSystemService(context, Context.CAMERA_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return getSystemService(context, Context.CONNECTIVITY_SERVICE);
    }

    public static BluetoothManager getBluetoothManager(Context context) {
        return getSystemService(context, Context.BLUETOOTH_SERVICE);
    }

    public static AlarmManager getAlarmManager(Context context) {
        return getSystemService(context, Context.ALARM_SERVICE);
    }

    public static InputMethodManager getInputMethodManager(Context context) {
        return getSystemService(context, Context.INPUT_METHOD_SERVICE);
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return getSystemService(context, Context.TELEPHONY_SERVICE);
    }

    public static PowerManager getPowerManager(Context context) {
        return getSystemService(context, Context.POWER_SERVICE);
    }

    public static WifiManager getWifiManager(Context context) {
        return getSystemService(context, Context.WIFI_SERVICE);
    }

    public static ClipboardManager getClipboardManager(Context context) {
        return getSystemService(context, Context.CLIPBOARD_SERVICE);
    }

    public static LocationManager getLocationManager(Context context) {
        return getSystemService(context, Context.LOCATION_SERVICE);
    }

    public static BatteryManager getBatteryManager(Context context) {
        return getSystemService(context, Context.BATTERY_SERVICE);
    }

    public static AppOpsManager getAppOpsManager(Context context) {
        return getSystemService(context, Context.APP_OPS_SERVICE);
    }

    /**
     * 获取数据业务对应的 subscription id
     *
     * @param context
     * @return subscription id
     */
    public static int getDefaultDataSubscriptionId(Context context) {
        // The result stays 0 on API 21 and below, and whenever the reflective path throws.
        int subscriptionId = 0;
        // API 25 and later use the public static method. API 22 to 24 call the hidden
        // getDefaultDataSubId on the subscription manager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            subscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            try {
                SubscriptionManager subscriptionManager = ServiceUtils.getSystemService(context, Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                Method method = SubscriptionManager.class.getDeclaredMethod("getDefaultDataSubId");
                // If the subscription service came back null, invoking this instance method
                // throws. The exception is caught and the result stays 0.
                subscriptionId = (int) method.invoke(subscriptionManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return subscriptionId;
    }

    /**
     * 获取存储设备 volume path
     *
     * @param context
     * @return volume paths
     */
    public static String[] getVolumePaths(Context context) {
        StorageManager manager = ServiceUtils.getSystemService(context, Context.STORAGE_SERVICE);
        if (manager == null) {
            return null;
        }
        String[] paths = null;
        try {
            // getVolumePaths is looked up by reflection on the runtime class. Any failure is
            // printed and leaves the result null.
            Method method = manager.getClass().getMethod("getVolumePaths");
            method.setAccessible(true);
            paths = (String[]) method.invoke(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * 检查是否打开了 LOCATION
     *
     * @param context
     * @return 是否打开了 LOCATION
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = ServiceUtils.getSystemService(context, Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }

        // Either provider is enough. With GPS off and network location on, the result is true.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gps || network;
    }

    /**
     * Inflates resId without attaching it to root. The inflation goes through
     * LayoutInflaterAgent's around advice, not a direct inflate call. Returns null when no
     * inflater is available, and passes on anything the advice throws.
     */
    public static View inflateView(Context context, int resId, ViewGroup root)
            throws Throwable {
        LayoutInflater inflater = getLayoutInflater(context);
        if (inflater == null) return null;
        // inflate 调用经 AspectJ 织入，交由 LayoutInflaterAgent 的环绕通知处理
        JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, null, inflater, new Object[]{
                Conversions.intObject(resId), root, Conversions.booleanObject(false)
        });
        LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
        // The element order must match the indices InflateClosure.run reads. attachToRoot is
        // always false, so root only supplies layout params and the view is not added to it.
        Object[] state = {inflater, Conversions.intObject(resId), root, Conversions.booleanObject(false), joinPoint};
        // The advice gets the closure. When it proceeds, InflateClosure.run calls
        // inflateViewInternal. Whatever the advice returns is cast to View.
        return (View) agent.aroundInflate(new InflateClosure(state).linkClosureAndJoinPoint(16));
    }

    // inflateView 的回调
    static final View inflateViewInternal(LayoutInflater inflater, int resId, ViewGroup root,
                                          boolean attachToRoot, JoinPoint jp) {

        // The join point is carried only for the advice's benefit. The inflation itself is a plain
        // inflate call.
        return inflater.inflate(resId, root, attachToRoot);
    }

    /**
     * 设置 APP 的无障碍功能（当前版本仅设置SDK版本为 JELLY_BEAN_MR1(17) 时才能正常设置无障碍）
     *
     * @param context
     * @param open
     */
    public static void setAccessibilityEnabled(Context context, boolean open) {
        // Only a device running exactly API 17 is affected. On every other version this method
        // does nothing.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                AccessibilityManager accessibilityManager = ServiceUtils.getSystemService
                        (context, Context.ACCESSIBILITY_SERVICE);
                // A null accessibility service leads to a NullPointerException on this line. It is
                // caught with the reflection failures below and logged.
                Method method = accessibilityManager.getClass().getDeclaredMethod("setState", int.class);
                LogUtil.log("WebUtil_switchAccessibility " + (open ? "开" : "关"));
                method.setAccessible(true);
                // The hidden setState receives 1 to turn the feature on and 0 to turn it off.
                method.invoke(accessibilityManager, open ? 1 : 0);
            } catch (Exception e) {
                LogUtil.log("WebUtil_Exception" + e.getMessage());
            }
        }
    }

    /**
     * 屏幕是否为亮屏状态
     *
     * @param context
     * @return 是否为亮屏状态
     */
    public static boolean isScreenOn(Context context) {
        PowerManager pm = getPowerManager(context);
        if (pm == null) return false;

        try {
            // An exception from the power service gives false, the same result as a missing
            // PowerManager.
            return pm.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 流量开关是否打开
     *
     * @param context
     * @return true - 打开，false 关闭
     */
    public static boolean isMobileDataEnabled(Context context) {
        try {
            TelephonyManager manager = ServiceUtils.getTelephonyManager(context);
            if (manager == null) return false;
            // Reads the hidden getDataEnabled by reflection. Any failure returns false, which a
            // caller cannot tell apart from data being off.
            Method method = manager.getClass().getDeclaredMethod("getDataEnabled");
            method.setAccessible(true);
            if (method != null) {
                return (Boolean) method.invoke(manager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @RequiresPermission(android.Manifest.permission.MODIFY_PHONE_STATE)
    public static boolean setMobileDataEnabled(Context context, boolean enabled) {
        // <uses-permission android:name="android.permission.MODIFY_PHONE_STATE" />
        try {
            TelephonyManager manager = ServiceUtils.getTelephonyManager(context);
            if (manager == null) return false;
            Method method = manager.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
            method.setAccessible(true);
            if (method != null) {
                // true means only that the reflective call returned without throwing. A missing
                // MODIFY_PHONE_STATE permission surfaces as an exception, which is caught and
                // gives false.
                method.invoke(manager, enabled);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 监听通话状态
     *
     * @param context
     * @param listener
     * @return TelephonyManager
     */
    public static TelephonyManager listenPhoneState(Context context, PhoneStateListener listener) {
        return listenPhoneStateWithFlags(context, Context.TELEPHONY_SERVICE, listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 根据 serviceName 监听通话状态
     *
     * @param context
     * @param serviceName Context.TELEPHONY_SERVICE & Context.TELEPHONY_SUBSCRIPTION_SERVICE & Context.TELECOM_SERVICE
     * @param listener
     * @return TelephonyManager
     */
    public static TelephonyManager listenPhoneStateByService(Context context, String serviceName,
                                                             PhoneStateListener listener) {
        return listenPhoneStateWithFlags(context, serviceName, listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 监听通话状态
     *
     * @param context
     * @param serviceName Context.TELEPHONY_SERVICE & Context.TELEPHONY_SUBSCRIPTION_SERVICE & Context.TELECOM_SERVICE
     * @param listener
     * @param flags
     * @return TelephonyManager
     */
    public static TelephonyManager listenPhoneStateWithFlags(Context context, String serviceName,
                                                             PhoneStateListener listener, int flags) {
        // A null listener returns null without fetching a service or registering anything.
        if (listener == null) return null;
        Object service = ServiceUtils.getSystemService(context, serviceName);
        // A name whose service is not a TelephonyManager yields null and registers nothing.
        // Because of the cache, every caller using the same name shares one manager.
        TelephonyManager manager = service instanceof TelephonyManager ? (TelephonyManager) service : null;
        if (manager == null) return null;
        // The returned manager is the one a caller later passes to listen with
        // PhoneStateListener.LISTEN_NONE to stop the callbacks.
        manager.listen(listener, flags);
        return manager;
    }

    /**
     * 复制文本到剪切板
     *
     * @param context
     * @param text
     * @return true - success, false - fail
     */
    public static boolean copyTextToClipboard(Context context, final String text) {
        // Delegates with a null label, which ClipData accepts.
        return copyLabeledTextToClipboard(context, null, text);
    }

    /**
     * 复制文本到剪切板
     *
     * @param context
     * @param label
     * @param text
     * @return true - success, false - fail
     */
    public static boolean copyLabeledTextToClipboard(Context context, String label, final String text) {
        // A null text returns false before the clipboard is touched. An empty string is still
        // copied.
        if (text == null) {
            return false;
        }
        ClipboardManager clipboardManager = getClipboardManager(context);
        if (clipboardManager == null) {
            return false;
        }
        try {
            // Any throwable while setting the clip, such as a platform refusal, is printed and
            // reported as false.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 检查 wifi 开关是否打开
     *
     * @param context
     * @return 开关是否打开
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null) return false;
        return wifiManager.isWifiEnabled();
    }

    /**
     * 是否是 wifi 联网
     *
     * @param context
     * @return 是否是 wifi 联网
     */
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isWifiNetwork(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager == null) return false;
        // true only when an active network exists and its legacy type is TYPE_WIFI. A missing
        // active network gives false.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 判断是否网络连接
     *
     * @param context
     * @return true - 联网了，false - 未联网
     */
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = getConnectivityManager(context);
        if (connectivity == null) return false;
        try {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // A network that is still connecting counts as connected here, and any exception gives
            // false.
            if (info != null && info.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置 SoftInput
     *
     * @param editText
     * @param visibility
     * @return true - success, false - fail
     */
    public static boolean setSoftInputVisible(View editText, boolean visibility) {
        if (editText == null) return false;
        InputMethodManager imm = getInputMethodManager(editText.getContext());
        if (imm == null) return false;
        // This returns true once the request is sent, whether or not the input method shows.
        // Hiding is only attempted while the InputMethodManager is active.
        if (visibility) {
            imm.showSoftInput(editText, 0);
        } else if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return true;
    }

    /**
     * toggle SoftInput
     *
     * @param context
     * @return true - success, false - fail
     */
    public static boolean toggleSoftInput(Context context) {
        // Delegates with showFlags 0 and HIDE_NOT_ALWAYS.
        return toggleSoftInputWithFlags(context, 0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * toggle SoftInput
     *
     * @param context
     * @param showFlags
     * @param hideFlags
     * @return true - success, false - fail
     */
    public static boolean toggleSoftInputWithFlags(Context context, int showFlags, int hideFlags) {
        InputMethodManager imm = getInputMethodManager(context);
        if (imm == null) return false;
        // The toggle applies to whatever window currently has input focus. The true result only
        // means a manager was found.
        imm.toggleSoftInput(showFlags, hideFlags);
        return true;
    }

    /**
     * 隐藏软键盘
     *
     * @param context
     * @param token   一般为 view.getWindowToken()
     * @param flags   一般为 InputMethodManager.HIDE_NOT_ALWAYS 或者 InputMethodManager.HIDE_IMPLICIT_ONLY
     * @return true- success, false - fail
     */
    public static boolean hideSoftInput(Context context, IBinder token, int flags) {
        // A null token is rejected before the service is fetched.
        if (token == null) return false;
        InputMethodManager imm = getInputMethodManager(context);
        if (imm == null) return false;
        imm.hideSoftInputFromWindow(token, flags);
        return true;
    }

    /**
     * 显示软键盘
     *
     * @param view
     * @return true- success, false - fail
     */
    public static boolean showSoftInput(View view) {
        return showSoftInputWithFlags(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 显示软键盘
     *
     * @param view
     * @param flags
     * @return true- success, false - fail
     */
    public static boolean showSoftInputWithFlags(View view, int flags) {
        if (view == null) return false;
        InputMethodManager imm = getInputMethodManager(view.getContext());
        if (imm == null) return false;
        // Unlike setSoftInputVisible, this passes on the input method manager's own result.
        return imm.showSoftInput(view, flags);
    }

    /**
     * 请求播放音乐时播放权，会抢占其他要停止播放的App
     *
     * @param context
     * @param listener
     * @return true - success, false - fail
     */
    public static boolean requestAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        final AudioManager am = getAudioManager(context);
        if (am == null) return false;
        // Requests a transient gain on the music stream. The listener is told of later focus
        // changes, and any result other than GRANTED gives false.
        int result = am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        return true;
    }

    @RequiresPermission(android.Manifest.permission.VIBRATE)
    public static boolean vibrate(Context context, long time) {
        // Zero or negative durations are rejected before the vibrator service is fetched.
        if (time <= 0) {
            return false;
        }
        Vibrator v = ServiceUtils.getSystemService(context, android.content.Context.VIBRATOR_SERVICE);
        if (v == null) {
            return false;
        }
        // The duration is in milliseconds.
        v.vibrate(time);
        return true;
    }

    /**
     * get screen width and height
     *
     * @param context may be null
     * @return 数组size=2，前一个值代表屏幕宽度，后一个代表屏幕高度，单位 px
     */
    public static int[] getScreenSize(Context context) {
        int width = 0, height = 0;
        if (context == null) return new int[]{width, height};

        // The application context is used, so the uncached WindowManager comes from the app rather
        // than from a possibly short-lived Activity.
        WindowManager wm = getWindowManager(context.getApplicationContext());
        if (wm == null) return new int[]{width, height};

        Display display = wm.getDefaultDisplay();
        if (display == null) return new int[]{width, height};

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics can leave out areas such as the navigation bar. getRealScreenSize reports the
        // full display instead.
        display.getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        return new int[]{width, height};
    }

    /**
     * get real screen width and height
     *
     * @param context
     * @return 数组size=2，前一个值代表屏幕宽度，后一个代表屏幕高度，单位 px
     */
    public static int[] getRealScreenSize(Context context) {
        int width = 0, height = 0;
        if (context == null) return new int[]{width, height};

        WindowManager wm = getWindowManager(context.getApplicationContext());
        if (wm == null) return new int[]{width, height};

        Display display = wm.getDefaultDisplay();
        if (display == null) return new int[]{width, height};

        // getRealMetrics is called by reflection. A failure leaves width and height at 0, the same
        // as the early returns.
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[]{width, height};
    }

    /**
     * 判断此app是否在最近任务栏中
     *
     * @param context
     * @return true - app 在最近任务栏出现过
     */
    public static boolean isAppInRecentTasks(Context context, String pkg) {
        // An empty package or a missing ActivityManager is treated as present and returns true.
        if (TextUtils.isEmpty(pkg)) return true;
        ActivityManager am = ServiceUtils.getActivityManager(context);
        if (am == null) return true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, getAppTasks lists only this app's own tasks. A match means one of them
            // has a base intent naming pkg.
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            if (tasks == null || tasks.isEmpty()) return false;

            for (ActivityManager.AppTask task : tasks) {
                ActivityManager.RecentTaskInfo info = task == null ? null : task.getTaskInfo();
                if (info != null && info.baseIntent != null && info.baseIntent.getComponent() != null && TextUtils.equals(pkg,
                        info.baseIntent.getComponent().getPackageName())) {
                    return true;
                }
            }
        } else {
            // Older versions scan up to 100 recent tasks, skipping unavailable ones, and check
            // each base intent's package.
            List<ActivityManager.RecentTaskInfo> recentTaskInfos = am.getRecentTasks(100, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
            if (recentTaskInfos == null || recentTaskInfos.isEmpty()) return false;
            for (int i = 0; i < recentTaskInfos.size(); ++i) {
                ActivityManager.RecentTaskInfo info = recentTaskInfos.get(i);
                if (info != null && info.baseIntent != null && info.baseIntent.getComponent() != null && TextUtils.equals(pkg,
                        info.baseIntent.getComponent().getPackageName())) {
                    return true;
                }
            }
        }

        // Reached only when tasks exist and none has a base intent component in pkg.
        return false;
    }
}
