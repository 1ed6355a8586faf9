/*
 * Describes one HTTP call for the transport and the cache: its URL, headers, body forms, expected
 * response type and cache settings. HttpCacheService passes it an HttpRequestConfig through
 * setConfig, builds a key from getCustomKey or the cache url, and writes the stripped url back
 * with setCacheUrl.
 */
package com.ximalaya.ting.android.http;

import android.util.Pair;

import java.io.InputStream;
import java.util.List;

import com.ximalaya.ting.android.net.BaseRequest;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public interface HttpRequest extends BaseRequest {

    /**
     * HttpCacheService calls this before stripping query parameters from the cache url.
     */
    void setConfig(HttpRequestConfig c);
    void setResponseType(Class<?> clazz);
    void setUrl(String url);
    void setHeaders(List<Pair<String, String>> headers);
    void setRequest(Request request);
    void setBody(RequestBody body);
    String getUrl();
    void setKey(String customKey);
    Request getRequest();
    void setCacheUrl(String cacheUrl);
    List<Pair<String, String>> getHeaders();
    RequestBody getBody();
    MultipartBody getMultipartBody();
    InputStream getInputStream();
    List<Pair<String, String>> getParams();
    MediaType getMediaType();
    Class<?> getResponseType();
    CachePolicy getCachePolicy();
    String getCustomKey();
    /**
     * Names of ignored query parameters that HttpCacheService keeps in this request's cache url;
     * null means every ignored parameter is dropped.
     */
    List<String> getPolicyParams();
}
