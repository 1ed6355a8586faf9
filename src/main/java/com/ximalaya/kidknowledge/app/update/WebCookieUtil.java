/*
 * Static helpers that build a cookie string describing the device and app for web requests, and a
 * cached user-agent string. Values come from DeviceInfoUtil, the application's package name and
 * the Build fields.
 */
package com.ximalaya.kidknowledge.app.update;

import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.utils.DeviceInfoUtil;

import java.net.URLEncoder;

public class WebCookieUtil {

    private static String cachedUserAgent;

    public static String buildCookie() {
        StringBuilder builder = new StringBuilder();
        // The first attribute is a fixed 1, then the device type, device token and app version
        // joined by & without key names; an empty token or version leaves an empty slot, so with
        // both missing it reads 1&_device=android&&;.
        builder.append(1);

        builder.append("&_device=");
        builder.append("android");

        builder.append("&");
        String deviceToken = DeviceInfoUtil.getDeviceToken(MainApplication.getInstance());
        if(!TextUtils.isEmpty(deviceToken)){
            builder.append(deviceToken);
        }

        builder.append("&");
        String appVersion = DeviceInfoUtil.getAppVersion();
        if (!TextUtils.isEmpty(appVersion)) {
            builder.append(appVersion);
        }
        builder.append(";");

        builder.append("impl=");
        builder.append(getAppPackage());
        builder.append(";");
        builder.append("osversion=");
        builder.append(Build.VERSION.SDK_INT);
        builder.append(";");

        builder.append("XUM=");
        try {
            // A failure while reading the MAC address is swallowed, leaving XUM= empty.
            String macAddress = DeviceInfoUtil.getMacAddress(MainApplication.getInstance());
            if (!TextUtils.isEmpty(macAddress)) {
                builder.append(macAddress);
            }
        } catch (Exception e) {
            // ignore
        }
        builder.append(";");
        builder.append("channel=");
        builder.append("corp");
        builder.append(";");

        // The domain and path attributes end the string, each followed by a semicolon.
        builder.append("domain=");
        builder.append(".vendor.example");
        builder.append(";path=");
        builder.append("/");
        builder.append(";");

        return builder.toString();
    }

    public static String getUserAgent() {
        // Built once and reused; it is rebuilt only while the cache is empty. The layout is ting_
        // plus version, then the URL-encoded model and Android plus SDK level in parentheses; a
        // model "AB 12" on SDK 30 gives (AB+12,Android30).
        if (TextUtils.isEmpty(cachedUserAgent)) {
            StringBuilder builder = new StringBuilder();
            builder.append("ting_");
            builder.append(DeviceInfoUtil.getAppVersion());
            builder.append("(");

            try {
                builder.append(URLEncoder.encode(Build.MODEL, "utf-8"));
            } catch (Exception e) {
                // If encoding fails the model is left out, but the rest of the string is still
                // built and cached.
                e.printStackTrace();
            }
            builder.append(",");
            builder.append("Android" + Build.VERSION.SDK_INT);
            builder.append(")");

            cachedUserAgent = builder.toString();
        }
        return cachedUserAgent;
    }

    private static String getAppPackage() {
        return MainApplication.getInstance().getPackageName();
    }
}
