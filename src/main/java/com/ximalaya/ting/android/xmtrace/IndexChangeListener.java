/*
 * Single-method callback that is passed a new int index.
 */
package com.ximalaya.ting.android.xmtrace;

public interface IndexChangeListener {


    public void onIndexChanged(int index);
}
