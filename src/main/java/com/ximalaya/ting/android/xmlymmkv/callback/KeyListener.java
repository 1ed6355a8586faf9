package com.ximalaya.ting.android.xmlymmkv.callback;

/**
 * Callback receiving a changed path, its value and a numeric change type.
 */
public interface KeyListener {

    void onChange(String path, Object value, int changeType);
}
