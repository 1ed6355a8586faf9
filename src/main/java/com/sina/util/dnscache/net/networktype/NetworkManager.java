/*
 * Keeps the current network type in a single cached field. The constructor reads it first, and
 * onNetworkChanged, which the connectivity receiver calls, reads it again; getNetworkType only
 * returns the cached value. Util does the actual reading from the active NetworkInfo.
 */
package com.sina.util.dnscache.net.networktype;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sina.util.dnscache.DNSCache;

/** The device's current network, read from ConnectivityManager. */
public class NetworkManager {
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_UNKNOWN = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;

    private static volatile NetworkManager instance;

    /**
     * Stays unchanged between onNetworkChanged calls, so a type read before DNSCache.sContext was
     * set remains NETWORK_UNKNOWN until the next change.
     */
    private int networkType = NETWORK_UNKNOWN;

    private NetworkManager() {
        networkType = Util.getNetworkType();
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    public int getNetworkType() {
        return networkType;
    }

    /** Called when connectivity changes: the type is read again. */
    public void onNetworkChanged() {
        networkType = Util.getNetworkType();
    }

    public static class Util {
        /** -1 no network, 0 unknown, 1 Wi-Fi, 2/3/4 mobile generations. */
        public static int getNetworkType() {
            // With no context yet the type cannot be read, and the result is unknown rather than
            // none.
            Context context = DNSCache.sContext;
            if (context == null) {
                return NETWORK_UNKNOWN;
            }
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                // An active network that is not connected counts as no network.
                if (info == null || !info.isConnected()) {
                    return NETWORK_NONE;
                }
                // Ethernet is grouped with Wi-Fi.
                if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    return NETWORK_WIFI;
                }
                // Connected types other than Wi-Fi, Ethernet and mobile give unknown.
                if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                    return NETWORK_UNKNOWN;
                }
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return NETWORK_2G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NETWORK_4G;
                    // Every mobile subtype not listed above, including an unknown subtype, is
                    // treated as 3G.
                    default:
                        return NETWORK_3G;
                }
            } catch (Exception e) {
                // Covers, for example, a SecurityException when the app lacks the network-state
                // permission.
                return NETWORK_UNKNOWN;
            }
        }
    }
}
