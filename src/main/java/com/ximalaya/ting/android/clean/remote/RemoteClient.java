/*
 * Holds one process-wide OkHttpClient, built on the first getInstance call. It uses 30-second
 * connect and read timeouts, a hostname verifier that wraps OkHttp's default, and the interceptor
 * passed on that call. Calls go through an inner Transport, which builds the Request from the
 * builder and then either enqueues it with the callback or executes it while blocking.
 */
package com.ximalaya.ting.android.clean.remote;

import android.content.Context;

import androidx.core.util.Preconditions;

import com.ximalaya.ting.android.clean.contract.Entity;
import com.ximalaya.ting.android.network.verify.AlternateNameHostnameVerifier;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

public class RemoteClient implements Entity {

    private static volatile RemoteClient instance;

    private Context context;

    /**
     * Static and written only inside the locked creation block, before instance is published.
     * Every later getInstance call shares this client, whatever interceptor it passes.
     */
    private static OkHttpClient httpClient;

    private static final HostnameVerifier verifier = new AlternateNameHostnameVerifier(OkHostnameVerifier.INSTANCE);

    /**
     * Keeps the application context rather than the one passed in; a null context makes the
     * precondition throw NullPointerException.
     */
    private RemoteClient(Context context){
        Preconditions.checkNotNull(context, "init RemoteRepository should not be null");
        this.context = context.getApplicationContext();
    }

    /**
     * 获取 RemoteClient 的单例
     */
    public static RemoteClient getInstance(Context context, Interceptor interceptor){
        // Double-checked locking on the volatile field: the second check stops two threads that
        // both saw null from building two clients.
        if(instance == null){
            synchronized (RemoteClient.class){
                if(instance == null){
                    RemoteClient created = new RemoteClient(context);
                    httpClient = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30,TimeUnit.SECONDS)
                            .hostnameVerifier(verifier)
                            .addInterceptor(interceptor)
                            .build();
                    instance = created;
                }
            }
        }
        return instance;
    }

    public Context getContext(){
        return context;
    }

    private Transport transport;

    /**
     * 异步请求
     */
    public void enqueueRequest(Request.Builder builder, Callback callback){
        getTransport().enqueue(builder, callback);
    }


    /**
     * 执行同步请求
     */
    public Response executeRequest(Request.Builder builder) throws IOException {
        return getTransport().execute(builder);
    }

    /**
     * 异步请求
     */
    public void enqueueRequestAsync(Request.Builder builder, Callback callback){
        getTransport().enqueue(builder,callback);
    }

    public Response executeRequestSync(Request.Builder builder) throws IOException {
        return getTransport().execute(builder);
    }

    /**
     * Created lazily without locking; Transport holds no state of its own and only routes calls to
     * httpClient.
     */
    protected Transport getTransport(){
        if(transport == null){
            transport = new Transport();
        }
        return transport;
    }


    @SuppressWarnings("ALL")
    protected class Transport {

        public void enqueue(Request.Builder builder,Callback callback){
            httpClient.newCall(builder.build()).enqueue(callback);
        }

        public Response execute(Request.Builder builder) throws IOException {
            return httpClient.newCall(builder.build()).execute();
        }

    }

}
