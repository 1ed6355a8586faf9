/*
 * Registers a single connectivity receiver for the process; each connectivity broadcast updates
 * NetworkManager and then notifies DNSCache.
 */
package com.sina.util.dnscache.net.networktype;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sina.util.dnscache.DNSCache;

/** On a connectivity change the network type is read again and the memory cache of answers is dropped. */
public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * The one registered receiver; it is never unregistered, so later register calls do nothing.
     */
    private static NetworkStateReceiver registered;

    public static synchronized void register(Context context) {
        if (registered != null || context == null) {
            return;
        }
        registered = new NetworkStateReceiver();
        context.registerReceiver(registered, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // The type is refreshed first, so it is already current when DNSCache is told of the
        // change.
        NetworkManager.getInstance().onNetworkChanged();
        DNSCache.getInstance().onNetworkStatusChanged();
    }
}
