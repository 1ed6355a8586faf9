/*
 * Static helpers for the client: https-to-http rewriting for certain hosts, a connectivity check
 * and a null-aware map comparison.
 */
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

        String httpsScheme = "https://";
        if (httpsScheme.regionMatches(true, 0, url, 0, httpsScheme.length())) {
            String hostAndPath = url.substring(httpsScheme.length(), url.length());
            int index = hostAndPath.indexOf("/");
            if (index > 0 && hostAndPath.substring(0, index).contains("_")) {
                return "http://" + hostAndPath;
            }
        }
        return url;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // A network that is still connecting counts as available.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean mapsEqual(Map a, Map b) {
        return (a == null && b == null) || (a != null && b != null) && a.equals(b);
    }

}
