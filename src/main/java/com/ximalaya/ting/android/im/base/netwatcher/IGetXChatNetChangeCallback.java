/*
 * Callback for the network coming on, changing type, or going off.
 */
package com.ximalaya.ting.android.im.base.netwatcher;

public interface IGetXChatNetChangeCallback {
    void onGetNetWorkOpen(int netWorkType);

    void onGetNetWorkTypeChanged(int netWorkType, int oldNetWorkType);

    void onGetNetWorkOff();
}
