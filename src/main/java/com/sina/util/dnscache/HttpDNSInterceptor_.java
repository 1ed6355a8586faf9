/*
 * Routes each OkHttp call through HTTP DNS when the DNS cache is enabled. It tries the cached
 * IP-based URLs for the host in order, sending the original host in the Host header, and sends
 * failing addresses to the dark room. If none answers, it falls back to the original URL. The
 * two-slot throwables array carries results out of getDnsCacheUrl: slot 0 holds the last request
 * failure and slot 1 marks that no domain info was found. Only in that case, or with the cache
 * off, does the request go out unchanged.
 */
package com.sina.util.dnscache;

import androidx.annotation.NonNull;

import com.sina.util.dnscache.model.DomainInfoWrapper;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDNSInterceptor_ implements Interceptor {
    @Override
    @NonNull
    public Response intercept(@NonNull Chain chain) throws IOException {
        // [0]: 请求异常, [1]: idc 为空
        Throwable[] throwables = new Throwable[2];
        Request oriReq = chain.request();
        HttpUrl oriUrl = oriReq.url();
        String oriUrlStr = oriUrl.toString();
        String host = oriUrl.host();
        Response response = null;
        if (DNSCache.getInstance().isUseDnsCache()) {//如果开启httpdns
            response = getDnsCacheUrl(oriUrlStr, chain, oriReq, host, throwables);
            // Slot 1 empty means domain info existed, so the cache path's outcome is final and the
            // plain request below is not tried.
            if (throwables[1] == null) {
                if (response == null) {
                    // Only the most recent failure is kept, so its text plus the URL becomes the
                    // exception message.
                    if (throwables[0] != null) {
                        throw new IOException(throwables[0].toString() + "  URL:" + oriUrlStr);
                    }
                    throw new IOException("application interceptor returned null  URL:" + oriUrlStr);
                }
                return response;
            }
        }

        // Reached with the cache off or with no domain info; the request is rebuilt with its own
        // URL and sent as is.
        try {
            Request.Builder builder = oriReq.newBuilder();
            builder.url(oriUrl);
            return chain.proceed(builder.build());
        } catch (Throwable e) {
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            throw e;
        }
    }


    /**
     * Returns the first non-null response from the cached entries, or the original-URL retry's
     * response, or null with the failure recorded in throwables.
     */
    private Response getDnsCacheUrl(String oriURL, Chain chain, Request oriReq, String host, Throwable[] throwables) {
        DomainInfoWrapper domain = DNSCache.getInstance().getDomainServerIp(oriURL);
        boolean isIdcNull = false;
        Response response = null;
        if (domain == null || domain.domainInfos == null || domain.domainInfos.size() <= 0) {
            isIdcNull = true;
        } else {
            List<DomainInfo> lists = domain.domainInfos;
            int count = 0;
            for (DomainInfo info : lists) {
                response = null;
                count++;
                try {
                    Request.Builder builder = oriReq.newBuilder();
                    // Each entry carries its own rewritten URL and the host name to present in the
                    // Host header.
                    builder.url(info.url);
                    builder.header("Host", info.newHost);
                    if (count > 1) {//如果走第二个直连的ip，需要增加request header
                        builder.header("xi-re", "true");
                    }
                    response = chain.proceed(builder.build());
                } catch (Throwable e) {
                    // A later failure overwrites an earlier one in slot 0.
                    throwables[0] = e;
                    //超时或请求异常，加入黑屋
                    DNSCache.getInstance().addToDarkRoom(info.httpDnsHost, System.currentTimeMillis(), host);
                }
                // Any response, not only a 2xx, ends the loop, so a non-2xx reply is returned
                // without trying the next address after that address is sent to the dark room.
                if (response != null) {
                    if (response.isSuccessful()) {
                        return response;
                    } else {//错误也加入黑屋
                        DNSCache.getInstance().addToDarkRoom(info.httpDnsHost, System.currentTimeMillis(), host);
                        return response;
                    }
                }
            }
        }
        if (isIdcNull) {
            throwables[1] = new Exception("idc_is_null");
        } else {
            // Every cached entry threw, so the original URL is tried once more with the Host
            // header set to the host.
            try {
                Request.Builder builder = oriReq.newBuilder();
                builder.url(oriURL);
                builder.header("Host", host);
                response = chain.proceed(builder.build());
            } catch (Throwable e) {
                throwables[0] = e;
            }
        }
        return response;
    }
}
