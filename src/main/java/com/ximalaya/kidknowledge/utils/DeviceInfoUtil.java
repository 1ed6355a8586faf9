package com.ximalaya.kidknowledge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ximalaya.kidknowledge.BuildConfig;
import com.ximalaya.ting.android.encryptservice.DeviceTokenUtil;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The device and app facts sent with requests: version, device id and token, manufacturer,
 * screen, and the user-agent strings built from them.
 */
public class DeviceInfoUtil {
    private static final String PREFS = "device_info";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    private static String deviceToken;

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The device token: the encrypt library's device id (DeviceTokenUtil), which the config center signs as deviceId,
     * kept in the app's preferences once read.
     */
    public static synchronized String getDeviceToken(Context context) {
        if (deviceToken != null) {
            return deviceToken;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_DEVICE_TOKEN, null);
        if (TextUtils.isEmpty(token)) {
            token = DeviceTokenUtil.getDeviceToken(context);
            prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
        }
        deviceToken = token;
        return token;
    }

    /**
     * True once the token has been made.
     */
    public static boolean hasDeviceToken(Context context) {
        return deviceToken != null || !TextUtils.isEmpty(context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DEVICE_TOKEN, null));
    }

    /**
     * Settings.Secure.ANDROID_ID; the device token where there is none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getDeviceToken(context) : id;
    }

    public static String getEncodedManufacturerUncached() {
        try {
            return URLEncoder.encode(Build.MANUFACTURER == null ? "" : Build.MANUFACTURER, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return Build.MANUFACTURER;
        }
    }

    /**
     * The Wi-Fi MAC address; null where the system does not give it.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /**
     * "widthxheight" in pixels, e.g. "1080x1920".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The app's own agent: "democorp(main)/3.10.1/android_1 (MODEL,Android33)/" and the device
     * token.
     */
    public static String getBilyUserAgent(Context context) {
        return "democorp(main)/" + getAppVersion() + "/android_1 (" + Build.MODEL + ",Android" + Build.VERSION.SDK_INT + ")/"
                + getDeviceToken(context);
    }

    /**
     * The agent the web and video clients send: the app, its version and the device.
     */
    public static String getUserAgent(Context context) {
        return String.format(Locale.US, "bily/%s (Linux; Android %s; %s)", getAppVersion(), Build.VERSION.RELEASE, Build.MODEL);
    }

    /**
     * The key the hybrid pages know the app by.
     */
    public static String getXmcorpUserAgent(Context context) {
        return String.format(Locale.US, "xmcorp/%s (Linux; Android %s; %s)", getAppVersion(), Build.VERSION.RELEASE, Build.MODEL);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Opens the system settings page of this app.
     */
    public static void openAppSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
