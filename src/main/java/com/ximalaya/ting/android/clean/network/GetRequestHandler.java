/*
 * Runs GET requests through a cache-aware pipeline on top of Request2, either asynchronously
 * through the callback returned by getCallback() or blocking with a returned HttpResult. Both
 * paths first build an OkHttp request from a GetRequest and then choose a flow by its CachePolicy.
 * NORMAL tries the five-minute cache and goes to the network only on a miss. RIVAL reads the
 * persistent cache and also calls the network, and any other policy goes straight to the network.
 * Network bodies with status 200 are written back to the matching cache under the request's cached
 * key, and GetRequest appends header-provider pairs and any url-type payload to its URL.
 */
package com.ximalaya.ting.android.clean.network;

import android.text.TextUtils;
import android.util.Pair;

import com.ximalaya.ting.android.clean.UseCase;
import com.ximalaya.ting.android.clean.exception.DataException;
import com.ximalaya.ting.android.clean.exception.JsonParseException2;
import com.ximalaya.ting.android.clean.local.CacheRepository;
import com.ximalaya.ting.android.clean.remote.RemoteClient;
import com.ximalaya.ting.android.clean.remote.RemoteProvider;
import com.ximalaya.ting.android.clean.network.Request2.BaseRequest;
import com.ximalaya.ting.android.clean.network.Request2.HttpResult;
import com.ximalaya.ting.android.clean.util.UrlUtils;
import com.ximalaya.ting.android.http.CachePolicy;
import com.ximalaya.ting.android.http.cache.ResultCallback;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequestHandler extends Request2 {

    /**
     * Async entry point; the cast assumes callers pass a GetRequest, and any other RequestValues
     * type throws ClassCastException.
     */
    @Override
    protected void executeAsync(UseCase.RequestValues requestValues) {
        enqueueRequest((GetRequest) requestValues);
    }

    /**
     * Blocking entry point; it returns null when the request has no cache policy, as
     * executeWithCache does.
     */
    @Override
    protected UseCase.ResponseValues executeBlocking(UseCase.RequestValues requestValues) throws IOException {
        return enqueue((GetRequest) requestValues);
    }

    public GetRequestHandler(RemoteClient client, CacheRepository localStore) {
        super(client, localStore);
    }

    /**
     * Builds the request once and hands the same builder to every network call the policy
     * triggers, so NORMAL fallbacks and RIVAL send identical requests.
     */
    protected void enqueueRequest(GetRequest req) {
        Request.Builder builder = req.buildRequest();
        dispatchCache(req, builder);
    }

    /**
     * Sends the request through the client and reports each outcome first to the config listener,
     * if one is set, and then to getCallback().
     */
    private void enqueueCall(final GetRequest req, Request.Builder builder) {
        final Class type = req.getResponseType();
        client.enqueueRequest(builder, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure reports code 604 to the config listener with a null model
                // before the error reaches the callback.
                ResultCallback config = RemoteProvider.getConfig();
                if (config != null) {
                    config.onResult(604, "本地系统异常", null);
                }
                getCallback().onError(e);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpResult result = new HttpResult(response);
                byte[] body = result.getBodyBytes();
                // The body is stored before parsing, so a 200 response whose JSON later fails to
                // parse is still cached and can be served from cache afterwards.
                if (body != null && result.getStatusCode() == 200) {
                    CachePolicy policy = req.getMode();
                    String key = req.getCachedValue();
                    // Only RIVAL and NORMAL store anything; the final false argument is what the
                    // async path passes, while the blocking path passes true for the same call.
                    if (CachePolicy.RIVAL == policy) {
                        localStore.putPersistent(key, req.hasLocal(), req.getLocalValue(), System.currentTimeMillis(), body, false);
                    } else if (CachePolicy.NORMAL == policy) {
                        localStore.putFiveMinutes(key, req.hasLocal(), req.getLocalValue(), System.currentTimeMillis(), body, false);
                    }

                }
                boolean isCallbackSuccess = true;
                ResultCallback config = RemoteProvider.getConfig();

                // Exactly one of onSuccess or onError fires per response; on a parse failure the
                // listener receives the exception's content in place of a model.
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
     * Routes an async request by policy; when getMode() returns null no branch runs, so nothing is
     * sent and no callback fires.
     */
    private void dispatchCache(final GetRequest req, final Request.Builder builder) {
        String key = req.getCachedValue();
        final Class type = req.getResponseType();
        CachePolicy policy = req.getMode();
        if (policy != null) {
            switch (policy) {
                // Although listed first, default matches only policies other than NORMAL and
                // RIVAL, since Java switch matching does not depend on case order.
                default:
                    enqueueCall(req, builder);
                    break;
                case NORMAL:
                    // 正常
                    localStore.getFiveMinutesAsync(key, System.currentTimeMillis(), new Callback() {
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
                    localStore.getPersistentAsync(key, System.currentTimeMillis(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failed persistent-cache read reports a DataException, yet the
                            // network call below still runs and may deliver onSuccess afterwards.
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
                                // A parse error on cached data is reported as a plain
                                // DataException rather than the parser's exception.
                                getCallback().onError(new DataException());
                            }

                            if (isCallbackSuccess) {
                                getCallback().onSuccess(result);
                            }
                        }
                    });
                    // Started regardless of the cache outcome, which is what separates RIVAL from
                    // NORMAL.
                    enqueueCall(req, builder);
                    break;
            }
        }
    }

    /**
     * Blocking fetch that returns null when the client gives no response. If parseBody throws,
     * nothing is cached. As on the async path, only a 200 response is cached.
     */
    private HttpResult executeNetwork(GetRequest req, Request.Builder builder) throws IOException {
        // This is the client's blocking call; an IOException it throws propagates out through
        // executeBlocking.
        Response response = client.executeRequest(builder);
        Class type = req.getResponseType();

        HttpResult result = null;
        if (response != null) {
            result = new HttpResult(response);
            // Parsing happens before the status check, so a non-200 body is still parsed and
            // handed back to the caller.
            result.parseBody(type);
            if (result.getStatusCode() != 200) {
                return result;
            }
            if (CachePolicy.RIVAL == req.getMode()) {
                localStore.putPersistent(req.getCachedValue(), req.hasLocal(), req.getLocalValue(), System.currentTimeMillis(), result.getBodyBytes(), true);
            } else if (CachePolicy.NORMAL == req.getMode()) {
                localStore.putFiveMinutes(req.getCachedValue(), req.hasLocal(), req.getLocalValue(), System.currentTimeMillis(), result.getBodyBytes(), true);
            }
        }
        return result;
    }

    /**
     * Blocking counterpart of dispatchCache: a NORMAL or RIVAL cache hit is parsed, marked
     * consumed and returned without a network call, misses and other policies go through
     * executeNetwork, and a null policy returns null.
     */
    private HttpResult executeWithCache(GetRequest req, Request.Builder builder) throws IOException {
        String key = req.getCachedValue();
        Class type = req.getResponseType();
        CachePolicy policy = req.getMode();
        if (policy != null) {
            switch (policy) {
                default:
                    return executeNetwork(req, builder);

                case NORMAL:
                    Response cacheResponse = localStore.getFiveMinutesResponse(key, System.currentTimeMillis());
                    if (cacheResponse != null) {
                        HttpResult httpResult = new HttpResult(cacheResponse);
                        httpResult.parseBody(type);
                        httpResult.setConsumed(true);
                        return httpResult;
                    } else {
                        return executeNetwork(req, builder);
                    }

                // Unlike the async RIVAL flow, a persistent-cache hit here returns at once and the
                // network is not called.
                case RIVAL:
                    cacheResponse = localStore.getPersistentResponse(key, System.currentTimeMillis());
                    if (cacheResponse != null) {
                        HttpResult httpResult = new HttpResult(cacheResponse);
                        httpResult.parseBody(type);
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
     * Builds the request and runs the blocking cache-or-network path.
     */
    protected HttpResult enqueue(GetRequest req) throws IOException {
        Request.Builder builder = req.buildRequest();
        return executeWithCache(req, builder);
    }

    /**
     * GET request description; the varargs and map constructors fold their parameters into the URL
     * through UrlUtils.appendParams before storing it.
     */
    public static class GetRequest extends BaseRequest {

        public GetRequest(String url, Class<?> responseType) {
            super(url, responseType);
        }

        /**
         * No response type is set, so parseBody later receives null.
         */
        public GetRequest(String url) {
            this(url, null);
        }

        public GetRequest(String url, Class<?> responseType, String... pars) {
            this(UrlUtils.appendParams(url, pars), responseType);
        }

        public GetRequest(String url, Class<?> responseType, Map<String, ?> params) {
            this(UrlUtils.appendParams(url, params), responseType);
        }

        @Override
        public void prepare() {
            List<Pair<String, String>> pairs = RemoteProvider.getHeaderProvider().getHeaders(this);
            if (pairs != null && !pairs.isEmpty()) {
                // An empty URL is left untouched even when there are pairs to add.
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                // Both branches below append the same text, so only whether the string so far ends
                // in "?" or "&" decides if an "&" separator is written.
                boolean urlQuestionMarkAndAnd = url.contains("&") && url.contains("?");
                boolean urlEndQuestionMarkOrAnd = url.endsWith("?") || url.endsWith("&");

                StringBuilder sb = new StringBuilder(url);
                if (!url.contains("?")) {
                    sb.append("?");
                    urlEndQuestionMarkOrAnd = true;
                }
                for (Pair<String, String> pair : pairs) {
                    if (urlQuestionMarkAndAnd) {
                        if (!urlEndQuestionMarkOrAnd) {
                            sb.append("&").append(pair.first).append("=").append(pair.second);
                            continue;
                        }
                        sb.append(pair.first).append("=").append(pair.second);
                    } else {
                        if (!urlEndQuestionMarkOrAnd) {
                            sb.append("&").append(pair.first).append("=").append(pair.second);
                            continue;
                        }
                        sb.append(pair.first).append("=").append(pair.second);
                    }
                    // After the first bare pair, every later pair is written with an "&"
                    // separator.
                    urlEndQuestionMarkOrAnd = false;
                }

                url = sb.toString();
            }

        }

        @Override
        public Request.Builder buildRequest() {
            // The cache binding uses the URL before any payload query is appended, with an empty
            // body string since GET has no form fields.
            Request.Builder builder = super.buildRequest();
            String url = getUrl();
            bindLocal(url, "");

            Pair<String, Map<String, String>> payloadPair = getPayloadPair();
            if (payloadPair != null) {
                // Only a "url" payload is applied; any other payload type is ignored for GET.
                if ("url".equalsIgnoreCase(payloadPair.first)) {
                    url = appendQuery(url, payloadPair);
                    builder.url(url);
                }
            }

            // Sets the method to GET before returning the builder.
            return builder.get();
        }

    }

}
