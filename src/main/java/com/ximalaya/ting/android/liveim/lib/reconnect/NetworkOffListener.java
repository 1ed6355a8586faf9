/*
 * Listener with one no-argument callback for a network-off event.
 */
package com.ximalaya.ting.android.liveim.lib.reconnect;

public interface NetworkOffListener {
    void onGetNetWorkOff();
}
