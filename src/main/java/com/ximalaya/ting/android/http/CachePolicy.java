/*
 * Cache policies an HttpRequest reports to HttpCacheService through getCachePolicy.
 */
package com.ximalaya.ting.android.http;

public enum CachePolicy {
    DISABLED,
    NORMAL,
    RIVAL,
    PERSISTENT,
    CRITICAL,
    PREDICT
}
