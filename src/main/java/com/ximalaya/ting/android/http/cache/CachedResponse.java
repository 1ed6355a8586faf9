/*
 * A TimedPair that also carries the deserialized response object; HttpCacheService builds one from
 * raw body bytes and keeps it in memory.
 */
package com.ximalaya.ting.android.http.cache;

import com.ximalaya.ting.android.cache.pair.TimedPair;

public class CachedResponse extends TimedPair {
    private Object value;

    public CachedResponse(long timestamp, byte[] key, Object value, Object meta) {
        super(timestamp, key, meta);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
