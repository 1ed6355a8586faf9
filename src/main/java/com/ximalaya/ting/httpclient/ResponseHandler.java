/*
 * Base callback for one HTTP exchange, carrying the request, URL, headers, status, parsed result
 * (T1), raw body (T2) and any exception. The package sets these fields and then calls the dispatch
 * methods, which forward to the on* hooks. Only onSuccess, onError and onResponse must be
 * implemented. Subclasses can override a dispatch method to add work around its hook.
 */
package com.ximalaya.ting.httpclient;

import java.util.Map;

public abstract class ResponseHandler<T1, T2> {

    /**
     * Marks that no status has been set; because it is negative, isSuccessful stays false.
     */
    public static final int NO_STATUS = Integer.MIN_VALUE;

    protected HttpRequest request;
    protected String url;
    protected Map<String, String> headers;

    protected T1 result;
    protected T2 body;

    protected Exception exception;
    protected boolean deliveredFromCache;

    protected int statusCode = NO_STATUS;

    @SuppressWarnings("unchecked")
    public <T extends HttpRequest> T getRequest() {
        return (T) request;
    }

    protected void setRequest(HttpRequest request) {
        this.request = request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    protected void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public T1 getResult() {
        return result;
    }

    void setResult(T1 result) {
        this.result = result;
    }

    public T2 getBody() {
        return body;
    }

    void setBody(T2 body) {
        this.body = body;
    }

    public Exception getException() {
        return exception;
    }

    void setException(Exception exception) {
        this.exception = exception;
    }

    protected void dispatchStart() {
        onStart();
    }

    protected void dispatchProgress(int progress) {
        onProgress(progress);
    }

    protected void dispatchCancel() {
        onCancel();
    }

    protected void dispatchCachedSuccess(int statusCode, T1 result) {
        onCachedSuccess(statusCode, result);
    }

    protected void dispatchSuccess(int statusCode, T1 result) {
        onSuccess(statusCode, result);
    }

    protected void dispatchResponse(int statusCode, T2 result) {
        onResponse(statusCode, result);
    }

    protected void dispatchError(Exception e) {
        onError(e);
    }

    protected void dispatchFinish() {
        onFinish();
    }

    public boolean isSuccessful() {
        // 200 to 299 inclusive; NO_STATUS and 3xx redirects count as unsuccessful.
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * Whether the delivery takes the cacheable path (parsed as T1, stored, onSuccess): a 2xx status. Any other status
     * reaches onResponse as T2.
     */
    public boolean isCacheEnabled() {
        return isSuccessful();
    }

    protected abstract void onSuccess(int statusCode, T1 response);

    protected abstract void onError(Exception e);

    protected abstract void onResponse(int statusCode, T2 response);

    /**
     * The optional hooks default to doing nothing.
     */
    protected void onProgress(int progress) {}

    protected void onCachedSuccess(int statusCode, T1 result) {}

    protected void onStart() {}

    protected void onCancel() {}

    protected void onFinish() {}

}
