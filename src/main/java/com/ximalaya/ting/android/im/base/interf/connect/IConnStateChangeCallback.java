/*
 * Notified with the new int connection state and its description text.
 */
package com.ximalaya.ting.android.im.base.interf.connect;

public interface IConnStateChangeCallback {
    void onConnStateChanged(int newState, String description);
}
