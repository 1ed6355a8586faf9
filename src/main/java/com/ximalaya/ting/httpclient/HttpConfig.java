/*
 * Holds the shared HTTP settings: an OkHttp client, the memory and disk cache sizes, and a second
 * client derived from the first with longer read and write timeouts. Builder collects the values,
 * and build() passes itself to the constructor, which falls back to a default client when none was
 * set. getInstance lazily creates one process-wide config from the application context using the
 * Builder defaults.
 */
package com.ximalaya.ting.httpclient;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpConfig {

    public final Context context;
    public final OkHttpClient client;
    public final int memoryCacheSize;
    public final int diskCacheSize;
    /**
     * Derived from client with newBuilder, so it keeps that client's other settings but waits 60 s
     * for reads and writes; HttpManager picks it for multipart uploads.
     */
    final OkHttpClient timeoutClient;

    private static HttpConfig instance;

    /**
     * Synchronized so that racing first calls build only one instance; once it exists, later calls
     * ignore their context argument.
     */
    public synchronized static HttpConfig getInstance(Context context) {

        if(instance == null)
            instance = new Builder(context.getApplicationContext()).build();

        return instance;
    }

    private static OkHttpClient createDefaultClient() {

        // The default client allows 15 s to connect and 20 s for reads and writes, with at most 64
        // requests running at once and 5 per host.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        client.dispatcher().setMaxRequests(64);
        client.dispatcher().setMaxRequestsPerHost(5);

        return client;
    }

    public HttpConfig(Builder builder) {

        context = builder.context;

        if(builder.client == null)
            client = createDefaultClient();
        else
            client = builder.client;

        timeoutClient = client.newBuilder().connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        memoryCacheSize = builder.memoryCacheSize;
        diskCacheSize = builder.diskCacheSize;
    }

    public static final class Builder {

        /**
         * The defaults are 10 MiB (10,485,760 bytes) for the memory cache and 100 MiB for the disk
         * cache.
         */
        private int memoryCacheSize = 1024 * 1024 * 10;
        private int diskCacheSize = 1024 * 1024 * 100;

        private Context context;
        private OkHttpClient client;

        public Builder(Context context) {

            this.context = context;
        }

        public Builder setClient(OkHttpClient client) {

            this.client = client;
            return this;
        }

        public Builder setMemoryCacheSize(int memoryCacheSize) {

            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        public Builder setDiskCacheSize(int diskCacheSize) {

            this.diskCacheSize = diskCacheSize;
            return this;
        }

        public HttpConfig build() {

            return new HttpConfig(this);
        }
    }
}
