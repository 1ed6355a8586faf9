/*
 * Listener given the new and the previous network type codes.
 */
package com.ximalaya.ting.android.liveim.lib.reconnect;

public interface NetworkTypeListener {
    void onGetNetWorkTypeChanged(int netWorkType, int oldNetWorkType);
}
