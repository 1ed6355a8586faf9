/*
 * Callback receiving a result together with its cache mode and key.
 */
package com.ximalaya.ting.android.http.cache;

public interface ResultCallback {
    boolean onResult(int cacheMode, String key, Object result);
}
