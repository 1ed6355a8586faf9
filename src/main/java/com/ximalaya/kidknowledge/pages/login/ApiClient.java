/*
 * Wraps the app's caching HTTP service in a small request API whose results arrive on a
 * ResultCallback2. Each public method builds a request with RequestFactory and UploadRequest, then
 * passes it to the service with an adapter. The get methods use submit and the post methods use
 * execute. On success the adapter hands back the response value; on failure it turns the
 * response's cache entry into an error code and a message.
 */
package com.ximalaya.kidknowledge.pages.login;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.placeholder.RequestFactory;
import com.ximalaya.kidknowledge.placeholder.UploadRequest;
import com.ximalaya.kidknowledge.utils.DownloadCallbackAdapter;
import com.ximalaya.ting.android.net.BaseRequest;
import com.ximalaya.ting.android.net.BaseResponse;
import com.ximalaya.ting.android.http.HttpRequest;
import com.ximalaya.ting.android.http.HttpResponse;
import com.ximalaya.ting.android.http.cache.CachingHttpService;

import java.util.Map;

public class ApiClient {

    private CachingHttpService httpClient;

    public ApiClient() {
        // Fetched from the application's service registry under "http". The cast requires that
        // service to be a CachingHttpService.
        httpClient = (CachingHttpService) MainApplication.getInstance().getService("http");
    }

    public <T> void getWithParams(String url, ResultCallback2<T> callback) {
        getWithParams(url, null, callback);
    }

    /**
     * Here RequestFactory.getWithParams builds the parameters into the request, while getPlain
     * attaches them through UploadRequest.createParamRequest.
     */
    public <T> void getWithParams(String url, Map<String, Object> parameters, ResultCallback2<T> callback) {
        com.ximalaya.ting.android.http.cache.HttpRequest request = UploadRequest.createRequest(RequestFactory.getWithParams(url, parameters));
        httpClient.submit(request, new ResultCallback(callback));
    }

    public <T> void getPlain(String url, Map<String, Object> parameters, ResultCallback2<T> callback) {
        com.ximalaya.ting.android.http.cache.HttpRequest request = UploadRequest.createParamRequest(RequestFactory.get(url), parameters);
        httpClient.submit(request, new ResultCallback(callback));
    }

    /**
     * Delegates to postWithParams with null parameters, so the request is built by
     * RequestFactory.getWithParams rather than createParamRequest.
     */
    public <T> void postPlain(String url, ResultCallback2<T> callback) {
        postWithParams(url, null, callback);
    }

    public <T> void postPlain(String url, Map<String, Object> parameters, ResultCallback2<T> callback) {
        com.ximalaya.ting.android.http.cache.HttpRequest request = UploadRequest.createParamRequest(RequestFactory.get(url), parameters);
        httpClient.execute(request, new ResultCallback(callback));
    }

    public <T> void postWithParams(String url, Map<String, Object> parameters, ResultCallback2<T> callback) {
        com.ximalaya.ting.android.http.cache.HttpRequest request = UploadRequest.createRequest(RequestFactory.getWithParams(url, parameters));
        httpClient.execute(request, new ResultCallback(callback));
    }

    /**
     * Adapts the service's download callback to ResultCallback2 for the public methods above.
     */
    private static class ResultCallback<T> extends DownloadCallbackAdapter {

        public ResultCallback2<T> callback;

        public ResultCallback(ResultCallback2<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onFinish(BaseRequest request, BaseResponse response) {

            handleSuccess((HttpRequest) request, (HttpResponse) response);
        }

        @Override
        public void onFailed(BaseRequest request, BaseResponse response) {

            handleFailure((HttpRequest) request, (HttpResponse) response);
        }

        /**
         * The cast to T is unchecked and erased, so a type mismatch does not fail here. It
         * surfaces as a ClassCastException only where the caller uses the value.
         */
        public void handleSuccess(HttpRequest request, HttpResponse response) {
            callback.onSuccess((T) response.getValue());
        }

        public void handleFailure(HttpRequest request, HttpResponse response) {

            // The error code is the entry's timestamp narrowed to int, and the message is the
            // entry's name. A long outside int range wraps, e.g. 4294967297 becomes 1.
            HttpResponse.CacheEntry entry = response.getEntry();
            callback.onError((int) entry.getTimestamp(), entry.getName());
        }
    }
}
