/*
 * Lazily created singleton that holds one OkHttpClient with 10-second connect and read timeouts.
 */
package com.ximalaya.ting.android.im.base.http.base;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The HTTP client the IM uses for its own requests (login info). Interceptors added here apply to
 * every later request.
 */
public class BaseCall {
    /**
     * volatile makes the double-checked creation in getInstanse publish a fully built instance to
     * other threads.
     */
    private static volatile BaseCall sInstance;

    private OkHttpClient mClient;

    private BaseCall() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static BaseCall getInstanse() {
        if (sInstance == null) {
            synchronized (BaseCall.class) {
                if (sInstance == null) {
                    sInstance = new BaseCall();
                }
            }
        }
        return sInstance;
    }

    public synchronized void addInterceptor(Interceptor interceptor) {
        // OkHttpClient is immutable, so each call builds a new client and swaps it in. Clients
        // fetched before the call keep the old interceptor chain.
        mClient = mClient.newBuilder().addInterceptor(interceptor).build();
    }

    /**
     * Synchronized with addInterceptor so a reader sees the latest client.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        return mClient;
    }
}
