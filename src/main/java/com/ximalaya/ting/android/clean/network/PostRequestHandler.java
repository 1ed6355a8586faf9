/*
 * Runs form-encoded POST requests through a cache-aware pipeline on top of Request2, with async
 * delivery through getCallback() and a blocking path that returns an HttpResult. A PostRequest
 * turns its parameter map into a form body and a cache-binding string, and header-provider pairs
 * are added to that map rather than to the URL. The CachePolicy picks the flow: NORMAL serves the
 * five-minute cache and falls back to the network on a miss, RIVAL reads the persistent cache and
 * also calls the network, and other policies use the network only. Network bodies with status 200
 * are stored back under the request's cached key.
 */
package com.ximalaya.ting.android.clean.network;

import android.util.Pair;

import com.ximalaya.ting.android.clean.UseCase;
import com.ximalaya.ting.android.clean.exception.DataException;
import com.ximalaya.ting.android.clean.exception.JsonParseException2;
import com.ximalaya.ting.android.clean.local.CacheRepository;
import com.ximalaya.ting.android.clean.remote.RemoteClient;
import com.ximalaya.ting.android.clean.remote.RemoteProvider;
import com.ximalaya.ting.android.clean.network.Request2.BaseRequest;
import com.ximalaya.ting.android.clean.network.Request2.HttpResult;
import com.ximalaya.ting.android.http.CachePolicy;
import com.ximalaya.ting.android.http.cache.ResultCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class PostRequestHandler extends Request2 {

    /**
     * The cast assumes a PostRequest; any other RequestValues type throws ClassCastException.
     */
    @Override
    protected void executeAsync(UseCase.RequestValues requestValues) {
        enqueueRequest((PostRequest) requestValues);
    }

    /**
     * Returns null when the request's policy is null, as executeWithCache does.
     */
    @Override
    protected UseCase.ResponseValues executeBlocking(UseCase.RequestValues requestValues) throws IOException {
        return enqueue((PostRequest) requestValues);
    }

    public PostRequestHandler(RemoteClient client, CacheRepository localStore) {
        super(client, localStore);
    }

    /**
     * One builder is built up front and reused for every network call the policy triggers, so the
     * form body is assembled only once.
     */
    protected void enqueueRequest(PostRequest req) {
        Request.Builder builder = req.buildRequest();
        dispatchCache(req, builder);
    }

    /**
     * Uses the client's async enqueue and reports each response first to the config listener, if
     * set, and then to getCallback().
     */
    private void enqueueCall(final PostRequest req, Request.Builder builder) {
        final Class type = req.getResponseType();
        client.enqueueRequestAsync(builder, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ResultCallback config = RemoteProvider.getConfig();
                if (config != null) {
                    // Transport failures report code 604 with no model to the listener before
                    // onError runs.
                    config.onResult(604, "本地系统异常", null);
                }
                getCallback().onError(e);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpResult result = new HttpResult(response);
                byte[] body = result.getBodyBytes();
                // Storage happens before parsing, so a 200 body that later fails JSON parsing is
                // still cached, while non-200 or bodiless responses are never stored.
                if (body != null && result.getStatusCode() == 200) {
                    CachePolicy policy = req.getMode();
                    String key = req.getCachedValue();
                    if (CachePolicy.RIVAL == policy) {
                        // The final false argument is what the async path passes; the blocking
                        // path passes true for the same call.
                        localStore.cachePersistent(key, req.hasLocal(), req.getLocalValue(), System.currentTimeMillis(), body, false);
                    } else if (CachePolicy.NORMAL == policy) {
                        localStore.cacheFiveMinutes(key, req.hasLocal(), req.getLocalValue(), System.currentTimeMillis(), body, false);
                    }

                }
                boolean isCallbackSuccess = true;
                ResultCallback config = RemoteProvider.getConfig();
                // Exactly one of onSuccess or onError fires per network response; on a parse
                // failure the listener gets the exception's content in place of a model.
                try {
                    Object model = result.parseBody(type);
                    if (config != null) {
                        config.onResult(result.getStatusCode(), "", model);
                    }
                } catch (JsonParseException2 e) {
                    isCallbackSuccess = false;
                    if (config != null) {
                        config.onResult(result.getStatusCode(), "", e.getContent());
                    }
                    getCallback().onError(e);
                }

                if (isCallbackSuccess) {
                    getCallback().onSuccess(result);
                }
            }
        });
    }

    /**
     * Routes an async request by policy; a null policy sends nothing and fires no callback.
     */
    private void dispatchCache(final PostRequest req, final Request.Builder builder) {
        String key = req.getCachedValue();
        final Class type = req.getResponseType();
        CachePolicy policy = req.getMode();
        if (policy != null) {
            switch (policy) {
                // Matches every policy other than NORMAL and RIVAL, even though it is listed
                // first.
                default:
                    enqueueCall(req, builder);
                    break;
                case NORMAL:
                    // 正常
                    localStore.queryFiveMinutesAsync(key, System.currentTimeMillis(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            enqueueCall(req, builder);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            HttpResult result = new HttpResult(response);
                            result.setConsumed(true);
                            boolean isCallbackSuccess = true;
                            try {
                                result.parseBody(type);
                            } catch (JsonParseException2 e) {
                                isCallbackSuccess = false;
                                getCallback().onError(e);
                            }

                            if (isCallbackSuccess) {
                                getCallback().onSuccess(result);
                            }
                        }
                    });
                    break;
                case RIVAL:
                    // 先读本地缓存，同时发起网络请求
                    localStore.queryPersistentAsync(key, System.currentTimeMillis(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failed cache read reports DataException while the network call
                            // below continues and can still succeed.
                            getCallback().onError(new DataException());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            HttpResult result = new HttpResult(response);
                            result.setConsumed(true);
                            boolean isCallbackSuccess = true;
                            try {
                                result.parseBody(type);
                            } catch (JsonParseException2 e) {
                                isCallbackSuccess = false;
                                // A cached-body parse error is passed on as the parser's own
                                // exception, not wrapped in DataException.
                                getCallback().onError(e);
                            }

                            if (isCallbackSuccess) {
                                getCallback().onSuccess(result);
                            }
                        }
                    });
                    // Always started for RIVAL, independent of the cache outcome.
                    enqueueCall(req, builder);
                    break;
            }
        }
    }

    /**
     * Blocking fetch that returns null when the client gives no response. If parseBody throws,
     * nothing is cached. As on the async path, only a 200 response is cached, with true as the
     * last argument.
     */
    private HttpResult executeNetwork(PostRequest req, Request.Builder builder) throws IOException {
        // This is the client's blocking call; an IOException it throws propagates out through
        // executeBlocking.
        Response response = client.executeRequestSync(builder);
        Class type = req.getResponseType();

        HttpResult result = null;
        if (response != null) {
            result = new HttpResult(response);
            // Parsed before the status check, so a non-200 result is still parsed and handed back
            // to the caller.
            result.parseBody(type);
            if (result.getStatusCode() != 200) {
                return result;
            }
            if (CachePolicy.RIVAL == req.getMode()) {
                localStore.cachePersistent(req.getCachedValue(), req.hasLocal(), req.getLocalValue(), System.currentTimeMillis(), result.getBodyBytes(), true);
            } else if (CachePolicy.NORMAL == req.getMode()) {
                localStore.cacheFiveMinutes(req.getCachedValue(), req.hasLocal(), req.getLocalValue(), System.currentTimeMillis(), result.getBodyBytes(), true);
            }
        }
        return result;
    }

    /**
     * Blocking cache-or-network lookup: a NORMAL or RIVAL hit returns the parsed cached result
     * marked consumed without a network call, misses and other policies go through executeNetwork,
     * and a null policy returns null.
     */
    private HttpResult executeWithCache(PostRequest req, Request.Builder builder) throws IOException {
        String key = req.getCachedValue();
        Class type = req.getResponseType();
        CachePolicy policy = req.getMode();
        if (policy != null) {
            switch (policy) {
                default:
                    return executeNetwork(req, builder);

                case NORMAL:
                    Response cacheResponse = localStore.queryFiveMinutesResponse(key, System.currentTimeMillis());
                    if (cacheResponse != null) {
                        HttpResult httpResult = new HttpResult(cacheResponse);
                        if (type != null) {
                            httpResult.parseBody(type);
                        } else {
                            httpResult.parseBody(null);
                        }
                        httpResult.setConsumed(true);
                        return httpResult;
                    } else {
                        return executeNetwork(req, builder);
                    }

                case RIVAL:
                    // Unlike the async RIVAL flow, a hit here skips the network entirely.
                    cacheResponse = localStore.queryPersistentResponse(key, System.currentTimeMillis());
                    if (cacheResponse != null) {
                        HttpResult httpResult = new HttpResult(cacheResponse);
                        if (type != null) {
                            httpResult.parseBody(type);
                        } else {
                            httpResult.parseBody(null);
                        }
                        httpResult.setConsumed(true);
                        return httpResult;
                    } else {
                        return executeNetwork(req, builder);
                    }
            }
        }

        return null;
    }

    /**
     * Builds the form request and runs the blocking path.
     */
    protected HttpResult enqueue(PostRequest req) throws IOException {
        Request.Builder builder = req.buildRequest();
        return executeWithCache(req, builder);
    }

    /**
     * POST request description holding a mutable parameter map that becomes the form body.
     */
    public static class PostRequest extends BaseRequest {

        /**
         * May be null; prepare creates a map only when there are header pairs to add. The
         * constructors keep the caller's map as given, so prepare writes into that same map.
         */
        private Map<String, Object> params;

        public PostRequest(String url, Map<String, Object> params) {
            super(url);
            this.params = params;
        }

        public PostRequest(String url, Map<String, Object> params, Class<?> responseType) {
            super(url, responseType);
            this.params = params;
        }

        @Override
        public void prepare() {
            // Header pairs become form parameters, and a pair whose key already exists overwrites
            // the caller's value.
            List<Pair<String, String>> pairs = RemoteProvider.getHeaderProvider().getHeaders(this);
            if (pairs != null && !pairs.isEmpty()) {
                if (params == null) {
                    params = new HashMap<>();
                }
                for (Pair<String, String> pair : pairs) {
                    params.put(pair.first, pair.second);
                }
            }

        }

        @Override
        public Request.Builder buildRequest() {
            // Each parameter is added to the form and also joined into forKey as key then value
            // with no separator, in the map's iteration order. Example: {a=1, b=null} gives form
            // fields a=1 and b= and the binding string "a1b"; for a HashMap that order follows
            // hashing.
            Request.Builder builder = super.buildRequest();
            FormBody.Builder formBuilder = new FormBody.Builder();
            StringBuilder forKey = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
                    forKey.append(key).append(value);
                    formBuilder.add(key, value);
                }
            }

            String url = getUrl();
            // The cache binding sees only the params map; payload entries added below, whether to
            // the URL or to the body, do not change it.
            bindLocal(url, forKey.toString());

            Pair<String, Map<String, String>> payloadPair = getPayloadPair();
            if (payloadPair != null) {
                if ("url".equalsIgnoreCase(payloadPair.first)) {
                    url = appendQuery(url, payloadPair);
                    builder.url(url);
                } else if ("body".equalsIgnoreCase(payloadPair.first)) {
                    Map<String, String> payload = payloadPair.second;
                    Iterator<Map.Entry<String, String>> it = payload.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        formBuilder.add(entry.getKey(), entry.getValue());
                    }
                }
            }

            // post() sets both the method and the form body; the URL stays the one from
            // super.buildRequest unless a url payload replaced it above.
            builder.post(formBuilder.build());

            return builder;
        }
    }


}
