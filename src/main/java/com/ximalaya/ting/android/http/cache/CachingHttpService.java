/*
 * Sends HTTP requests through one OkHttpClient shared by all instances and applies a per-request
 * cache policy to each call. Async calls go through dispatch, which records a RequestEntry in
 * pendingRequests keyed by the request object. It then either asks HttpCacheService for a stored
 * copy, with results arriving at networkCallback, or sends the OkHttp call via enqueueRequest,
 * with results arriving at cacheCallback. Each entry's state and cacheUsed flag decide whether a
 * later result is delivered, retried over the network, or replaced by cached data, and
 * deliveryHandler writes successful bodies to the cache on the ThreadHelper looper. executeSync is
 * a blocking path with the same cache check but none of this state handling.
 */
package com.ximalaya.ting.android.http.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.cache.Timestamped;
import com.ximalaya.ting.android.net.BaseRequest;
import com.ximalaya.ting.android.net.BaseResponse;
import com.ximalaya.ting.android.net.ResponseCallback;
import com.ximalaya.ting.android.http.CachePolicy;
import com.ximalaya.ting.android.http.HttpRequest;
import com.ximalaya.ting.android.http.HttpRequestConfig;
import com.ximalaya.ting.android.http.HttpResponse;
import com.ximalaya.ting.android.http.HttpTransport;
import com.ximalaya.ting.android.net.progress.ProgressRequestBody;
import com.ximalaya.ting.android.net.progress.RawRequestBody;
import com.ximalaya.ting.android.net.dnsproxy.DnsProxyManager;
import com.ximalaya.ting.android.net.cookie.CookieInterceptor;
import com.ximalaya.ting.android.network.verify.AlternateNameHostnameVerifier;
import com.ximalaya.ting.android.network.util.CookieBridge;
import com.ximalaya.ting.android.network.util.HeaderUtils;
import com.ximalaya.ting.android.network.util.NetworkStateHelper;
import com.ximalaya.ting.android.util.ThreadHelper;
import com.ximalaya.ting.android.number.adapters.FloatAdapter;
import com.ximalaya.ting.android.number.adapters.IntegerAdapter;
import com.ximalaya.ting.android.number.adapters.LongAdapter;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Instances share the static client but keep their own pending map, scheduler, failure counts and
 * user agent.
 */
public class CachingHttpService implements HttpTransport {
    /**
     * Tag for logs about rejected duplicate requests and stream bodies that could not be wrapped.
     */
    public final static String LOG_TAG = "e";
    /**
     * Built by the first constructor call and reused by every later instance, so only that first
     * call's cookie interceptor and timeouts take effect.
     */
    private static OkHttpClient httpClient;
    private final Context context;
    private final NetworkStateHelper storage;
    private HttpRequestConfig config;
    /**
     * Filled lazily by getCacheManager and refreshed after repeated failures to one host in
     * handleFailure.
     */
    private DnsProxyManager cacheManager;
    /**
     * Created lazily by getScheduler from the config current at that moment; a later setConfig
     * does not rebuild it.
     */
    private HttpCacheService scheduler;
    private boolean started = false;

    /**
     * Counts network failures per host name and is guarded by synchronizing on the map itself; a
     * value never exceeds 3 before the whole map is cleared.
     */
    private Map<String, Integer> failureCounts = new HashMap<>();

    /**
     * Optional observer that gets the status code and parsed value of each async network attempt,
     * including the 604 and 606 codes produced locally.
     */
    private ResultCallback listener;
    /**
     * User agent to use.
     */
    private String userAgent;

    /**
     * Wraps OkHttp's default hostname check in AlternateNameHostnameVerifier; it is installed on
     * the shared client.
     */
    private static final HostnameVerifier hostnameVerifier = new AlternateNameHostnameVerifier(OkHostnameVerifier.INSTANCE);

    @Override
    public void execute(final BaseRequest request, final ResponseCallback callback) {
        // The cast means only HttpRequest instances may be passed; any other BaseRequest throws
        // ClassCastException here.
        submit((HttpRequest) request, callback);
    }

    @Override
    public BaseResponse fetch(BaseRequest request) {
        // Blocks the calling thread and may return null when the network call or the body read
        // fails.
        return executeSync((HttpRequest) request);
    }

    /**
     * Constructs an instance of {@link CachingHttpService}.
     *
     * @param userAgent user agent header.
     * @param config    a configuration of request execution.
     */
    public CachingHttpService(final Context context, final String userAgent, final HttpRequestConfig config, ResultCallback listener, CookieInterceptor cookieInterceptor) {
        // Keeps only the application context, which outlives any Activity passed in and is later
        // used for cookie lookup and the cache service.
        this.context = context.getApplicationContext();
        this.storage = new NetworkStateHelper(context);
        this.config = config;
        this.userAgent = userAgent;
        this.listener = listener;
        // Only the first instance builds the client, with 30-second connect and read timeouts;
        // later calls skip this block and their cookieInterceptor is not added.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .hostnameVerifier(hostnameVerifier)
                    .addInterceptor(cookieInterceptor)
                    .build();
        }
    }

    /**
     * User agent to set.
     *
     * @param userAgent user agent string.
     */
    public void setUserAgent(final String userAgent) {
        // Affects only requests built after this call, since both request builders read the field
        // through getUserAgent.
        this.userAgent = userAgent;
    }

    /**
     * Intercept all response results, you can parse the bytes to your bean.
     *
     * @param bytes     raw bytes.
     * @param desClass  data type for convert.
     */
    protected <T> Object parseBody(final byte[] bytes, final Class<T> desClass) {
        // Falls back to the body decoded as a String in the platform charset when no target type
        // is given or parsing fails.
        Object result = new String(bytes);
        if (desClass != null) {
            try {
                Gson gson;
                GsonBuilder gsonBuilder = new GsonBuilder();
                // A new Gson with the project's Integer, Long and Float adapters is built on every
                // call, so nothing is shared between threads.
                gsonBuilder.registerTypeAdapter(Integer.class, new IntegerAdapter());
                gsonBuilder.registerTypeAdapter(Long.class, new LongAdapter());
                gsonBuilder.registerTypeAdapter(Float.class, new FloatAdapter());
                gson = gsonBuilder.create();
                result = gson.fromJson(new String(bytes), desClass);
            } catch (Throwable e) {
                // A parse failure is swallowed; the caller sees a String instead of the requested
                // type, which enqueueRequest turns into code 606.
                Log.e("HttpService", e.getMessage());
            }
        }
        return result;
    }

    /**
     * Synchronized so that concurrent callers on the caller thread, OkHttp threads and the
     * ThreadHelper looper all get one scheduler instance.
     */
    private synchronized HttpCacheService getScheduler() {
        if (scheduler == null) {
            scheduler = new HttpCacheService(context, config);
        }
        return scheduler;
    }

    /**
     * 获取DNS缓存管理器
     */
    private DnsProxyManager getCacheManager() {
        // Not synchronized; it stores whatever DnsProxyManager.getInstance returns.
        if (cacheManager == null) {
            cacheManager = DnsProxyManager.getInstance();
        }
        return cacheManager;
    }

    /**
     * Passes the value to the cache service on the worker thread.
     */
    public void setConcurrency(final int concurrency) {
        // Posts the change to the ThreadHelper looper, so it runs after messages already queued
        // there, including pending cache writes from deliveryHandler.
        new Handler(ThreadHelper.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                final HttpCacheService httpCacheService = getScheduler();
                if (httpCacheService instanceof HttpCacheService) {
                    // Forwards the value to getEntryCount on the cache service.
                    httpCacheService.getEntryCount(concurrency);
                }
            }
        });
    }

    /**
     * Retrieves the application context.
     *
     * @return the application context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Retrieves the user agent header string.
     *
     * @return the user agent header string.
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Set global properties
     */
    public void setConfig(HttpRequestConfig config) {
        // dispatch copies this config onto each async request; executeSync does not, and an
        // already created scheduler keeps its original config.
        this.config = config;
    }


    /**
     * Builds the OkHttp request for a synchronous call.
     */
    private Request buildRequest(final HttpRequest httpRequest) {
        // Applies the same header rules as enqueueRequest but without progress reporting or the
        // 604 check for a missing body.
        Request.Builder builder = new Request.Builder();


        // add request header.
        boolean isReqContainCookie = false, isReqContainUserAgent = false;
        List<Pair<String, String>> headers = httpRequest.getHeaders();
        if (headers != null && headers.size() > 0) {
            // Header names are matched exactly and case-sensitively, so "cookie" or "user-agent"
            // does not count as already present.
            for (Pair<String, String> header : headers) {
                if (!TextUtils.isEmpty(header.first) && header.first.equals("Cookie")) {
                    isReqContainCookie = true;
                }
                String theFinalValue = header.second;
                if (!TextUtils.isEmpty(header.first) && header.first.equals("User-Agent")) {
                    isReqContainUserAgent = true;
                    String mUserAgent = getUserAgent();
                    if (!TextUtils.isEmpty(mUserAgent)) {
                        mUserAgent = mUserAgent.trim();
                    }
                    // Appends the configured agent unless it is already in the value; with header
                    // "App/2.0" and agent "Client/1" the header sent becomes "App/2.0 Client/1".
                    if (!TextUtils.isEmpty(mUserAgent) && (TextUtils.isEmpty(header.second) || !header.second.contains(mUserAgent))) {
                        theFinalValue = header.second + " " + mUserAgent;
                    }
                }
                // Headers whose final value is empty are dropped rather than sent blank.
                if (!TextUtils.isEmpty(theFinalValue)) {
                    builder.addHeader(header.first, theFinalValue);
                }
            }
        }


        // Without a User-Agent header in the request, the configured agent is sent on its own, if
        // one is set.
        if (!isReqContainUserAgent) {
            String mUserAgent = getUserAgent();
            if (!TextUtils.isEmpty(mUserAgent)) {
                builder.addHeader("User-Agent", mUserAgent);
            }
        }
        //如果未检测到请求header里有Cookie, 则添加cookie,
        if (!isReqContainCookie) {
            // Cookies come from CookieBridge for the full request URL and are added only when the
            // request did not bring its own Cookie header.
            String cookie = CookieBridge.getInstance(context).getCookie(httpRequest.getRequestUrl());
            if (!TextUtils.isEmpty(cookie)) {
                builder.addHeader("Cookie", cookie);
            }
        }


        //构建请求内容
        if ("GET".equals(httpRequest.getUrl())) {
            // getUrl() is compared with HTTP method names here and passed to builder.method below,
            // so it holds the verb; only GET, POST and PUT get a URL set on the builder.
            builder.get().url(httpRequest.getRequestUrl());
        } else if ("POST".equals(httpRequest.getUrl()) || "PUT".equals(httpRequest.getUrl())) {
            RequestBody okRequestBody = null;
            // Body sources are tried in order: an explicit body, then an input stream, then a
            // multipart body.
            if (httpRequest.getBody() != null) {
                okRequestBody = httpRequest.getBody();
            } else if (httpRequest.getInputStream() != null) {
                try {
                    okRequestBody = new RawRequestBody(httpRequest.getInputStream(), httpRequest.getMediaType());
                    // Stores the wrapper back on the request so a later build of the same request
                    // takes the first branch instead of wrapping the stream again.
                    httpRequest.setBody(okRequestBody);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "封装数据流请求体错误： " + e.getMessage());
                }
            } else if (httpRequest.getMultipartBody() != null) {
                okRequestBody = httpRequest.getMultipartBody();
                httpRequest.setBody(okRequestBody);
            }
            builder.method(httpRequest.getUrl(), okRequestBody);
            builder.url(httpRequest.getRequestUrl());
        }
        // OkHttp's build() requires a URL, which only the three handled methods set.
        return builder.build();
    }

    /**
     * 加入请求队列
     */
    private void enqueueRequest(final HttpRequest httpRequest, final ResponseCallback<HttpRequest, HttpResponse> callback) {
        // Builds the OkHttp request like buildRequest, then sends it asynchronously and reports
        // through the given callback, which dispatch and the cache handlers always pass as
        // cacheCallback.
        Request.Builder builder = new Request.Builder();

        // add request header.
        boolean isReqContainCookie = false, isReqContainUserAgent = false;

        List<Pair<String, String>> headers = httpRequest.getHeaders();
        if (headers != null && headers.size() > 0) {
            for (Pair<String, String> header : headers) {
                if (!TextUtils.isEmpty(header.first) && header.first.equals("Cookie")) {
                    isReqContainCookie = true;
                }
                String theFinalValue = header.second;
                if (!TextUtils.isEmpty(header.first) && header.first.equals("User-Agent")) {
                    isReqContainUserAgent = true;
                    String mUserAgent = getUserAgent();
                    if (!TextUtils.isEmpty(mUserAgent)) {
                        mUserAgent = mUserAgent.trim();
                    }
                    if (!TextUtils.isEmpty(mUserAgent) && (TextUtils.isEmpty(header.second) || !header.second.contains(mUserAgent))) {
                        theFinalValue = header.second + " " + mUserAgent;
                    }
                }

                if (!TextUtils.isEmpty(theFinalValue)) {
                    builder.addHeader(header.first, theFinalValue);
                }
            }
        }


        if (!isReqContainUserAgent) {
            String mUserAgent = getUserAgent();
            if (!TextUtils.isEmpty(mUserAgent)) {
                builder.addHeader("User-Agent", mUserAgent);
            }
        }
        //如果未检测到请求header里有Cookie, 则添加cookie,
        if (!isReqContainCookie) {
            String cookie = CookieBridge.getInstance(context).getCookie(httpRequest.getRequestUrl());
            if (!TextUtils.isEmpty(cookie)) {
                builder.addHeader("Cookie", cookie);
            }
        }


        //构建请求内容
        if ("GET".equals(httpRequest.getUrl())) {
            builder.get().url(httpRequest.getRequestUrl());
        } else if ("POST".equals(httpRequest.getUrl()) || "PUT".equals(httpRequest.getUrl())) {
            RequestBody okRequestBody = null;
            if (httpRequest.getBody() != null) {
                okRequestBody = httpRequest.getBody();
            } else if (httpRequest.getInputStream() != null) {
                try {
                    okRequestBody = new RawRequestBody(httpRequest.getInputStream(), httpRequest.getMediaType());
                    httpRequest.setBody(okRequestBody);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "封装数据流请求体错误： " + e.getMessage());
                }
            } else if (httpRequest.getMultipartBody() != null) {
                okRequestBody = httpRequest.getMultipartBody();
                httpRequest.setBody(okRequestBody);
            }
            if (okRequestBody == null) {
                // A POST or PUT with no body source fails locally with code 604 and is never sent.
                HttpResponse.CacheEntry cacheEntry = new HttpResponse.CacheEntry(604L, "系统错误");
                callback.onFailed(httpRequest, new ServiceResponse(604, null, null, null, cacheEntry, false, 0));
                return;
            }
            try {
                // Only bodies larger than 8 * 1024 = 8192 bytes are wrapped for progress; a
                // 5000-byte body or one reporting an unknown length of -1 is sent unwrapped.
                if (okRequestBody.contentLength() > 8 * 1024) {
                    okRequestBody = new ProgressRequestBody(okRequestBody, new ProgressRequestBody.ProgressListener() {
                        @Override
                        public void onProgress(long bytes, long total) {
                            if (callback != null) {
                                callback.onProgress(httpRequest, bytes, total);
                            }
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs even when contentLength throws, so the request still gets its method and
                // URL with the unwrapped body.
                builder.method(httpRequest.getUrl(), okRequestBody);
                builder.url(httpRequest.getRequestUrl());
            }
        }

        Request okRequest = builder.build();

        // The entry is looked up before sending so both OkHttp callbacks can record elapsedTime on
        // it, measured from this point on the monotonic clock.
        final RequestEntry entry = this.pendingRequests.get(httpRequest);
        final long startRequestTime = SystemClock.elapsedRealtime();
        // Both callbacks below run on OkHttp's dispatcher threads, not the caller's thread.
        httpClient.newCall(okRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                long endRequestTime = SystemClock.elapsedRealtime();
                // Elapsed time covers the whole round trip; for example, a start at 5000 ms and a
                // failure at 5320 ms gives 320.
                entry.elapsedTime = endRequestTime - startRequestTime;
                // Transport failures such as timeouts or refused connections are reported as code
                // 604 with no body or headers.
                HttpResponse.CacheEntry cacheEntry = new HttpResponse.CacheEntry(604L, "系统错误");
                ServiceResponse serviceResponse = new ServiceResponse(604, null, null, null,
                        cacheEntry, false, entry.elapsedTime);
                // The listener hears of the failure before the callback, with code 604 and the
                // error entry as its value.
                if (listener != null)
                    listener.onResult(604, "本地系统异常", cacheEntry);
                callback.onFailed(httpRequest, serviceResponse);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = null;
                try {
                    long endRequestTime = SystemClock.elapsedRealtime();
                    entry.elapsedTime = endRequestTime - startRequestTime;
                    boolean parseDataTypeError = false;
                    int code = response.code();
                    body = response.body();
                    byte[] responseBytes;
                    try {
                        // A failed body read is handled like a transport failure and becomes a
                        // 604.
                        responseBytes = body.bytes();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    Headers headers = response.headers();
                    // Parsing happens here, on the OkHttp thread, so handleFinish receives an
                    // already parsed value.
                    Object result = parseBody(responseBytes, httpRequest.getResponseType());
                    //数据类型转换类型错误导致的错误
                    if (httpRequest.getResponseType() != null && result != null && !httpRequest.getResponseType().isAssignableFrom(String.class) && result instanceof String) {
                        // A String result when a non-String type was requested means Gson failed
                        // in parseBody; for example, responseType Bean with body "oops" yields the
                        // String "oops" and code 606.
                        parseDataTypeError = true;
                        code = 606;
                        HttpResponse.CacheEntry cacheEntry = new HttpResponse.CacheEntry(606L, "数据类型转换转换失败");
                        ServiceResponse serviceErrorResponse = new ServiceResponse(606, responseBytes,
                                result, null, cacheEntry, false, entry.elapsedTime);
                        // On a 606 the callback's onFailed runs first, then the listener is told
                        // 606, and the method returns without calling onFinish.
                        callback.onFailed(httpRequest, serviceErrorResponse);
                    }
                    // The listener sees every status here, including non-2xx codes, with the
                    // parsed value or raw String.
                    if (listener != null)
                        listener.onResult(code, "", result);
                    if (parseDataTypeError) {
                        return;
                    }
                    // Any HTTP status, 4xx and 5xx included, goes to onFinish; handleFinish
                    // decides later whether it counts as success.
                    ServiceResponse serviceResponse = new ServiceResponse(code, responseBytes, result,
                            HeaderUtils.headersToPairs(headers), null, false, entry.elapsedTime);
                    callback.onFinish(httpRequest, serviceResponse);
                } finally {
                    // Closes the body on every path, including the early returns for read failures
                    // and 606.
                    Util.closeQuietly(body);
                }

            }
        });
    }

    /**
     * Holds one entry per request object while it is in flight; putIfAbsent in dispatch rejects a
     * second submission of the same object until its entry is removed.
     */
    private final ConcurrentHashMap<BaseRequest, RequestEntry> pendingRequests =
            new ConcurrentHashMap<>();

    public void submit(final HttpRequest httpRequest, final ResponseCallback<HttpRequest, HttpResponse> callback) {
        // Callbacks arrive on whatever thread produced them, the caller's, an OkHttp thread or the
        // cache service's; executeOnCallerThread is the variant that re-posts them.
        dispatch(httpRequest, callback);
    }

    @Override
    public void executeOnCallerThread(final HttpRequest httpRequest, final ResponseCallback<HttpRequest, HttpResponse> callback) {
        // Captured on the caller's thread; it is null when that thread has no Looper, in which
        // case every event is delivered directly on the thread that produced it.
        final Looper callerLooper = Looper.myLooper();
        dispatch(httpRequest, new ResponseCallback<HttpRequest, HttpResponse>() {

                    private void postStart(final HttpRequest httpRequest) {
                        //消息的来源和消息的接收不是同一个线程
                        if (callerLooper != Looper.myLooper() && callerLooper != null) {
                            new Handler(callerLooper).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onStart(httpRequest);
                                }
                            });
                        } else {
                            callback.onStart(httpRequest);
                        }
                    }

                    @Override
                    public void onStart(HttpRequest httpRequest) {
                        postStart(httpRequest);
                    }

                    // Same routing as postStart, so progress from OkHttp threads reaches the
                    // caller's looper in posting order.
                    private void postProgress(final HttpRequest httpRequest, final long bytes, final long total) {
                        //消息的来源和消息的接收不是同一个线程
                        if (callerLooper != Looper.myLooper() && callerLooper != null) {
                            new Handler(callerLooper).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(httpRequest, bytes, total);
                                }
                            });
                        } else {
                            callback.onProgress(httpRequest, bytes, total);
                        }
                    }

                    @Override
                    public void onProgress(HttpRequest httpRequest, long bytes, long total) {
                        postProgress(httpRequest, bytes, total);
                    }

                    // Same routing as postStart; a result produced on the caller's thread is
                    // delivered without a Handler hop.
                    private void postFinish(final HttpRequest httpRequest, final HttpResponse response) {
                        //消息的来源和消息的接收不是同一个线程
                        if (callerLooper != Looper.myLooper() && callerLooper != null) {
                            new Handler(callerLooper).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFinish(httpRequest, response);
                                }
                            });
                        } else {
                            callback.onFinish(httpRequest, response);
                        }
                    }

                    @Override
                    public void onFinish(final HttpRequest httpRequest, final HttpResponse response) {
                        postFinish(httpRequest, response);
                    }

                    // Same routing as postStart, for failures and cache misses that end a request.
                    private void postFailure(final HttpRequest httpRequest, final HttpResponse response) {
                        //消息的来源和消息的接收不是同一个线程
                        if (callerLooper != Looper.myLooper() && callerLooper != null) {
                            new Handler(callerLooper).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailed(httpRequest, response);
                                }
                            });
                        } else {
                            callback.onFailed(httpRequest, response);
                        }
                    }

                    @Override
                    public void onFailed(HttpRequest httpRequest, HttpResponse response) {
                        postFailure(httpRequest, response);
                    }
                }
        );
    }

    /**
     * Entry point for every async request; it picks the cache or network route and registers the
     * request in pendingRequests.
     */
    private void dispatch(final HttpRequest httpRequest, final ResponseCallback<HttpRequest, HttpResponse> callback) {
        if (callback != null) {
            // onStart always fires first and synchronously, even for a duplicate that is rejected
            // below and then gets no further call.
            callback.onStart(httpRequest);
        }
        // Copies the current global config onto the request before any route is taken.
        httpRequest.setConfig(config);
        CachePolicy cachePolicy = httpRequest.getCachePolicy();
        // PREDICT reads the cache only when the scheduler reports it fresh; NORMAL, RIVAL and
        // PERSISTENT always read it first; CRITICAL, DISABLED, null and other policies go straight
        // to the network.
        boolean useCache = cachePolicy == CachePolicy.PREDICT ? getScheduler().isFresh(httpRequest)
                : cachePolicy == CachePolicy.NORMAL || cachePolicy == CachePolicy.RIVAL
                || cachePolicy == CachePolicy.PERSISTENT;
        if (useCache) {
            final RequestEntry entry = new RequestEntry(httpRequest, callback);
            // A duplicate is detected by the request object in the map, not by URL, so two
            // equal-looking but distinct requests both run.
            if (pendingRequests.putIfAbsent(httpRequest, entry) == null) {
                entry.state = RequestEntry.QUERY_CACHE;
                // The lookup result comes back through networkCallback, whose onFinish means a hit
                // and onFailed a miss.
                getScheduler().getAsync(httpRequest, networkCallback);
            } else {
                Log.e(LOG_TAG, "cannot exec duplicate request (same instance)");
            }
            return;
        }

        final RequestEntry entry = new RequestEntry(httpRequest, callback);
        if (pendingRequests.putIfAbsent(httpRequest, entry) == null) {
            entry.state = RequestEntry.EXEC_NETWORK;

            // Network results return through cacheCallback, which removes the entry and forwards
            // to the caller's callback.
            enqueueRequest(httpRequest, cacheCallback);
        } else {
            Log.e(LOG_TAG, "cannot exec duplicate request (same instance)");
        }
    }

    /**
     * Blocking variant with the same policy choice as dispatch but no pending entry, cache write,
     * fallback or progress.
     */
    public HttpResponse executeSync(HttpRequest httpRequest) {
        CachePolicy cachePolicy = httpRequest.getCachePolicy();
        boolean useCache = cachePolicy == CachePolicy.PREDICT ? getScheduler().isFresh(httpRequest)
                : cachePolicy == CachePolicy.NORMAL || cachePolicy == CachePolicy.RIVAL
                || cachePolicy == CachePolicy.PERSISTENT;
        if (useCache) {
            // The stored payload must be a byte array and the stored object a CachedResponse, or
            // the casts throw.
            Timestamped cacheObject = getScheduler().execute(httpRequest);
            byte[] response = (byte[]) cacheObject.getPayload();
            if (response != null) {
                Object value = ((CachedResponse) cacheObject).getValue();
                // Cached results carry status code 0, no headers and the cache flag set, the same
                // shape networkCallback delivers.
                return new ServiceResponse(0, response, value, Collections.<Pair<String, String>>emptyList(), null, true, 0);
            }
        }

        HttpResponse response = null;
        Request okRequest = buildRequest(httpRequest);

        Response okResponse = null;
        try {
            // A transport IOException is printed and leaves okResponse null, so the method returns
            // null.
            okResponse = httpClient.newCall(okRequest).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (okResponse != null) {
            byte[] responseBytes = null;
            int code = okResponse.code();
            ResponseBody body = okResponse.body();
            try {
                responseBytes = body.bytes();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed body read also yields null instead of a response.
                return null;
            }
            Headers headers = okResponse.headers();

            Object result = parseBody(responseBytes, httpRequest.getResponseType());
            // Non-2xx statuses are returned as normal responses; the caller must check the code,
            // and nothing is written to the cache.
            response = new ServiceResponse(code, responseBytes, result, HeaderUtils.headersToPairs(headers), null, false, 0);
        }

        return response;
    }

    @Override
    public void enqueueQuietly(HttpRequest request, ResponseCallback<HttpRequest, HttpResponse> callback, boolean forceLoad) {

    }

    @Override
    public void close() {
        // Only evicts expired cache entries when the scheduler was ever created; the shared client
        // is not shut down.
        if (scheduler != null) {
            scheduler.evictExpired();
        }
    }

    @Override
    public NetworkStateHelper getCache() {
        return null;
    }

    /**
     * Receives what=1 messages from handleFinish after the caller has been given the response, so
     * cache writes happen on the ThreadHelper looper and never delay delivery.
     */
    private final Handler deliveryHandler = new Handler(ThreadHelper.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            RequestEntry entry = (RequestEntry) msg.obj;
            // A cache write happens only for successful responses, which are the only ones with
            // cachedBytes, and never for DISABLED or a request without a policy. Metadata and body share one wall-clock
            // timestamp, which handleCacheHit later ages against.
            if (entry.cachedBytes != null && entry.request.getCachePolicy() != null && entry.request.getCachePolicy() != CachePolicy.DISABLED) {
                long now = System.currentTimeMillis();
                if (entry.response != null) {
                    getScheduler().put(entry.request, entry.response, now);
                }
                getScheduler().put(entry.request, entry.cachedBytes, now);
            }
        }
    };

    /**
     * Handles every network result from enqueueRequest; all handlers ignore requests whose entry
     * is gone or not in the EXEC_NETWORK state.
     */
    private final ResponseCallback<HttpRequest, HttpResponse> cacheCallback = new ResponseCallback<HttpRequest, HttpResponse>() {

        @Override
        public void onStart(HttpRequest request) {
            handleStart(request);
        }

        @Override
        public void onProgress(HttpRequest request, long bytes, long total) {
            handleProgress(request, bytes, total);
        }

        @Override
        public void onFinish(HttpRequest request, HttpResponse response) {
            handleFinish(request, response);
        }

        @Override
        public void onFailed(HttpRequest request, HttpResponse response) {
            handleFailure(request, response);
        }


        // Resets per-attempt fields unless a cached response was already delivered for this entry.
        public void handleStart(HttpRequest request) {
            RequestEntry entry = pendingRequests.get(request);
            if (entry == null || entry.state != RequestEntry.EXEC_NETWORK || entry.cacheUsed) {
                return;
            }
            entry.exception = null;
            entry.cacheKey = null;
            // Stores the negated start time so that handleFinish can add the end time; a start at
            // 1000 ms and a finish at 1250 ms leaves 250.
            entry.startTime = -SystemClock.elapsedRealtime();
        }

        public void handleProgress(HttpRequest request, long bytes, long total) {
            // Progress is forwarded only while the network call is the one that will answer, not
            // for background refreshes after a cached delivery.
            RequestEntry entry = pendingRequests.get(request);
            if (entry == null || entry.state != RequestEntry.EXEC_NETWORK || entry.cacheUsed) {
                return;
            }
            entry.callback.onProgress(request, bytes, total);
        }

        // Turns a network response into success, cache fallback, backup lookup or failure,
        // depending on its status and the request's cache policy.
        public void handleFinish(final HttpRequest request, HttpResponse response) {
            if (request.getCachePolicy() == CachePolicy.PREDICT) {
                // PREDICT requests are recorded with the scheduler before the entry check, so even
                // a late or stale result counts.
                getScheduler().recordRequest(request);
            }
            final RequestEntry entry = pendingRequests.get(request);
            // A late result for a removed entry, or one arriving while the entry is in another
            // state, is dropped.
            if (entry == null || entry.state != RequestEntry.EXEC_NETWORK) {
                return;
            }

            // save response for persistence later after callback finished
            entry.response = response;
            if (entry.startTime < 0) {
                entry.startTime += SystemClock.elapsedRealtime();
            }

            ServiceResponse serviceResponse = null;
            ServiceResponse serviceErrorResponse = null;
            byte[] responseBytes = null;

            int statusCode = response.getStatusCode();
            // Only 2xx is success; 204 gives 204 / 100 = 2 and passes, while 304 gives 3 and
            // becomes HTTP_ERROR.
            if (statusCode / 100 == 2) {
                try {
                    Object result = response.getValue();
                    HttpResponse.CacheEntry error = response.getError();
                    responseBytes = response.getBody();

                    if (error == null) {
                        serviceResponse = new ServiceResponse(response.getStatusCode(), responseBytes,
                                result, response.getHeaders(), null, false, entry.elapsedTime);
                    } else {
                        serviceErrorResponse = new ServiceResponse(response.getStatusCode(), responseBytes,
                                null, response.getHeaders(), error, false, entry.elapsedTime);
                        // Clearing the bytes keeps an error body out of the cache.
                        responseBytes = null;
                    }
                } catch (Exception e) {
                    // Any exception while reading the response marks it PARSE_ERROR and keeps it
                    // out of the cache.
                    serviceErrorResponse = new ServiceResponse(response.getStatusCode(), null, null,
                            response.getHeaders(), ServiceResponse.PARSE_ERROR, false, entry.elapsedTime);
                    responseBytes = null;
                }
            } else {
                serviceErrorResponse = new ServiceResponse(response.getStatusCode(), response.getBody(),
                        null, response.getHeaders(), ServiceResponse.HTTP_ERROR, false, entry.elapsedTime);
            }

            if (serviceResponse != null) {
                // store this response, cached or fetched.
                pendingRequests.remove(request, entry);
                // RIVAL callers get both the cached and the network result; PERSISTENT callers who
                // already got the cache get only the cache refresh.
                if (!entry.cacheUsed || request.getCachePolicy() == CachePolicy.RIVAL) {
                    entry.callback.onFinish(request, serviceResponse);
                }
                entry.response = serviceResponse;
                entry.cachedBytes = responseBytes;
                // Only this path sets cachedBytes, so only 2xx responses without an error are
                // written.
                deliveryHandler.sendMessage(deliveryHandler.obtainMessage(1, entry));

            } else if (entry.cacheUsed) {
                // the cached response was already delivered
                pendingRequests.remove(request, entry);
            } else {

                // A NORMAL entry refetched because its cache was older than five minutes falls
                // back to that stale copy on a non-2xx status, delivered with code 0.
                if (request.getCachePolicy() == CachePolicy.NORMAL && entry.cachedResult != null) {
                    Object result = null;
                    try {
                        byte[] cacheBytes = (byte[]) entry.cachedResult.getPayload();
                        result = parseBody(cacheBytes, request.getResponseType());
                        serviceResponse = new ServiceResponse(0, cacheBytes, result, Collections.<Pair<String, String>>emptyList(), null, true, entry.elapsedTime);
                        pendingRequests.remove(request, entry);
                        entry.callback.onFinish(request, serviceResponse);
                        return;
                    } catch (Exception ignored) {
                    }
                }

                // CRITICAL requests never read the cache first, so a failed network answer now
                // triggers a backup lookup whose result goes to networkCallback.
                if (request.getCachePolicy() == CachePolicy.CRITICAL) {
                    entry.state = RequestEntry.QUERY_BACKUP;
                    getScheduler().getAsync(request, networkCallback);
                } else {
                    // Other policies end here with the HTTP or parse error built above.
                    pendingRequests.remove(request, entry);
                    entry.callback.onFailed(request, serviceErrorResponse);
                }
            }
        }

        // Handles transport failures and 606 parse errors from enqueueRequest, with the same
        // fallback order as handleFinish.
        @SuppressWarnings("unchecked")
        public void handleFailure(final HttpRequest request, final HttpResponse response) {

            final RequestEntry entry = pendingRequests.get(request);
            if (entry == null || entry.state != RequestEntry.EXEC_NETWORK) {
                return;
            }

            // When the cache was already delivered, a failed refresh is dropped silently and the
            // entry released.
            if (entry.cacheUsed) {
                // the cached response was already delivered
                pendingRequests.remove(request, entry);

            } else {
                // response error
                entry.response = response;

                // count failures per host and refresh the DNS manager after repeated failures
                if (failureCounts != null) {
                    // Failures are counted by host; a URL with no host counts under a null key,
                    // which HashMap allows.
                    String url = request.getRequestUrl();
                    String hostUrl = Uri.parse(url).getHost();
                    synchronized (failureCounts) {
                        Integer failCount = failureCounts.get(hostUrl);
                        if (failCount == null) {
                            failCount = 0;
                        }
                        // For one host, failures one to three raise the count to 1, 2 and 3; the
                        // fourth finds 3, clears counts for every host and refreshes DNS.
                        if (failCount < 3) {
                            failCount++;
                            failureCounts.put(hostUrl, failCount);
                        } else {
                            failureCounts.clear();
                            if (getCacheManager() != null && getCacheManager().isEnabled()) {
                                // The DNS refresh is skipped when the manager is null or disabled,
                                // but the counts are still cleared.
                                getCacheManager().refreshFromProvider();
                            }
                        }
                    }
                }

                ServiceResponse serviceResponse = null;

                // Stale NORMAL cache kept by handleCacheHit is preferred to reporting the failure.
                if (request.getCachePolicy() == CachePolicy.NORMAL && entry.cachedResult != null) {

                    Object result = null;
                    try {
                        byte[] cacheBytes = (byte[]) entry.cachedResult.getPayload();
                        result = parseBody(cacheBytes, request.getResponseType());
                        serviceResponse = new ServiceResponse(0, cacheBytes, result, Collections.<Pair<String, String>>emptyList(), null, true, entry.elapsedTime);
                    } catch (Exception ignored) {
                    }

                    // If reading the stale copy threw, the request falls through to the CRITICAL
                    // check and then to failure.
                    if (serviceResponse != null) {
                        pendingRequests.remove(request, entry);
                        entry.callback.onFinish(request, serviceResponse);
                        return;
                    }

                }

                // CRITICAL keeps the entry pending and waits for the backup lookup to answer the
                // caller.
                if (request.getCachePolicy() == CachePolicy.CRITICAL) {
                    entry.state = RequestEntry.QUERY_BACKUP;
                    getScheduler().getAsync(request, networkCallback);
                    return;
                }

                pendingRequests.remove(request, entry);
                // The failure keeps the original status, headers and error, such as 604 or 606,
                // with no body or value.
                serviceResponse = new ServiceResponse(response.getStatusCode(), null, null,
                        response.getHeaders(), response.getError(), false, entry.elapsedTime);
                entry.callback.onFailed(request, serviceResponse);
            }
        }
    };

    /**
     * Receives HttpCacheService lookups for both the first-read state QUERY_CACHE and the CRITICAL
     * backup state QUERY_BACKUP.
     */
    private final ResponseCallback<BaseRequest, Timestamped> networkCallback = new ResponseCallback() {

        @Override
        public void onStart(BaseRequest object) {
        }

        @Override
        public void onFailed(BaseRequest request, BaseResponse response) {
            handleCacheMiss((HttpRequest) request, (Timestamped) response);

        }

        @Override
        public void onProgress(BaseRequest object, long bytes, long total) {
        }

        @Override
        public void onFinish(BaseRequest request, BaseResponse response) {
            handleCacheHit((HttpRequest) request, (Timestamped) response);

        }

        // Decides whether a cached copy is delivered as is, delivered and refreshed, or replaced
        // by a network call.
        public void handleCacheHit(final BaseRequest request, final Timestamped cachedResult) {

            final HttpRequest httpRequest = (HttpRequest) request;
            final RequestEntry entry = pendingRequests.get(httpRequest);
            // Results for requests no longer waiting on the cache are ignored.
            if (entry == null
                    || entry.state != RequestEntry.QUERY_CACHE && entry.state != RequestEntry.QUERY_BACKUP) {
                return;
            }
            // Stored even when the copy is then judged stale, so NORMAL failures can fall back to
            // it later.
            entry.cachedResult = cachedResult;
            ServiceResponse response;

            try {
                // NORMAL: a cache entry older than five minutes is refetched from the network
                if (entry.state == RequestEntry.QUERY_CACHE
                        && (httpRequest.getCachePolicy() == CachePolicy.NORMAL)) {
                    // A copy stored 400000 ms ago exceeds 300000 and triggers a network call; a
                    // negative age, from a wall clock set back, is treated the same way.
                    long now = System.currentTimeMillis();
                    long cacheAge = now - cachedResult.getTimestamp();
                    if (cacheAge < 0L || cacheAge > 300000L) {
                        entry.state = RequestEntry.EXEC_NETWORK;
                        enqueueRequest(httpRequest, cacheCallback);
                        return;
                    }
                }

                // PERSISTENT: a cache entry older than twelve hours is delivered and refreshed
                if (entry.state == RequestEntry.QUERY_CACHE
                        && (httpRequest.getCachePolicy() == CachePolicy.PERSISTENT)) {
                    long now = System.currentTimeMillis();
                    long cacheAge = now - cachedResult.getTimestamp();
                    // The limit is 12 * 60 * 60000 = 43,200,000 ms; unlike NORMAL, the stale copy
                    // is still delivered below and the network call only refreshes the cache.
                    if (cacheAge < 0L || cacheAge > 12 * 60 * 60000L) {
                        entry.state = RequestEntry.EXEC_NETWORK;
                        entry.cacheUsed = true;
                        enqueueRequest(httpRequest, cacheCallback);
                    }

                }

                // For a copy judged stale under PERSISTENT, the network call is already enqueued
                // before these casts; if they throw, the state is no longer QUERY_CACHE, so the
                // catch block does not enqueue it a second time.
                Object result = ((CachedResponse) cachedResult).getValue();
                byte[] rawBytes = (byte[]) cachedResult.getPayload();
                response = new ServiceResponse(0, rawBytes, result, Collections.<Pair<String, String>>emptyList(), null, true, entry.elapsedTime);

            } catch (Exception problem) {
                // unreadable cache entry: fall back to the network
                if (entry.state == RequestEntry.QUERY_CACHE) {
                    // Only a first read falls back to the network; in QUERY_BACKUP the method
                    // returns without calling back.
                    entry.state = RequestEntry.EXEC_NETWORK;
                    enqueueRequest(httpRequest, cacheCallback);
                }
                return;
            }

            if (entry.state == RequestEntry.QUERY_CACHE
                    && httpRequest.getCachePolicy() == CachePolicy.RIVAL) {
                // RIVAL always delivers the cache and also fetches from the network; handleFinish
                // later delivers the network result as well.
                entry.state = RequestEntry.EXEC_NETWORK;
                entry.cacheUsed = true;
                enqueueRequest(httpRequest, cacheCallback);
            }

            // With a refresh in flight the entry stays pending so handleFinish can find it and
            // write the new body to the cache.
            if (!entry.cacheUsed) {
                pendingRequests.remove(httpRequest, entry);
            }
            // Cached responses carry status code 0, no headers and the cache flag.
            entry.callback.onFinish(httpRequest, response);

        }

        // A miss on a first read moves the request to the network; a miss on a CRITICAL backup
        // ends it with the network failure.
        public void handleCacheMiss(final BaseRequest request, final Timestamped cachedResult) {
            final HttpRequest httpRequest = (HttpRequest) request;
            final RequestEntry entry = pendingRequests.get(httpRequest);
            if (entry == null) {
                return;
            }
            // Stored even on a miss, for use by the NORMAL fallback checks in cacheCallback.
            entry.cachedResult = cachedResult;

            if (entry.state == RequestEntry.QUERY_CACHE) {
                // persistent, normal, rival queued network call
                entry.state = RequestEntry.EXEC_NETWORK;
                // Keeps the entry registered; only its state changes, so cacheCallback will accept
                // the network result.
                enqueueRequest(httpRequest, cacheCallback);

            } else if (entry.state == RequestEntry.QUERY_BACKUP) {
                // critical exec failed
                HttpResponse oldResponse = entry.response;
                // Rebuilt from the network response saved in entry.response, keeping its status,
                // headers and error, with no body and the cache flag set.
                ServiceResponse latestResponse = new ServiceResponse(
                        oldResponse.getStatusCode(), null,
                        null, oldResponse.getHeaders(), oldResponse.getError(), true, entry.elapsedTime);
                pendingRequests.remove(httpRequest, entry);
                entry.callback.onFailed(httpRequest, latestResponse);

            }
        }

    };

    /**
     * Per-request record of progress shared by dispatch, both callbacks and deliveryHandler; state
     * moves from QUERY_CACHE or EXEC_NETWORK on, and QUERY_BACKUP only follows a failed CRITICAL
     * network call.
     */
    public static class RequestEntry {

        /**
         * Waiting for the OkHttp call; only in this state does cacheCallback accept results.
         */
        public static final int EXEC_NETWORK = 2;

        /**
         * Waiting for the first cache lookup made by dispatch.
         */
        public static final int QUERY_CACHE = 1;

        /**
         * Waiting for the cache lookup made after a CRITICAL network failure.
         */
        public static final int QUERY_BACKUP = 3;

        public HttpRequest request;
        public ResponseCallback<HttpRequest, HttpResponse> callback;
        public HttpResponse response;
        /**
         * Raw bytes of the network response, to be written to the cache.
         */
        public byte[] cachedBytes;
        /**
         * Entry returned by the cache lookup.
         */
        public Timestamped cachedResult;
        /**
         * Holds the negated creation uptime, so adding a later SystemClock.elapsedRealtime() gives
         * the entry's age.
         */
        public long createdAt;

        /**
         * Negative while an attempt is running, then turned into its duration by handleFinish.
         */
        public long startTime;

        /**
         * Round-trip time of the last network attempt, copied into every ServiceResponse built for
         * this entry.
         */
        public long elapsedTime;

        public long timestamp;

        public int state;
        /**
         * True once a cached copy has been delivered while a network call is still running, under
         * PERSISTENT with a stale copy or under RIVAL.
         */
        public boolean cacheUsed;
        public String cacheKey;
        public Exception exception;

        /**
         * The caller's callback is kept unchanged; dispatch has already sent onStart before the
         * entry is created.
         */
        public RequestEntry(final HttpRequest request, final ResponseCallback<HttpRequest, HttpResponse> callback) {
            this.timestamp = -1;
            // Only requests that are also the cache package's HttpRequest type get this entry
            // registered as their listener.
            if (request instanceof com.ximalaya.ting.android.http.cache.HttpRequest) {
                ((com.ximalaya.ting.android.http.cache.HttpRequest) request).setListener(this);
            }
            this.request = request;
            this.callback = callback;
            // Subtracts from the default 0, leaving the negated creation uptime.
            this.createdAt -= SystemClock.elapsedRealtime();
        }
    }
}
