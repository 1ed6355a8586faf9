/*
 * Acts as a static registry of app-wide network settings and as a factory for request handlers.
 * setContext must run before getCookie, createInterceptor or any factory method, because those
 * check or use the context. Each create method returns a new handler. All of them share the
 * RemoteClient singleton, the CacheRepository instance for the context, and one lazily built
 * CookieInterceptor.
 */
package com.ximalaya.ting.android.clean.remote;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.util.Preconditions;

import com.ximalaya.ting.android.clean.UseCaseHandler;
import com.ximalaya.ting.android.clean.local.CacheRepository;
import com.ximalaya.ting.android.clean.params.HeaderProvider;
import com.ximalaya.ting.android.clean.network.CacheAwareRequest;
import com.ximalaya.ting.android.clean.network.GetRequestHandler;
import com.ximalaya.ting.android.clean.network.PostRequestHandler;
import com.ximalaya.ting.android.http.cache.ResultCallback;
import com.ximalaya.ting.android.net.cookie.CookieInterceptor;
import com.ximalaya.ting.android.network.util.CookieBridge;

import okhttp3.Interceptor;

public class RemoteProvider {

    private static Context context;

    private static String baseUrl;

    private static HeaderProvider headerProvider;

    private static ResultCallback config;

    private static Interceptor interceptor;

    public static void setHeaderProvider(HeaderProvider headerProvider) {
        RemoteProvider.headerProvider = headerProvider;
    }

    public static void setContext(Context context) {
        RemoteProvider.context = context;
    }

    public static void setBaseUrl(String baseUrl) {
        RemoteProvider.baseUrl = baseUrl;
    }

    public static void setConfig(ResultCallback config) {
        RemoteProvider.config = config;
    }

    /**
     * Built once and reused. It only reaches OkHttp if the RemoteClient singleton is first created
     * through this class, because RemoteClient ignores interceptors passed on later calls.
     */
    private static Interceptor createInterceptor(){
        if(interceptor == null){
            Preconditions.checkNotNull(context,"should init context first!");
            interceptor = new CookieInterceptor(context);
        }
        return interceptor;
    }

    public static Context getContext() {
        return context;
    }

    public static HeaderProvider getHeaderProvider() {
        return headerProvider;
    }

    @SuppressLint("RestrictedApi")
    public static String getCookie(String url){
        Preconditions.checkNotNull(context, "get cookie error of context is null");
        return CookieBridge.getInstance(context).getCookie(url);
    }

    public static String getBaseUrl(){
        return baseUrl;
    }

    public static UseCaseHandler getHttpManager() {
        return UseCaseHandler.getInstance();
    }

    /**
     * After the first call the interceptor argument has no effect, because RemoteClient keeps the
     * client it built first.
     */
    public static RemoteClient getRemoteClient(Interceptor interceptor) {
        return RemoteClient.getInstance(getContext(), interceptor);
    }

    public static ResultCallback getConfig() {
        return config;
    }

    public static CacheRepository getLocalStore(){
        return CacheRepository.getInstance(getContext());
    }

    public static GetRequestHandler createRequestClient() {
        return new GetRequestHandler(getRemoteClient(createInterceptor()), getLocalStore());
    }

    public static CacheAwareRequest createRemoteClient() {
        return new CacheAwareRequest(getRemoteClient(createInterceptor()), getLocalStore());
    }

    public static PostRequestHandler createStreamClient() {
        return new PostRequestHandler(getRemoteClient(createInterceptor()), getLocalStore());
    }

}
