/*
 * Reads the active network from ConnectivityManager and answers whether it is connected, what type
 * it is, and whether it is Wi-Fi or mobile data. The methods without a Context parameter use
 * VideoCacheLauncher.appContext. A null context or a missing service counts as no network.
 */
package com.ximalaya.ting.android.xmplaysdk.video.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ximalaya.ting.android.xmplaysdk.video.VideoCacheLauncher;

/**
 * Network state for the player: connected, Wi-Fi or mobile data.
 */
public final class NetworkChecker {
    public static final int NETWORK_NONE = -1;

    private NetworkChecker() {
    }

    private static NetworkInfo activeInfo(Context context) {
        // A null context yields null here, and every caller treats null as not connected.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected(VideoCacheLauncher.appContext);
    }

    /**
     * The ConnectivityManager type of the active network, or -1 when there is none.
     */
    public static int getNetworkType() {
        NetworkInfo info = activeInfo(VideoCacheLauncher.appContext);
        // An active network that is not yet connected also reports NETWORK_NONE rather than its
        // type.
        return info != null && info.isConnected() ? info.getType() : NETWORK_NONE;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
