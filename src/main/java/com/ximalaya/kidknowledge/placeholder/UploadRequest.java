/*
 * Subclass of HttpRequest whose constructors hand multipart or stream upload data to the
 * superclass. It also provides static factories that turn a RequestFactory Endpoint into an
 * HttpRequest. The factories read only the endpoint's path and response class and ignore its
 * method and params, so the caller chooses the GET or POST variant.
 */
package com.ximalaya.kidknowledge.placeholder;

import android.util.Pair;

import com.ximalaya.ting.android.http.CachePolicy;
import com.ximalaya.ting.android.http.cache.HttpRequest;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

public class UploadRequest extends HttpRequest {

    public UploadRequest(String url, MultipartBody multipartBody, Class<?> cls, List<Pair<String, String>> headers) {
        super(url, multipartBody, cls, headers);
    }

    public UploadRequest(String url, String type, String filename, InputStream inputStream, Class<?> cls, List<Pair<String, String>> headers) {
        super(url, type, filename, inputStream, cls, headers);
    }

    public static HttpRequest createRequest(RequestFactory.Endpoint request) {
        // Without a response class the endpoint goes through getSimple instead of get.
        if (request.responseClass != null) {
            return HttpRequest.get(request.getPath(), request.responseClass);
        } else {
            return HttpRequest.getSimple(request.getPath());
        }
    }

    public static HttpRequest createCachedRequest(RequestFactory.Endpoint request, CachePolicy policy) {
        // A null policy falls back to the same get call that createRequest makes when a response
        // class is set.
        if (policy != null) {
            return HttpRequest.getWithParams(request.getPath(), policy, request.responseClass);
        } else {
            return HttpRequest.get(request.getPath(), request.responseClass);
        }
    }

    public static HttpRequest createTypedRequest(RequestFactory.Endpoint request, Class<?> responseClass) {
        return HttpRequest.get(request.getPath(), responseClass);
    }

    public static HttpRequest createParamRequest(RequestFactory.Endpoint request, Map<String, Object> params) {
        // The body is the params argument rather than the endpoint's own params, and caching is
        // disabled; the path field read here is the same value getPath returns.
        return HttpRequest.postWithMap(request.path, CachePolicy.DISABLED, request.responseClass, params);
    }

    public static HttpRequest createTypedParamRequest(RequestFactory.Endpoint request, Class<?> responseClass, Map<String, Object> params) {
        return HttpRequest.postWithMap(request.path, CachePolicy.DISABLED, responseClass, params);
    }
}
