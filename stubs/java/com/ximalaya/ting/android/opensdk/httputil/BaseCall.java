// Stand-in for the player SDK's BaseCall (outside code, not served): the shared OkHttp client.
package com.ximalaya.ting.android.opensdk.httputil;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class BaseCall {
    private static final BaseCall sInstance = new BaseCall();
    private OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build();

    public static void init(Context context) {
    }

    public static BaseCall getInstanse() { return sInstance; }

    public synchronized OkHttpClient getOkHttpClient() { return client; }

    public synchronized void addInterceptor(Interceptor interceptor) {
        client = client.newBuilder().addInterceptor(interceptor).build();
    }
}
