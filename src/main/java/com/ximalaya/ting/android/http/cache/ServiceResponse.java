/*
 * Immutable result of one request, handed to CachingHttpService's callers with both the raw body
 * and the value parsed from it. isCacheable decides whether a response may be stored, and getFirst
 * and getSecond expose body and value as a pair.
 */
package com.ximalaya.ting.android.http.cache;

import android.util.Pair;

import com.ximalaya.ting.android.http.HttpResponse;

import java.util.List;

/**
 * The answer CachingHttpService hands its callers: status, raw body, the value parsed from it,
 * headers, the error if any, whether it came from the cache, and how long the request took.
 */
public class ServiceResponse implements HttpResponse {

    /**
     * Shared error entries, meant for the error field of a failed response.
     */
    public static final CacheEntry PARSE_ERROR = new CacheEntry(605L, "数据解析失败");
    public static final CacheEntry HTTP_ERROR = new CacheEntry(603L, "网络请求失败");

    private final int statusCode;
    private final byte[] body;
    private final Object value;
    private final List<Pair<String, String>> headers;
    private final CacheEntry error;
    private final boolean fromCache;
    private final long elapsedTime;

    public ServiceResponse(int statusCode, byte[] body, Object value, List<Pair<String, String>> headers,
            CacheEntry error, boolean fromCache, long elapsedTime) {
        this.statusCode = statusCode;
        this.body = body;
        this.value = value;
        this.headers = headers;
        this.error = error;
        this.fromCache = fromCache;
        this.elapsedTime = elapsedTime;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public List<Pair<String, String>> getHeaders() {
        return headers;
    }

    @Override
    public boolean isCacheable() {
        // Only fresh, successful answers qualify: not from cache, no error, a 2xx status by
        // integer division (204 / 100 = 2, 304 / 100 = 3) and a body.
        return !fromCache && error == null && statusCode / 100 == 2 && body != null;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    @Override
    public CacheEntry getEntry() {
        // Gives the same error entry as getError; null on success.
        return error;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public long getContentLength() {
        // 0 when there is no body.
        return body == null ? 0 : body.length;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public CacheEntry getError() {
        return error;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Pair view of the response: the first element is the body, the second the parsed value.
     */
    @Override
    public Object getFirst() {
        return body;
    }

    @Override
    public Object getSecond() {
        return value;
    }
}
