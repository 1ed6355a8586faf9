/*
 * Classifies the active connection as none, wifi, 2G, 3G, 4G or generic mobile, using
 * ConnectivityManager and the telephony subtype. Listeners share a single broadcast receiver,
 * created on the first addition made while the application context exists. That receiver keeps
 * lastNetType, so each connectivity broadcast tells listeners both the new type and the previous
 * type's ordinal.
 */
package com.ximalaya.ting.android.xmutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.android.xmutil.app.AppHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 当前网络类型的判断，以及网络变化的监听（首个监听注册时在应用上注册连接变化广播）。
 */
public class NetworkType {

    public enum NetType {
        /**
         * Declaration order fixes the ordinals passed to listeners as lastNetType, so reordering
         * these changes what listeners receive.
         */
        NETWORKTYPE_INVALID("no_network"),
        NETWORKTYPE_WIFI("wifi"),
        NETWORKTYPE_2G("2g"),
        NETWORKTYPE_3G("3g"),
        NETWORKTYPE_4G("4g"),
        NETWORKTYPE_MOBILE("mobile");

        private final String name;

        NetType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * CopyOnWriteArrayList lets onReceive iterate while listeners are being added.
     */
    private static final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Created at most once and never replaced; guarded by the class lock in
     * addNetworkChangeListener.
     */
    private static BroadcastReceiver receiver;
    /**
     * The type seen at the last broadcast, or at receiver creation before any broadcast.
     */
    private static volatile NetType lastNetType;

    public static boolean isWifiConnected(Context context) {
        return getNetWorkType(context) == NetType.NETWORKTYPE_WIFI;
    }

    public static NetType getNetWorkType(Context context) {
        // A null context is treated as having no network.
        if (context == null) {
            return NetType.NETWORKTYPE_INVALID;
        }
        return getNetType(context, ServiceUtils.getConnectivityManager(context));
    }

    public static NetType getNetType(Context context, ConnectivityManager connectivityManager) {
        if (connectivityManager == null) {
            return NetType.NETWORKTYPE_INVALID;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as invalid.
        if (info == null || !info.isConnected()) {
            return NetType.NETWORKTYPE_INVALID;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.NETWORKTYPE_WIFI;
        }
        // Connected types other than wifi and mobile fall back to the generic mobile value.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetType.NETWORKTYPE_MOBILE;
        }
        // Subtypes not listed, including newer ones, also fall back to generic mobile.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetType.NETWORKTYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetType.NETWORKTYPE_4G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetType.NETWORKTYPE_3G;
            default:
                return NetType.NETWORKTYPE_MOBILE;
        }
    }

    public static synchronized void addNetworkChangeListener(NetworkChangeListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per broadcast.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        Context context = AppHelper.getApplication();
        // If the application is not yet available, the listener is kept but gets no callbacks
        // until a later add creates the receiver.
        if (receiver == null && context != null) {
            // Records a starting type, so the first broadcast reports a real previous type rather
            // than -1.
            lastNetType = getNetWorkType(context);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetType current = getNetWorkType(context);
                    // Moving from wifi to LTE calls listeners with NETWORKTYPE_4G and 1, the
                    // ordinal of NETWORKTYPE_WIFI.
                    int last = lastNetType == null ? -1 : lastNetType.ordinal();
                    lastNetType = current;
                    for (NetworkChangeListener l : listeners) {
                        l.onNetworkChanged(context, intent, current, last);
                    }
                }
            };
            // Registered on the application context, which the receiver shares with the rest of
            // the app.
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
