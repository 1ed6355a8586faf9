/*
 * Push guard settings: whether silent time applies, which is on by default, and a delay in
 * milliseconds.
 */
package com.ximalaya.ting.android.xmpushservice;

public class PushGuardConfig {
    public boolean enableSilentTime = true;
    public long guardDelayMillis;
}
