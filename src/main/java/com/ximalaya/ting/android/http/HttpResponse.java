/*
 * Defines what a transport hands back: status, headers, raw body bytes, a decoded value and cache
 * entries for the result and for an error. HttpCacheService wraps getBody and getValue from such a
 * response into a CachedResponse for its memory cache.
 */
package com.ximalaya.ting.android.http;

import android.util.Pair;

import java.util.List;

import com.ximalaya.ting.android.net.BaseResponse;

public interface HttpResponse extends BaseResponse {
    int getStatusCode();
    List<Pair<String, String>> getHeaders();
    boolean isCacheable();
    CacheEntry getEntry();
    byte[] getBody();
    long getContentLength();

    Object getValue();

    CacheEntry getError();

    /**
     * Pairs a name with a timestamp; toString renders name x with timestamp 5 as x(5).
     */
    static class CacheEntry {
        private long timestamp;
        private String name;

        public CacheEntry(long timestamp, String name) {
            this.name = name;
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name + "(" + timestamp + ")";
        }
    }
}
