/*
 * Builds OkHttp calls from HttpRequest objects, runs them and routes their results to each
 * request's ResponseHandler. enqueue and retry move dispatch off the main looper onto a cached
 * thread pool. buildCall turns method, params, parts, JSON and headers into a Request, picks a
 * client and records the request under its tag, so cancelTag can cancel the group.
 * ResponseCallback takes OkHttp results: failures pass through the retry policy, the on-error
 * cache and the error callbacks, while responses go to deliver, which parses the body by the
 * handler's generic types, reads and writes HttpCache and schedules callbacks. setConfig must run
 * before any request.
 */
package com.ximalaya.ting.httpclient;

import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.httpclient.HttpRequest.ByteEntry;
import com.ximalaya.ting.httpclient.HttpRequest.FileEntry;
import com.ximalaya.ting.httpclient.HttpRequest.RequestBuilder;
import com.ximalaya.ting.httpclient.RequestConfig.CacheMode;
import com.ximalaya.ting.httpclient.internal.HttpCache;
import com.ximalaya.ting.httpclient.internal.ProgressRequestBody;
import com.ximalaya.ting.httpclient.internal.Provider;
import com.ximalaya.ting.httpclient.internal.cache.StudyListView;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager<T extends HttpRequest> {

    private final static String TAG = "e";

    private static final MediaType JSON_TYPE = MediaType.parse("application/json");
    private static final MediaType MULTIPART_TYPE = MediaType.parse("multipart/form-data");

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        static final HttpManager INSTANCE = new HttpManager();
    }

    public static HttpManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Requests grouped by tag for cancelTag. Weak keys let the map drop a tag object that nothing
     * else references. Finished requests are not taken out of their set; a set goes away only
     * through cancelTag or when its tag is collected.
     */
    private final Map<Object, ConcurrentSet<T>> tagRequests = new WeakHashMap<>();

    /**
     * Requests that are handled by a retry policy, keyed by the request itself. onFailure cancels
     * the policy of an equal earlier entry before it stores the new one, and retry removes the
     * entry again.
     */
    private final ConcurrentHashMap<HttpRequest, HttpRequest> activeRequests = new ConcurrentHashMap<>();

    private ExecutorService executor = Executors.newCachedThreadPool();

    private HttpCache cache;

    private HttpConfig config;

    /**
     * Passing the same config object again does nothing. A different object re-initializes
     * Provider and replaces the cache, so entries that were held only by the old HttpCache object
     * are no longer reachable through this manager.
     */
    public synchronized void setConfig(HttpConfig config) {

        if(this.config == config)
            return;

        this.config = config;

        Provider.init(config.context);

        cache = new HttpCache(config.context, config.memoryCacheSize, config.diskCacheSize);
    }

    /**
     * newTagRequest starts a builder with only a tag, newUrlRequest sets a base URL, and
     * newRequest sets the full URL.
     */
    public RequestBuilder newTagRequest(Object tag) {

        return new RequestBuilder<HttpManager<T>>(this).setTag(tag);
    }

    protected RequestBuilder newUrlRequest(String url) {

        return new RequestBuilder<HttpManager<T>>(this).setBaseUrl(url);
    }

    public RequestBuilder newRequest(String url) {

        return new RequestBuilder<HttpManager<T>>(this).setUrl(url);
    }

    /**
     * Runs the call on the calling thread and returns the raw Response. The handler only receives
     * setRequest and dispatchCancel here; the response never reaches deliver, so no success, error
     * or finish callbacks follow.
     */
    public Response execute(final T request) throws IOException {

        if(request.callback != null) {

            request.callback.setRequest(request);
            request.callback.dispatchCancel();
        }

        return buildCall(request).execute();
    }

    /**
     * Sends a failed request again. It is dropped from activeRequests, the current attempt count
     * is passed to dispatchProgress before it is incremented, and attempts is not reset, unlike in
     * enqueue.
     */
    void retry(final T request) {


        activeRequests.remove(request);

        if(request.callback != null) {

            request.callback.dispatchProgress(request.attempts);
            request.attempts++;
            request.callback.dispatchCancel();
        }

        // buildCall can read the cache and deliver a cached result, so a caller on the main looper
        // hands the work to executor; any other thread dispatches inline.
        if(Looper.myLooper() == Looper.getMainLooper())
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    dispatch(request);
                }
            });
        else
            dispatch(request);
    }

    /**
     * Starts an asynchronous request with attempts reset to 0. A request without a callback still
     * goes over the network, but onResponse and onFailure drop its result.
     */
    public void enqueue(final T request) {

        if (request.callback != null) {

            request.attempts = 0;
            request.callback.setRequest(request);
            request.callback.dispatchStart();
            request.callback.dispatchCancel();
        }

        if(Looper.myLooper() == Looper.getMainLooper())
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    dispatch(request);
                }
            });
        else
            dispatch(request);
    }

    private void dispatch(T request) {

        // Each OkHttp result comes back to a new ResponseCallback bound to this request.
        buildCall(request).enqueue(new ResponseCallback(request));
    }

    private Call buildCall(T request) {

        RequestConfig interceptor = request.interceptor;

        // An IMMEDIATELY cache hit is delivered here, but the network call is still built and
        // returned, and deliver later compares the fresh body with the cached one. Delivering
        // first lets the cached result reach the handler before the network call starts.
        if(interceptor != null && !interceptor.readEnabled && interceptor.cacheMode == CacheMode.IMMEDIATELY)
            serveFromCache(request, interceptor);

        Request.Builder builder = new Request.Builder();
        OkHttpClient client = null;

        // A positive per-request timeout, in seconds, gets a derived client with that connect and
        // read timeout, while the write timeout comes from config.client; e.g. timeout 5 gives 5 s
        // connect and read. Zero or a negative value keeps the shared clients.
        if(request.timeout > 0) {

            client = config.client.newBuilder()
                    .connectTimeout(request.timeout, TimeUnit.SECONDS)
                    .readTimeout(request.timeout, TimeUnit.SECONDS)
                    .build();
        }

        // Every method for which OkHttp permits a body is sent through builder.post, which makes
        // it a POST; all other methods go out through builder.get().
        if(HttpMethod.permitsRequestBody(request.method)) {

            // A single file or byte part switches the whole body to multipart form data; form
            // params are then added as plain text parts after the file and byte parts.
            if(request.fileParts.size() > 0 || request.byteParts.size() > 0) {

                MultipartBody.Builder multiBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                for(HashMap.Entry<String, FileEntry> entry : request.fileParts.entrySet()) {

                    FileEntry fe = entry.getValue();
                    // Every part is typed multipart/form-data whatever its content. When the entry
                    // has a listener, the body is wrapped in ProgressRequestBody along with the
                    // request.
                    RequestBody body = RequestBody.create(MULTIPART_TYPE, fe.file);

                    if(fe.listener != null)
                        body = new ProgressRequestBody(body, request, fe.listener);

                    multiBuilder.addFormDataPart(entry.getKey(), fe.name, body);
                }

                for(HashMap.Entry<String, ByteEntry> entry : request.byteParts.entrySet()) {

                    ByteEntry be = entry.getValue();
                    RequestBody body = RequestBody.create(MULTIPART_TYPE, be.bytes);

                    if(be.listener != null)
                        body = new ProgressRequestBody(body, request, be.listener);

                    multiBuilder.addFormDataPart(entry.getKey(), be.name, body);
                }

                for(HashMap.Entry<String, Object> entry : request.formParams.entrySet())
                    multiBuilder.addFormDataPart(entry.getKey(), stringOf(entry.getValue()));

                builder.post(multiBuilder.build());

                // uploads use the client with the longer timeouts
                if(client == null)
                    client = config.timeoutClient;
            }
            else {

                // A non-null jsonBody is posted as the whole JSON body, and form params are then left
                // out.
                if (request.jsonBody != null)
                    builder.post(RequestBody.create(JSON_TYPE, request.jsonBody));
                else {

                    // Form params are URL-encoded, and stringOf turns a null value into an empty
                    // string.
                    FormBody.Builder formBuilder = new FormBody.Builder();

                    for (HashMap.Entry<String, Object> entry : request.formParams.entrySet())
                        formBuilder.add(entry.getKey(), stringOf(entry.getValue()));

                    builder.post(formBuilder.build());
                }
            }
        }
        else {

            builder.get();
        }

        // Entries of request.headers are sent as headers, with a null value sent as an empty
        // string.
        if(request.headers != null) {

            for (HashMap.Entry<String, Object> entry : request.headers.entrySet())
                builder.addHeader(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : "");
        }

        builder.url(request.url);

        // The call is stored on the request so that cancelTag can cancel it. A client derived from
        // a per-request timeout or an upload takes priority over config.client.
        request.call = (client != null ? client : config.client).newCall(builder.build());

        ConcurrentSet<T> tagSet;

        // The map is locked only to find or create the set for the tag, so two threads cannot
        // create separate sets for one tag; the add itself is done under the set's own lock.
        synchronized (tagRequests) {

            tagSet = tagRequests.get(request.tag);

            if(tagSet == null) {

                tagSet = new ConcurrentSet<>();
                tagRequests.put(request.tag, tagSet);
            }
        }

        synchronized (tagSet) {

            tagSet.add(request);
        }

        // This is when the call was built, in epoch milliseconds, not when it completes.
        request.timestamp = System.currentTimeMillis();

        return request.call;
    }

    /**
     * Cancels every request recorded under the tag by calling the request's own cancel and
     * cancelling its OkHttp call, so the callbacks see call.isCanceled() and stop. The set is then
     * removed, and Dispatchers.cancelAll(tag) runs even when no set was found.
     */
    public void cancelTag(Object tag) {

        ConcurrentSet<T> tagSet = tagRequests.get(tag);

        if(tagSet != null) {

            synchronized (tag) {

                for(T request : tagSet) {

                    request.cancel();

                    if(request.call != null)
                        request.call.cancel();
                }
            }

            synchronized (tagRequests) {

                tagRequests.remove(tag);
            }
        }

        Dispatchers.cancelAll(tag);
    }


    /**
     * These cache methods delegate to HttpCache, and cache stays null until setConfig has run.
     */
    public long getCacheSize() {

        return cache.size();
    }

    public void clearCache() {

        cache.clear();
    }

    public void clearCacheKey(String key) {

        cache.remove(key);
    }

    /**
     * The cache key combines urlTemplate, query params merged with form params (a form param overrides
     * a query param of the same name), request.headers and the interceptor. An entry is fresh while its
     * age is at most expireMillis. Returns true only when something was delivered.
     */
    private boolean serveFromCache(T request, RequestConfig interceptor) {

        Map<String, Object> params = new HashMap<>();

        params.putAll(request.queryParams);
        params.putAll(request.formParams);

        StudyListView view = cache.get(request.urlTemplate, params, request.headers, request.interceptor);

        // Example: with expireMillis 60000, an entry written 59 s ago is delivered with fromCache
        // true and the method returns true; at 61 s nothing is delivered and it returns false.
        if(view != null && (System.currentTimeMillis() - view.getTimestamp() <= interceptor.expireMillis)) {

            deliver(request, view.getStatusCode(), view.getBody(), view.getHeaders(), true);
            return true;
        }

        return false;
    }

    /**
     * OkHttp invokes this on its own worker threads, once for each dispatched call.
     */
    private class ResponseCallback implements Callback {

        T request;

        ResponseCallback(T request) {

            this.request = request;
        }

        @Override
        public void onFailure(Call call, IOException e) {

            // A cancelled call reports nothing, not even finish.
            if(call.isCanceled())
                return;

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));

            final ResponseHandler handler = request.callback;
            if(handler == null)
                return;
            handler.setException(e);

            try {
                // retry
                RetryPolicy retryPolicy = request.retryPolicy;

                // Under the tag lock, an equal earlier request that is still retrying has its
                // policy cancelled and is replaced before this policy acts. The flow does not stop
                // afterwards: the cache fallback, error and finish callbacks still follow whatever
                // the policy does.
                if(retryPolicy != null) {

                    synchronized (request.tag) {

                        HttpRequest old = activeRequests.get(request);

                        if(old != null) {

                            old.retryPolicy.cancel();
                            activeRequests.remove(old);
                        }

                        activeRequests.put(request, request);

                        retryPolicy.onFailure(HttpManager.this, request, e);
                    }
                }

                // cache
                RequestConfig interceptor = request.interceptor;

                // ON_ERROR: a fresh cached entry takes the place of the error callback. The return
                // still runs the finally block, so finish is dispatched.
                if(interceptor != null && !interceptor.readEnabled && interceptor.cacheMode == CacheMode.ON_ERROR) {

                    if(serveFromCache(request, interceptor))
                        return;
                }

                // callback
                if(request.dispatcher != null) {

                    // With a RequestExecutor the callback runs wherever it schedules the
                    // RequestTask. Without one it runs on this OkHttp thread, serialized with
                    // other callbacks of the same tag by locking the tag, which therefore has to
                    // be non-null.
                    request.dispatcher.execute(new RequestTask(request, new Runnable() {
                        @Override
                        public void run() {

                            handler.dispatchError(e);
                        }
                    }));
                }
                else {

                    synchronized (request.tag) {

                        handler.dispatchError(e);
                    }
                }
            }
            finally {

                // Being in finally means finish is dispatched after the error even when the retry
                // policy or cache step throws.
                if(request.dispatcher != null) {

                    request.dispatcher.execute(new RequestTask(request, new Runnable() {
                        @Override
                        public void run() {

                            handler.dispatchFinish();
                        }
                    }));
                }
                else {

                    synchronized (request.tag) {

                        handler.dispatchFinish();
                    }
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) {

            String body = null;

            try {
                // Reading the body before the cancel check consumes and closes it on every path.
                // If the read fails, body stays null and is still delivered.
                body = response.body().string();
            }
            catch (IOException e) {

                e.printStackTrace();
            }

            int code = response.code();

            Map<String, String> headers = new HashMap<>();

            // When a header name repeats, only its last value is kept.
            for(int i = 0, ii = response.headers().size(); i < ii; ++i)
                headers.put(response.headers().name(i), response.headers().value(i));

            if(call.isCanceled())
                return;

            if(request.callback == null)
                return;

            deliver(request, code, body, headers, false);
        }
    }

    /**
     * Turns a status and body, either from the network or from the cache when fromCache is true,
     * into handler callbacks. The handler's generic type arguments choose the parse targets, and a
     * handler with no parameterized superclass gets String for both. A cache-served delivery never
     * dispatches error or finish, which leaves those to the network result.
     */
    private void deliver(final T request,
                         int code,
                         final String body,
                         Map<String, String> headers,
                         final boolean fromCache) {

        final ResponseHandler handler = request.callback;
        if(handler == null)
            return;
        handler.setUrl(request.url);
        handler.setStatusCode(code);
        // Read back into a final local so the deferred runnables use the value held at this
        // delivery.
        final int statusCode = handler.getStatusCode();
        handler.setHeaders(headers);

        final RequestExecutor dispatcher = request.dispatcher;

        try {
            // first parameterized superclass of the handler
            Type responseType = handler.getClass().getGenericSuperclass();

            // Walks up the handler's class chain until it reaches a ParameterizedType or runs out
            // of superclasses. For example, an anonymous subclass of a parameterized handler stops
            // at the first step.
            while (!((responseType instanceof ParameterizedType) || responseType == null))
                responseType = ((Class<?>) responseType).getGenericSuperclass();

            Type cacheType;
            Type resultType;

            if (responseType == null) {

                cacheType = String.class;
                resultType = String.class;
            }
            else {

                Type firstType = ((ParameterizedType) responseType).getActualTypeArguments()[0];
                // The first type argument is the cache target. A type variable, such as T in a
                // generic handler subclass, falls back to its first bound.
                cacheType = firstType instanceof TypeVariable ? ((TypeVariable<?>) firstType).getBounds()[0] : firstType;
                resultType = getResponseType((ParameterizedType) responseType);
            }

            // Cache-enabled handlers get the result parsed as cacheType and go down the success
            // path; other handlers get it parsed as resultType and receive dispatchResponse.
            if(handler.isCacheEnabled()) {

                final Object result = parseBody(body, cacheType);

                handler.setResult(result);
                // A cache hit marks the handler so that the later network delivery can spot an
                // identical body. It stops here, with no cache write and no finish.
                if(fromCache) {

                    handler.deliveredFromCache = true;

                    if(dispatcher != null) {

                        dispatcher.execute(new RequestTask(request, new Runnable() {
                            @Override
                            public void run() {

                                handler.dispatchCachedSuccess(statusCode, result);
                            }
                        }));
                    }
                    else {

                        synchronized (request.tag) {

                            handler.dispatchCachedSuccess(statusCode, result);
                        }
                    }
                    return;
                }

                RequestConfig interceptor = request.interceptor;

                // When the handler has already shown a cached result, a network response with the
                // same status and body as the entry under urlTemplate is dropped if there is no
                // paramsMatcher or it matches. For example, a cached 200 followed by a network 200
                // with identical text fires no dispatchSuccess, but finish still runs.
                if(interceptor != null && handler.deliveredFromCache) {

                    StudyListView view = cache.get(request.urlTemplate);

                    if(view != null && code == view.getStatusCode()) {

                        String oldResponse = view.getBody();

                        // same response as the one already delivered from cache
                        if(TextUtils.equals(body, oldResponse)) {

                            if(interceptor.paramsMatcher == null)
                                return;
                            else if (interceptor.paramsMatcher.matches(headers, view.getHeaders()))
                                return;
                        }
                    }
                }

                // forceRefresh skips the cache write. Otherwise the entry is stored from the same
                // urlTemplate, merged params, request headers and interceptor that serveFromCache
                // reads with.
                if(interceptor != null && !interceptor.forceRefresh) {

                    Map<String, Object> params = new HashMap<>();

                    params.putAll(request.queryParams);
                    params.putAll(request.formParams);

                    cache.put(request.urlTemplate, params, request.headers, code, body, headers, interceptor);
                }

                if(dispatcher != null) {

                    dispatcher.execute(new RequestTask(request, new Runnable() {
                        @Override
                        public void run() {

                            handler.dispatchSuccess(statusCode, result);
                        }
                    }));
                }
                else {

                    synchronized (request.tag) {

                        handler.dispatchSuccess(statusCode, result);
                    }
                }
            } else {

                // Handlers without caching ignore results served from the cache.
                if(fromCache)
                    return;

                final Object result = parseBody(body, resultType);

                handler.setBody(result);

                if(dispatcher != null) {

                    dispatcher.execute(new RequestTask(request, new Runnable() {
                        @Override
                        public void run() {

                            handler.dispatchResponse(statusCode, result);
                        }
                    }));
                }
                else {

                    synchronized (request.tag) {

                        handler.dispatchResponse(statusCode, result);
                    }
                }
            }
        }
        catch (final Exception e) {

            // A parse failure, or any other exception in the steps above, is stored on the
            // handler. For a network result it also becomes an error callback; for a cache-served
            // one it stops here.
            handler.setException(e);
            if(fromCache)
                return;

            if(dispatcher != null) {

                dispatcher.execute(new RequestTask(request, new Runnable() {
                    @Override
                    public void run() {

                        handler.dispatchError(e);
                    }
                }));
            }
            else {

                synchronized (request.tag) {

                    handler.dispatchError(e);
                }
            }
        }
        finally {
            // For network results finish is dispatched once, after whichever success, response or
            // error was scheduled; cache-served deliveries end without it.
            if(fromCache)
                return;

            if(dispatcher != null) {

                dispatcher.execute(new RequestTask(request, new Runnable() {
                    @Override
                    public void run() {

                        handler.dispatchFinish();
                    }
                }));
            }
            else {

                synchronized (request.tag) {

                    handler.dispatchFinish();
                }
            }
        }
    }

    /**
     * Returns the second type argument when there are exactly two; otherwise it recurses into the
     * raw type's generic superclass. Example: <A, B> yields B, and a one-argument type whose class
     * extends a base with <A, B> is followed up to that base and yields its B.
     */
    private static Type getResponseType(ParameterizedType type) {

        Type[] types = type.getActualTypeArguments();

        if(types.length == 2)
            return types[1];
        else
            return getResponseType((ParameterizedType) ((Class<?>) type.getRawType()).getGenericSuperclass());
    }

    private static String stringOf(Object object) {

        return object != null ? object.toString() : "";
    }

    /**
     * String returns the raw body, and JSONObject is parsed with org.json, giving null for
     * malformed JSON. Every other type goes to a new Gson instance, whose JsonSyntaxException
     * reaches deliver's catch and becomes an error callback.
     */
    static Object parseBody(String body, Type type) {

        if(type == String.class)
            return body;
        else if(type == JSONObject.class) {
            try {
                return new JSONObject(body);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        else
            return new Gson().fromJson(body, type);
    }

    /**
     * Writes the body into an okio Buffer and decodes it as UTF-8. A null body gives an empty
     * string, and a write failure returns whatever was written before it.
     */
    static String bodyToString(RequestBody body) {
        if(body == null)
            return "";
        final Buffer buffer = new Buffer();
        try {
            body.writeTo(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.readUtf8();
    }

    /**
     * Returns null until setConfig has been called.
     */
    public HttpConfig getConfig() {

        return config;
    }
}
