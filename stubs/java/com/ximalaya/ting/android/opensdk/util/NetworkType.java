// Stand-in for the player SDK's NetworkType (outside code, not served): the connection kind from ConnectivityManager.
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkType {

    public enum NetWorkType {
        NETWORKTYPE_INVALID, NETWORKTYPE_WAP, NETWORKTYPE_2G, NETWORKTYPE_3G, NETWORKTYPE_4G, NETWORKTYPE_WIFI
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnectTONetWork(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectToWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectMOBILE(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static NetWorkType getNetWorkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return NetWorkType.NETWORKTYPE_INVALID;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetWorkType.NETWORKTYPE_WIFI;
        }
        switch (info.getSubtype()) {
            case 1: case 2: case 4: case 7: case 11:
                return NetWorkType.NETWORKTYPE_2G;
            case 13:
                return NetWorkType.NETWORKTYPE_4G;
            default:
                return NetWorkType.NETWORKTYPE_3G;
        }
    }
}
