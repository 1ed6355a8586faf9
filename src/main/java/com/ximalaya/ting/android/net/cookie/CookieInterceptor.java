/*
 * Stores cookies that servers send back on HTTP responses. intercept lets the request run through
 * the rest of the OkHttp chain first, then passes each non-empty Set-Cookie value, with the
 * request's host, to saveCookie, which writes it to the shared CookieBridge store.
 */
package com.ximalaya.ting.android.net.cookie;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.network.util.CookieBridge;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * CookieInterceptor 当http请求的返回中含有cookie字段时，在此保存cookie。
 */
public class CookieInterceptor implements Interceptor {

    private Context mApplicationContext;

    public CookieInterceptor(Context context){
        // Only the application context is kept, so the interceptor does not hold on to the context
        // it was given.
        mApplicationContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();

        Response response = chain.proceed(request);

        //拦截到含有cookie的返回，保存cookie
        for (String cookie : response.headers("Set-Cookie")) {
            if (!TextUtils.isEmpty(cookie)){
                // The host comes from the request URL, so every Set-Cookie of one response is
                // stored under the same host.
                HttpUrl url = request.url();

                String host = url.host();

                if (!TextUtils.isEmpty(host)) {
                    saveCookie(host,cookie);
                }
            }
        }

        return response;
    }


    protected void saveCookie(String host,String cookie) {

        // Cookie acceptance is switched on before every store. sync() persists the cookie right
        // away. Cookies are keyed by host only.
        CookieBridge cookieStore = CookieBridge.getInstance(mApplicationContext);
        cookieStore.setAcceptCookie(true);

        cookieStore.setCookie(host,cookie);

        cookieStore.sync();

    }
}
