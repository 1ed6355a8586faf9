/*
 * Reads the device's connection state through ConnectivityManager and its SIM carrier name through
 * TelephonyManager. The static methods take a context on each call. The instance from getInstance
 * keeps the first caller's context and uses it for the no-argument getNetworkType. A null context,
 * a missing system service or no active network gives a neutral answer (INVALID, false, or an
 * empty name) rather than an exception.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Connection state read from ConnectivityManager: whether any network is up, its type, and the
 * carrier's name.
 */
public class NetworkUtils {

    /**
     * Each type pairs the number that getNetworkType() returns with a short label; -1 goes with
     * "none", meaning no connected network.
     */
    public enum NetworkType {
        NETWORKTYPE_INVALID(-1, "none"),
        NETWORKTYPE_WIFI(0, "wifi"),
        NETWORKTYPE_MOBILE(1, "mobile");

        private final int value;
        private final String label;

        NetworkType(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }

    private static volatile NetworkUtils instance;
    private final Context context;

    private NetworkUtils(Context context) {
        // The application context is kept where there is one, so the shared instance does not hold
        // on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Double-checked locking on the volatile field creates one instance; the context passed on any
     * later call is ignored.
     */
    public static NetworkUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkUtils.class) {
                if (instance == null) {
                    instance = new NetworkUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * The value of the current NetworkType.
     */
    public int getNetworkType() {
        return getNetworkType(context).getValue();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORKTYPE_INVALID;
        }
        // Any connected type other than Wi-Fi, Ethernet included, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.NETWORKTYPE_WIFI : NetworkType.NETWORKTYPE_MOBILE;
    }

    /**
     * The name of the SIM's carrier, or "" when there is none.
     */
    public static String getCarrierOperator(Context context) {
        TelephonyManager manager = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getSimOperatorName();
        return name == null ? "" : name;
    }
}
