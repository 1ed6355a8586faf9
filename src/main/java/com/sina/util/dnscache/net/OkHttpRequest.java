package com.sina.util.dnscache.net;

import android.text.TextUtils;

import com.sina.util.dnscache.DNSCache;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The plain HTTP client of the DNS engine (its own requests must not go through the HTTP-DNS interceptor): the init
 * config, domain lookups, IP checks and error reports. Each request carries the app's common cookie.
 */
public class OkHttpRequest {
    private static volatile OkHttpRequest instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    private OkHttpRequest() {
    }

    public static OkHttpRequest getInstanse() {
        if (instance == null) {
            synchronized (OkHttpRequest.class) {
                if (instance == null) {
                    instance = new OkHttpRequest();
                }
            }
        }
        return instance;
    }

    /** GET url with the given headers; tag rides on the request. Null when it could not be sent. */
    public Response getRequestResponse(String url, Map<String, String> headers, Object tag) {
        try {
            Request.Builder builder = withCookie(new Request.Builder().url(url).get());
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        builder.header(e.getKey(), e.getValue());
                    }
                }
            }
            if (tag != null) {
                builder.tag(tag);
            }
            return client.newCall(builder.build()).execute();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The body of a successful GET, or null. */
    public String get(String url) {
        Response response = getRequestResponse(url, null, null);
        if (response == null) {
            return null;
        }
        try {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        } finally {
            response.close();
        }
    }

    /** POSTs a JSON body; true when the server took it. */
    public boolean post(String url, String json) {
        Request request = withCookie(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Request.Builder withCookie(Request.Builder builder) {
        DNSCache.ICommonCookieCallBack callBack = DNSCache.iCommonCookieCallBack;
        String cookie = callBack == null ? null : callBack.getCommonCookieInner();
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        return builder;
    }
}
