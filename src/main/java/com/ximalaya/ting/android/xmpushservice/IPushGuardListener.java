/*
 * Callback with a single no-argument method, called when push guarding reports success.
 */
package com.ximalaya.ting.android.xmpushservice;

public interface IPushGuardListener {
    void onGuardSuccess();
}
