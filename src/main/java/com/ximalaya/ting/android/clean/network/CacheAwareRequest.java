/*
 * Sends a POST body through the remote client and uses the request's cache policy to decide
 * whether a result comes from the local store, the network or both. The asynchronous path
 * (executeAsync, execute, dispatchCache) reports through getCallback(), while the blocking path
 * (executeBlocking, executeWithCache, loadCachedOrNetwork) returns an HttpResult. Both paths first
 * call buildRequest on the nested BodyRequest, which sets the POST body and merges any signing
 * payload. Network results with status 200 are written back, passing the request's cached value,
 * to the persistent store under RIVAL or the five-minute store under NORMAL.
 */
package com.ximalaya.ting.android.clean.network;

import android.text.TextUtils;
import android.util.Pair;

import com.ximalaya.ting.android.clean.UseCase.RequestValues;
import com.ximalaya.ting.android.clean.UseCase.ResponseValues;
import com.ximalaya.ting.android.clean.exception.DataException;
import com.ximalaya.ting.android.clean.exception.JsonParseException2;
import com.ximalaya.ting.android.clean.local.CacheRepository;
import com.ximalaya.ting.android.clean.remote.RemoteClient;
import com.ximalaya.ting.android.clean.remote.RemoteProvider;
import com.ximalaya.ting.android.http.CachePolicy;
import com.ximalaya.ting.android.http.cache.ResultCallback;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * POST 请求，按缓存策略读写本地缓存
 */
public class CacheAwareRequest extends Request2 {
    /**
     * prepare picks JSON_TYPE for content wrapped in braces or brackets and TEXT_TYPE for other
     * non-empty content.
     */
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT_TYPE = MediaType.parse("text/plain; charset=utf-8");

    public CacheAwareRequest(RemoteClient remoteClient, CacheRepository cacheRepository) {
        super(remoteClient, cacheRepository);
    }

    @Override
    protected void executeAsync(RequestValues requestValues) {
        // The cast throws ClassCastException unless the values are a BodyRequest; the blocking
        // override below casts the same way.
        this.execute((BodyRequest) requestValues);
    }

    @Override
    protected ResponseValues executeBlocking(RequestValues requestValues) throws IOException {
        return this.executeWithCache((BodyRequest) requestValues);
    }

    protected void execute(final BodyRequest request) {
        Request.Builder builder = request.buildRequest();
        dispatchCache(request, builder);
    }

    protected HttpResult executeWithCache(final BodyRequest request) throws IOException {
        Request.Builder builder = request.buildRequest();
        return loadCachedOrNetwork(request, builder);
    }

    /**
     * Caching happens before parsing, so a 200 body that later fails to parse is still stored. A
     * non-200 response is not cached but is still parsed and passed to onSuccess.
     */
    private void enqueueCall(final BodyRequest request, Request.Builder builder) {
        final Class<?> responseType = request.getResponseType();
        client.enqueueRequestAsync(builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ResultCallback resultCallback = RemoteProvider.getConfig();
                if (resultCallback != null) {
                    // The global ResultCallback, when configured, hears about the failure with
                    // code 604 before the request's own callback gets the IOException.
                    resultCallback.onResult(604, "本地系统异常", null);
                }
                getCallback().onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpResult result = new HttpResult(response);
                byte[] bytes = result.getBodyBytes();
                if (bytes != null && result.getStatusCode() == 200) {
                    CachePolicy mode = request.getMode();
                    String localFacade = request.getCachedValue();
                    if (CachePolicy.RIVAL == mode) {
                        // Same store calls as fetchFromNetwork, except that the final argument is
                        // false here and true there.
                        localStore.storePersistent(localFacade, request.hasLocal(), request.getLocalValue(), System.currentTimeMillis(), bytes, false);
                    } else if (CachePolicy.NORMAL == mode) {
                        localStore.storeFiveMinutes(localFacade, request.hasLocal(), request.getLocalValue(), System.currentTimeMillis(), bytes, false);
                    }
                }

                boolean dispatchDefaultFlag = true;
                ResultCallback resultCallback = RemoteProvider.getConfig();
                try {
                    Object data = result.parseBody(responseType);
                    if (resultCallback != null) {
                        resultCallback.onResult(result.getStatusCode(), "", data);
                    }
                } catch (JsonParseException2 e) {
                    if (resultCallback != null) {
                        resultCallback.onResult(result.getStatusCode(), "", e.getContent());
                    }
                    getCallback().onError(e);
                    dispatchDefaultFlag = false;
                }
                if (dispatchDefaultFlag) {
                    getCallback().onSuccess(result);
                }
            }
        });
    }

    private void dispatchCache(final BodyRequest request, final Request.Builder builder) {
        String localFacade = request.getCachedValue();
        final Class<?> responseType = request.getResponseType();
        CachePolicy mode = request.getMode();

        // With no policy nothing is sent and no callback is invoked.
        if (mode == null) {
            return;
        }
        switch (mode) {
            case RIVAL:
                // Under RIVAL the cache read and the network call both start right away, so the
                // callback can receive a cached onSuccess and then a network result, in whichever
                // order they finish. A cache miss reports DataException through onError while the
                // network call still goes ahead.
                localStore.loadPersistentAsync(localFacade, System.currentTimeMillis(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        getCallback().onError(new DataException());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        HttpResult result = new HttpResult(response);
                        // Cached results are flagged consumed; the network paths never call
                        // setConsumed.
                        result.setConsumed(true);
                        boolean dispatchDefaultFlag = true;
                        try {
                            result.parseBody(responseType);
                        } catch (JsonParseException2 e) {
                            getCallback().onError(e);
                            dispatchDefaultFlag = false;
                        }
                        if (dispatchDefaultFlag) {
                            getCallback().onSuccess(result);
                        }
                    }
                });
                enqueueCall(request, builder);
                break;
            case NORMAL:
                // Under NORMAL the network is used only when the five-minute cache read fails, so
                // a hit answers the request without any network call.
                localStore.loadFiveMinutesAsync(localFacade, System.currentTimeMillis(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        enqueueCall(request, builder);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        HttpResult result = new HttpResult(response);
                        result.setConsumed(true);
                        boolean dispatchDefaultFlag = true;
                        try {
                            result.parseBody(responseType);
                        } catch (JsonParseException2 e) {
                            getCallback().onError(e);
                            dispatchDefaultFlag = false;
                        }
                        if (dispatchDefaultFlag) {
                            getCallback().onSuccess(result);
                        }
                    }
                });
                break;
            default:
                enqueueCall(request, builder);
                break;
        }
    }

    /**
     * A null response from the client yields null and nothing is cached. Unlike enqueueCall, the
     * body is parsed before caching. Only a 200 response is cached.
     */
    private HttpResult fetchFromNetwork(final BodyRequest request, Request.Builder builder) throws IOException {
        Response response = client.executeRequestSync(builder);
        Class<?> responseType = request.getResponseType();
        HttpResult result = null;
        if (response != null) {
            result = new HttpResult(response);
            result.parseBody(responseType);
            /* Save to local */
            CachePolicy mode = result.getStatusCode() == 200 ? request.getMode() : null;
            if (CachePolicy.RIVAL == mode) {
                localStore.storePersistent(request.getCachedValue(), request.hasLocal(), request.getLocalValue(), System.currentTimeMillis(), result.getBodyBytes(), true);
            } else if (CachePolicy.NORMAL == mode) {
                localStore.storeFiveMinutes(request.getCachedValue(), request.hasLocal(), request.getLocalValue(), System.currentTimeMillis(), result.getBodyBytes(), true);
            }
        }
        return result;
    }

    /**
     * Unlike dispatchCache, a RIVAL cache hit here is returned alone and no network request is
     * made. A null policy returns null without any network call.
     */
    private HttpResult loadCachedOrNetwork(final BodyRequest request, Request.Builder builder) throws IOException {
        String localFacade = request.getCachedValue();
        Class<?> responseType = request.getResponseType();
        CachePolicy mode = request.getMode();

        if (mode == null) {
            return null;
        }

        switch (mode) {
            case RIVAL:
                Response response = localStore.loadPersistentResponse(localFacade, System.currentTimeMillis());
                if (response != null) {
                    HttpResult result = new HttpResult(response);
                    result.parseBody(responseType);
                    result.setConsumed(true);
                    return result;
                }
                return fetchFromNetwork(request, builder);
            case NORMAL:
                // Reuses the response variable declared under RIVAL, because all cases of a switch
                // share one scope.
                response = localStore.loadFiveMinutesResponse(localFacade, System.currentTimeMillis());
                if (response != null) {
                    HttpResult result = new HttpResult(response);
                    result.parseBody(responseType);
                    result.setConsumed(true);
                    return result;
                }
                return fetchFromNetwork(request, builder);

            default:
                return fetchFromNetwork(request, builder);
        }
    }

    /**
     * Holds the POST payload and its media type, which defaults to JSON until prepare inspects the
     * content.
     */
    public static class BodyRequest extends BaseRequest {
        private String content;
        private MediaType contentType = JSON_TYPE;

        public BodyRequest(String url, String content) {
            super(url);
            this.content = content;
        }

        public BodyRequest(String url, String content, Class<?> response) {
            super(url, response);
            this.content = content;
        }

        @Override
        public void prepare() {
            List<Pair<String, String>> headerParams = RemoteProvider.getHeaderProvider().getHeaders(this);
            // With no header pairs or empty content, prepare leaves both content and contentType
            // untouched.
            if (headerParams == null || headerParams.isEmpty() || TextUtils.isEmpty(content)) {
                return;
            }
            content = content.trim();
            // Header pairs are merged only into a JSON object, with JSONObject.put overwriting
            // equal keys, e.g. {"a":1} plus ("uid","7") becomes {"a":1,"uid":"7"}. If parsing
            // fails, the trimmed content is kept and the type stays JSON. Arrays get no headers
            // merged.
            if (content.startsWith("{") && content.endsWith("}")) {
                try {
                    JSONObject json = new JSONObject(content);
                    for (Pair<String, String> kv : headerParams) {
                        json.put(kv.first, kv.second);
                    }
                    content = json.toString();
                } catch (Exception e) {
                }
                contentType = JSON_TYPE;
            } else if (content.startsWith("[") && content.endsWith("]")) {
                contentType = JSON_TYPE;
            } else {
                contentType = TEXT_TYPE;
            }
        }

        @Override
        public Request.Builder buildRequest() {
            Request.Builder builder = super.buildRequest();
            // The body is built from the current content first, so it stays valid if the payload
            // merge below is skipped or fails.
            RequestBody body = RequestBody.create(contentType, content);

            String url = getUrl();
            // bindLocal receives the URL and content before any signing payload is added to
            // either.
            bindLocal(url, content);

            Pair<String, Map<String, String>> payloadPair = getPayloadPair();
            if (payloadPair != null) {
                // The payload's first element chooses, case-insensitively, where the signing
                // values go: "url" appends them to the query, "body" merges them into a
                // JSON-object body, and any other value leaves the request unchanged.
                if ("url".equalsIgnoreCase(payloadPair.first)) {
                    String signedUrl = appendQuery(url, payloadPair);
                    builder.url(signedUrl);
                } else if ("body".equalsIgnoreCase(payloadPair.first)) {
                    if (!TextUtils.isEmpty(content) && content.startsWith("{") && content.endsWith("}")) {
                        try {
                            JSONObject json = new JSONObject(content);
                            for (Map.Entry<String, String> entry : payloadPair.second.entrySet()) {
                                json.put(entry.getKey(), entry.getValue());
                            }
                            content = json.toString();
                            // The body is rebuilt only after a successful merge; on a parse error
                            // the body created earlier is posted.
                            body = RequestBody.create(contentType, content);
                        } catch (Exception e) {
                            // nothing.
                        }

                    }
                }
            }
            builder.post(body);
            return builder;
        }
    }
}
