/*
 * Receives the non-empty link of a clicked push notification, as passed on by XmPushManager.
 */
package com.ximalaya.ting.android.xmpushservice;

public interface PushClickListener {
    void onClickUrl(String url);
}
