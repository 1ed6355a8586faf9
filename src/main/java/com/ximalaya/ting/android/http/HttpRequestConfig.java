package com.ximalaya.ting.android.http;

import android.util.Pair;

import java.util.List;

/**
 * HttpCacheService drops query parameters named by getIgnoredParams from cache urls. A null config
 * turns that stripping off.
 */
public interface HttpRequestConfig {

    List<Pair<String, String>> getDefaultHeaders();

    List<Pair<String, String>> getHeaders(HttpRequest req);

    String getCacheKey(HttpRequest key);

    /**
     * names of query parameters that are left out of cache urls
     */
    List<String> getIgnoredParams();

}
