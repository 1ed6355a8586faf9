/*
 * Static helpers that query the connectivity service. They report whether the active network is
 * mobile, whether any network is connected or connecting, and the network type name in upper case.
 * The first two return false for a null context or when there is no active network. The type
 * lookup returns an empty string when the type is unknown or invalid.
 */
package com.ximalaya.kidknowledge.pages.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmutil.NetworkType;
import com.ximalaya.ting.android.xmutil.ServiceUtils;

import java.util.Locale;

public class NetworkUtil {
    /**
     * 判断为移动网络
     *
     * @param context 应用信息
     * @return 是否为移动网络
     */
    public static boolean isMobileNetwork(Context context) {
        if (context == null) {
            return false;
        }

        Context appContext = context.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager)
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentInfo = connectivityManager.getActiveNetworkInfo();

        if (currentInfo != null && currentInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断网络是否可用
     *
     * @param context 应用信息
     * @return 是否联网
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        Context appContext = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available, not only a fully connected one.
        return (info != null && info.isConnectedOrConnecting());
    }

  
    public static String getCurrentNetworkType(@NonNull Context context) {
        // Same as getNetworkType, with the manager taken from ServiceUtils.
        return getNetworkType(context, ServiceUtils.getConnectivityManager(context));
    }

    /**
     * 获取用户的网络类型
     */
    public static String getNetworkType(@NonNull Context context, ConnectivityManager connectivityManager) {
        String netType = "";
        NetworkType.NetType netState = NetworkType.getNetType(context, connectivityManager);
        if (netState == null) {
            return netType;
        }
        // An invalid type keeps the empty string. Any other type returns its name upper-cased in
        // the default locale, so a name "x" becomes "X".
        switch (netState) {
            case NETWORKTYPE_INVALID:

                break;
            default:
                netType = netState.getName();
                break;
        }
        //将所有的结果都转换为大写
        return netType.toUpperCase(Locale.getDefault());
    }
}
