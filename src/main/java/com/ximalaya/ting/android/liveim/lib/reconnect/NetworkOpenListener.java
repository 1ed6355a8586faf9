/*
 * Listener for a network-open event, given the network type code.
 */
package com.ximalaya.ting.android.liveim.lib.reconnect;

public interface NetworkOpenListener {
    void onGetNetWorkOpen(int netWorkType);
}
