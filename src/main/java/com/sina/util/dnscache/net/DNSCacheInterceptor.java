/*
 * OkHttp interceptor that sends each request unchanged first. If that throws or returns a
 * non-success status, it retries once with the host replaced by an IP taken from the static map,
 * which is keyed by host. When no response is left, it throws an IOException that carries the
 * cause and the URL. Extra logging happens only for URLs that contain the check IP URL.
 */
package com.sina.util.dnscache.net;

import com.sina.util.dnscache.DNSCache;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DNSCacheInterceptor implements Interceptor {

    /**
     * key:domain
     * value以逗号分隔，第一项为ip
     */
    public static ConcurrentHashMap<String,String> map = new ConcurrentHashMap<String,String>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        HttpUrl originalHttpUrl = originalRequest.url();
        String url = originalHttpUrl.toString();
        boolean log = url.contains(DNSCache.getInstance().getCheckIpUrl());
        String domain = originalHttpUrl.host();
        Response response = null;
        Throwable e = null;
        try {
            if(log){
                LogUtil.log("DNSCacheInterceptor",url);
            }
            Request.Builder builder = originalRequest.newBuilder();
            builder.url(originalHttpUrl);
            System.currentTimeMillis();
            if(log){
                LogUtil.log("DNSCacheInterceptor4444",url);
            }
            response = chain.proceed(builder.build());
            if(log){
                LogUtil.log("DNSCacheInterceptor3333","" + url +"   "+response);
            }
        }catch (Throwable t){
            e = t;
            if(response != null){
                response.close();
                response = null;
            }
        }
        // 原请求失败时，用缓存的ip替换域名重试
        if((response == null || !response.isSuccessful()) && map.containsKey(domain)) {
            try {
                Request.Builder builder = originalRequest.newBuilder();
                String ip = url.replaceFirst(domain, map.get(domain).split(",")[0]);
                builder.url(ip);
                // Keeps the original domain in the Host header, so the server still sees the
                // requested name.
                builder.header("Host",domain);
                System.currentTimeMillis();
                Response ipResponse = chain.proceed(builder.build());
                if(ipResponse != null){
                    // The IP response is used even when it is unsuccessful, and the first response
                    // is closed to free its connection.
                    if(response != null){
                        response.close();
                    }
                    return ipResponse;
                }
            }catch (Throwable t){
                e = t;
                if(response != null){
                    response.close();
                }
                response = null;
            }
        }
        // A non-success original response with no map entry is returned as is; an exception is
        // thrown only when no response exists.
        if(response == null){
            if(e != null){
                throw new IOException(e.toString() + "  URL:" + url);
            }else{
                throw new IOException("DNSCacheInterceptor returned null" + "  URL:" + url);
            }
        }else{
            return response;
        }
    }
}
