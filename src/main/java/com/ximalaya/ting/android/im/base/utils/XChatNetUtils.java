/*
 * Reads the active network from ConnectivityManager and reports whether it is connected, its type,
 * or a readable name. A null context, a missing service, or no connected network all count as no
 * network.
 */
package com.ximalaya.ting.android.im.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class XChatNetUtils {
    public static final int NETWORK_TYPE_NONE = -1;

    /**
     * Null when there is no context or no service; every method below treats null as offline.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkAvaliable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /** The ConnectivityManager type of the active network, or -1 without one. */
    public static int getNetType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Example: a connected Wi-Fi network gives ConnectivityManager.TYPE_WIFI, while a network
        // still connecting gives -1, as if there were none.
        return info != null && info.isConnected() ? info.getType() : NETWORK_TYPE_NONE;
    }

    public static String getNetWorkDetailStr(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // The type name, plus a dash and the subtype when the subtype is non-empty, for example
        // "MOBILE-LTE"; with an empty subtype only the type name is returned.
        return info.getTypeName() + (info.getSubtypeName() != null && !info.getSubtypeName().isEmpty() ? "-" + info.getSubtypeName() : "");
    }
}
