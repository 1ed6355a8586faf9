/*
 * Offers convenience entry points that wrap a URL and its inputs in one of three request types and
 * set the CachePolicy. Each request is handed, with a newly built handler from RemoteProvider, to
 * the UseCaseHandler singleton. Every kind has an async variant that reports through Listener and
 * a blocking variant that returns the HttpResult. A null parse type always becomes String.class,
 * so every request carries a response type.
 */
package com.ximalaya.ting.android.clean.remote;

import com.ximalaya.ting.android.clean.UseCase;
import com.ximalaya.ting.android.clean.network.CacheAwareRequest;
import com.ximalaya.ting.android.clean.network.GetRequestHandler;
import com.ximalaya.ting.android.clean.network.PostRequestHandler;
import com.ximalaya.ting.android.clean.network.Request2;
import com.ximalaya.ting.android.http.CachePolicy;

import java.io.IOException;
import java.util.Map;

public class RemoteApi {

    /**
     * Called only from the main-thread callbacks; both are skipped when the caller passes a null
     * listener.
     */
    public static interface Listener {
        void onSuccess(Request2.HttpResult response);

        void onError(Exception e);
    }

    /**
     * Only onMainThreadSuccess and onMainThreadError forward to the listener; the plain onSuccess
     * and onError overrides do nothing, so the listener hears nothing through them.
     */
    public void requestAsync(final String url, Class<?> clazz, CachePolicy mode, final Listener listener) {
        GetRequestHandler.GetRequest req = new GetRequestHandler.GetRequest(url, clazz == null ? String.class : clazz);
        req.setMode(mode);
        RemoteProvider.getHttpManager().execute(RemoteProvider.createRequestClient(), req, new UseCase.UseCaseCallback<Request2.HttpResult>() {
            @Override
            public void onSuccess(Request2.HttpResult response) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onMainThreadSuccess(Request2.HttpResult response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onMainThreadError(Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Blocks the calling thread. An IOException is printed and turned into a null return, so
     * callers must check for null rather than catch.
     */
    public Request2.HttpResult request(String url, Class<?> parseType, CachePolicy mode) {
        GetRequestHandler.GetRequest req = new GetRequestHandler.GetRequest(url, parseType == null ? String.class : parseType);
        req.setMode(mode);
        try {
            return (Request2.HttpResult) RemoteProvider.getHttpManager().executeSync(RemoteProvider.createRequestClient(), req);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same callback wiring as requestAsync, but the params map goes into a PostRequest
     * run with the handler from createStreamClient.
     */
    public void requestWithParamsAsync(final String url, Map<String, Object> params, Class<?> parseType, CachePolicy mode, final Listener listener) {
        PostRequestHandler.PostRequest req = new PostRequestHandler.PostRequest(url, params, parseType == null ? String.class : parseType);
        req.setMode(mode);
        RemoteProvider.getHttpManager().execute(RemoteProvider.createStreamClient(), req, new UseCase.UseCaseCallback<Request2.HttpResult>() {
            @Override
            public void onSuccess(Request2.HttpResult response) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onMainThreadSuccess(Request2.HttpResult response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onMainThreadError(Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Unlike request, this lets an IOException propagate to the caller.
     */
    public Request2.HttpResult requestWithParams(String url, Map<String, Object> params, Class<?> parseType, CachePolicy mode) throws IOException {
        PostRequestHandler.PostRequest req = new PostRequestHandler.PostRequest(url, params, parseType == null ? String.class : parseType);
        req.setMode(mode);
        return (Request2.HttpResult) RemoteProvider.getHttpManager().executeSync(RemoteProvider.createStreamClient(), req);
    }

    /**
     * Sends the given body string through a BodyRequest with the handler from createRemoteClient;
     * the listener dispatch matches requestAsync.
     */
    public void requestPairAsync(String url, String body, Class<?> parseType, CachePolicy mode, final Listener listener) {
        CacheAwareRequest.BodyRequest req = new CacheAwareRequest.BodyRequest(url, body, parseType == null ? String.class : parseType);
        req.setMode(mode);
        RemoteProvider.getHttpManager().execute(RemoteProvider.createRemoteClient(), req, new UseCase.UseCaseCallback<Request2.HttpResult>() {
            @Override
            public void onSuccess(Request2.HttpResult response) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onMainThreadSuccess(Request2.HttpResult response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onMainThreadError(Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * The blocking form of requestPairAsync; an IOException propagates, and the returned object is
     * cast to HttpResult.
     */
    public Request2.HttpResult requestPair(String url, String body, Class<?> parseType, CachePolicy mode) throws IOException {
        CacheAwareRequest.BodyRequest req = new CacheAwareRequest.BodyRequest(url, body, parseType == null ? String.class : parseType);
        req.setMode(mode);
        return (Request2.HttpResult) RemoteProvider.getHttpManager().executeSync(RemoteProvider.createRemoteClient(), req);
    }
}
