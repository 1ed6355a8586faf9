/*
 * Shared cache settings read by the repository: a five-minute expiry of 300,000 ms and a cap of
 * 1,024 rows per table, plus small query helpers.
 */
package com.ximalaya.ting.android.clean.local;

public class CacheUtils {

    public static final long EXPIRE_MILLIS = 5 * 60 * 1000;
    public static final int MAX_CACHE_COUNT = 1024;

    public static CacheKey createQuery(String name, String action) {
        return new CacheKey(name, action);
    }

    public static final String getOffsetParam() {
        return "offset";
    }

    public static final String getCountParam() {
        return "count";
    }

}
