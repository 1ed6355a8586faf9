/*
 * Immutable holder that HttpCache builds from a database row or from a response it has just
 * stored, and hands to its callers.
 */
package com.ximalaya.ting.httpclient.internal.cache;

import java.util.Map;

/** One cached response as the cache hands it out: status, body, response headers and when it was stored. */
public class StudyListView {
    /**
     * Row id in the request table; HttpCache compares it to tell whether its memory entry is a row
     * being trimmed.
     */
    private final long id;
    private final String url;
    private final int statusCode;
    private final String body;
    /**
     * The constructor keeps the map it is given, so changes to that map show through getHeaders.
     */
    private final Map<String, String> headers;
    /**
     * Milliseconds when put stored the response.
     */
    private final long timestamp;

    public StudyListView(long id, String url, int statusCode, String body, Map<String, String> headers, long timestamp) {
        this.id = id;
        this.url = url;
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
