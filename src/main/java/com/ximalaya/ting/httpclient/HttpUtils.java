package com.ximalaya.ting.httpclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Map;

class HttpUtils {
    // 主机名包含下划线的 https 地址改用 http
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String regEx = "https://";
        if (regEx.regionMatches(true, 0, url, 0, regEx.length())) {
            String string = url.substring(regEx.length(), url.length());
            int index = string.indexOf("/");
            if (index > 0 && string.substring(0, index).contains("_")) {
                url = "http://" + string;
                return url;
            }
        }
        return url;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean mapsEqual(Map a, Map b) {
        return (a == null && b == null) || (a != null && b != null) && a.equals(b);
    }

}
