/*
 * Describes one HTTP call, assembled by the nested RequestBuilder. The builder collects method,
 * url, headers, parameters, multipart parts, tag, executor, retry policy and timeout. get, post,
 * executeGet or executePost turn it into an HttpRequest and hand it to the HttpManager, queued or
 * run at once. The constructor fixes the final url, putting the query parameters, and for GET also
 * the form parameters, into it. The tag is the lock and cancel key used by the dispatchers and
 * RequestTask, and cancel marks the request so they skip it.
 */
package com.ximalaya.ting.httpclient;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class HttpRequest {
    /**
     * 请求方法，"GET", "POST"
     */
    public final String method;
    /**
     * 请求头部
     */
    public final Map<String, Object> headers;
    /**
     * 查询参数，会拼接到url中
     */
    public final Map<String, Object> queryParams;
    /**
     * 表单参数，GET时拼接到url中
     */
    public final Map<String, Object> formParams;
    /**
     * multipart字节参数
     */
    public final Map<String, ByteEntry> byteParts;
    /**
     * multipart文件参数
     */
    public final Map<String, FileEntry> fileParts;
    /**
     * 请求的标识，用作同步锁和取消任务的key。未设置时为请求本身。
     */
    public final Object tag;
    /**
     * 响应回调，可以是null
     */
    public final ResponseHandler callback;

    /**
     * 请求任务调度器
     */
    public final RequestExecutor dispatcher;
    /**
     *拦截器
     */
    public final RequestConfig interceptor;
    /**
     *重试策略
     */
    public final RetryPolicy retryPolicy;
    /**
     *JSON请求体，默认是null。
     */
    public final String jsonBody;
    /**
     *超时时间，默认是{@link #UNSET}。
     */
    public final int timeout;
    /**
     * 用户设置的完整url，可能附加了 keysToAppend 对应的键值。
     */
    public final String urlTemplate;
    /**
     *网络请求的最终url。
     */
    public final String url;

    long timestamp;
    protected Call call;
    int attempts;

    /**
     * The maps are the builder's own instances, not copies, so changes through either object show
     * in both; the url, however, is computed once here.
     */
    public HttpRequest(RequestBuilder builder) {
        method = builder.method;
        headers = builder.headers;
        queryParams = builder.queryParams;
        formParams = builder.formParams;
        byteParts = builder.byteParts;
        fileParts = builder.fileParts;

        // Defaulting to the request itself gives each untagged request its own lock and cancel
        // key.
        this.tag = builder.tag != null ? builder.tag : this;
        this.dispatcher = builder.dispatcher;
        this.callback = builder.callback;
        this.interceptor = builder.interceptor;

        this.retryPolicy = builder.retryPolicy;
        this.jsonBody = builder.jsonBody;
        this.timeout = builder.timeout;
        this.urlTemplate = builder.url;

        String path = builder.path;
        // The builder's path must have been set by setUrl or setFullUrl, as it is dereferenced
        // here. For GET, path /list with form {page: 2} and query {q: a b} gives
        // /list?page=2&q=a+b, form entries first; POST puts only the query into the url.
        if (method.equals("GET")) {
            path = buildUrl(path, formParams, queryParams);
        } else { // POST
            path = buildUrl(path, queryParams);
        }
        this.url = !path.startsWith("http") ? builder.baseUrl + path : path;
    }

    /**
     * Null values are ignored; because the map is shared with the builder, the header also lands
     * on later requests that builder creates.
     */
    public void addHeader(String key, Object value) {
        if (value != null) {
            headers.put(key, value);
        }
    }

    /**
     * Changes formParams but not url, which is already fixed, so for a GET the new parameter does
     * not reach the url.
     */
    public void addFormParam(String key, Object value) {
        if (value != null) {
            formParams.put(key, value);
        }
    }

    /**
     * 请求是否已经取消
     */
    private boolean cancelled;

    /**
     * Only sets the flag that dispatchers and RequestTask check under the tag lock before running,
     * and lets the retry policy drop any wait for a retry.
     */
    protected void cancel() {
        cancelled = true;
        if (retryPolicy != null) retryPolicy.cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public String toString() {
        return url + " " + formParams + " " + headers;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof HttpRequest)) return false;

        HttpRequest o = (HttpRequest) obj;
        return TextUtils.equals(method, o.method)
                && HttpUtils.mapsEqual(headers, o.headers)
                && HttpUtils.mapsEqual(queryParams, o.queryParams)
                && HttpUtils.mapsEqual(formParams, o.formParams)
                && tag == o.tag
                && ((callback == null && o.callback == null) || (callback != null && o.callback != null && callback.getClass() == o.callback.getClass()))
                && TextUtils.equals(jsonBody, o.jsonBody)
                && TextUtils.equals(urlTemplate, o.urlTemplate)
                && TextUtils.equals(url, o.url);
    }

    @Override
    public int hashCode() {
        // Hashes the concatenated string forms of the fields equals compares, with the callback's
        // class standing for the callback.
        return (String.valueOf(method) + headers + queryParams + formParams + tag + (callback == null ? null : callback.getClass()) + jsonBody + urlTemplate + url).hashCode();
    }

    /**
     * Writes key=value& for every entry after ? (or & if the path already has a query), then cuts
     * the last character. That is the trailing & or, with no entries, the separator itself: /a?x=1
     * with {k: v w} gives /a?x=1&k=v+w, and /a with nothing gives /a. Keys are written raw; values
     * are URL-encoded as UTF-8, null becoming empty.
     */
    private static String buildUrl(String path, Map<String, Object>... maps) {
        StringBuilder builder = new StringBuilder(path);
        if (path.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }
        for (Map<String, Object> map : maps) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String value = encode(toStr(entry.getValue()));
                builder.append(entry.getKey()).append("=").append(value).append("&");
            }
        }
        return builder.substring(0, builder.length() - 1);
    }

    private static String toStr(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * An in-memory multipart part: a name, the content and an optional listener, stored in
     * byteParts under its form key.
     */
    protected static class ByteEntry {
        public final String name;
        public final byte[] bytes;
        public final ProgressListener listener;

        public ByteEntry(String name, byte[] bytes, ProgressListener listener) {
            this.name = name;
            this.bytes = bytes;
            this.listener = listener;
        }
    }

    /**
     * A multipart part backed by a file, stored in fileParts under its form key.
     */
    protected static class FileEntry {
        public final String name;
        public final File file;
        public final ProgressListener listener;

        public FileEntry(String name, File file, ProgressListener listener) {
            this.name = name;
            this.file = file;
            this.listener = listener;
        }
    }

    public final static int UNSET = Integer.MIN_VALUE;

    /**
     * Collects request settings through chained setters; T is the HttpManager that queues or runs
     * the result. It starts as a GET with empty maps and an unset timeout. The same map instances
     * are kept throughout, since the set methods clear and refill them rather than replace them.
     */
    public static class RequestBuilder<T extends HttpManager> {
        protected T client;

        protected String url;
        protected String baseUrl = "";

        protected String path;       //仅仅是path
        protected String method;     //POST/GET
        protected Map<String, Object> headers;
        protected Map<String, Object> formParams;
        protected Map<String, Object> queryParams;
        protected Map<String, ByteEntry> byteParts; //字节数据
        protected Map<String, FileEntry> fileParts; //文件数据

        protected Object tag;
        protected RequestExecutor dispatcher;
        protected RequestConfig interceptor;

        protected RetryPolicy retryPolicy;
        protected String jsonBody;
        protected int timeout;
        protected ResponseHandler callback;
        protected String[] keysToAppend;

        public RequestBuilder(T client) {
            this.client = client;
            this.method = "GET";
            headers = new HashMap<>();
            formParams = new HashMap<>();
            queryParams = new HashMap<>();
            byteParts = new HashMap<>();
            fileParts = new HashMap<>();
            timeout = UNSET;
        }

        public RequestBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public RequestBuilder setUrl(String pathOrFullUrl) {
            pathOrFullUrl = HttpUtils.normalizeUrl(pathOrFullUrl);
            if (TextUtils.isEmpty(this.url)) {
                if (!pathOrFullUrl.startsWith("http")) {
                    this.url = baseUrl + pathOrFullUrl;
                } else {
                    this.url = pathOrFullUrl;
                }
            }
            this.path = pathOrFullUrl;
            return this;
        }

        public RequestBuilder setKeysToAppend(String... keysToAppend) {
            this.keysToAppend = keysToAppend;
            return this;
        }

        /**
         * Always replaces url but fills path only if unset, so setFullUrl(x) followed by
         * setUrl(/p) keeps url x while the request is sent to /p.
         */
        public RequestBuilder setFullUrl(String fullUrl) {
            this.url = fullUrl;
            if (this.path == null) {
                this.path = fullUrl;
            }
            return this;
        }

        public RequestBuilder setHeaders(Map<String, ?> headers) {
            this.headers.clear();
            this.headers.putAll(headers);
            return this;
        }

        public RequestBuilder setFormParams(Map<String, ?> formParams) {
            this.formParams.clear();
            this.formParams.putAll(formParams);
            return this;
        }

        public RequestBuilder setQueryParams(Map<String, ?> queryParams) {
            this.queryParams.clear();
            this.queryParams.putAll(queryParams);
            return this;
        }

        public RequestBuilder addBitmap(String key, String name, Bitmap bitmap) {
            return addBitmap(key, name, bitmap, null);
        }

        /**
         * Encodes the bitmap as PNG in memory and stores it like addBytes; a null bitmap adds
         * nothing. Closing a ByteArrayOutputStream has no effect, so the catch is not expected to
         * run.
         */
        public RequestBuilder addBitmap(String key, String name, Bitmap bitmap, ProgressListener listener) {
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                final byte[] contents = baos.toByteArray();
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                addBytes(key, name, contents, listener);
            }
            return this;
        }

        public RequestBuilder addBytes(String key, String name, byte[] bytes) {
            return addBytes(key, name, bytes, null);
        }

        /**
         * Null bytes are skipped; a later part under the same key replaces the earlier one.
         */
        public RequestBuilder addBytes(String key, String name, byte[] bytes, ProgressListener listener) {
            if (bytes != null) {
                byteParts.put(key, new ByteEntry(name, bytes, listener));
            }
            return this;
        }

        public RequestBuilder addFile(String key, String name, File file) {
            return addFile(key, name, file, null);
        }

        public RequestBuilder addFile(String key, String name, File file, ProgressListener listener) {
            if (file != null) {
                fileParts.put(key, new FileEntry(name, file, listener));
            }
            return this;
        }

        public RequestBuilder addHeader(String key, Object value) {
            if (value != null) {
                headers.put(key, value);
            }
            return this;
        }


        public RequestBuilder addFormParam(String key, Object value) {
            if (value != null) {
                formParams.put(key, value);
            }
            return this;
        }

        public RequestBuilder addQueryParam(String key, Object value) {
            if (value != null) {
                queryParams.put(key, value);
            }
            return this;
        }

        public RequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder setDispatcher(RequestExecutor dispatcher) {
            this.dispatcher = dispatcher;
            return this;
        }

        public RequestBuilder setInterceptor(RequestConfig interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public RequestBuilder setRetryPolicy(RetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public RequestBuilder setJsonBody(String json) {
            this.jsonBody = json;
            return this;
        }

        public RequestBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /** Parameters of the request: the query of a GET, the form of a POST. */
        public RequestBuilder params(Map<String, ?> params) {
            this.formParams.putAll(params);
            return this;
        }

        /** HTTP headers of the request. */
        public RequestBuilder headers(Map<String, ?> headers) {
            this.headers.putAll(headers);
            return this;
        }

        /** A JSON body, posted in place of the form. */
        public RequestBuilder body(String json) {
            this.jsonBody = json;
            return this;
        }

        /** The executor the handler's callbacks run on. */
        public RequestBuilder callbackOn(RequestExecutor dispatcher) {
            return setDispatcher(dispatcher);
        }

        public RequestBuilder dispatcher(RequestExecutor dispatcher) {
            return setDispatcher(dispatcher);
        }

        /** Sends the request as a POST of its parameters. */
        public HttpRequest send(ResponseHandler callback) {
            return post(callback);
        }

        public HttpRequest get() {
            return get(null);
        }

        /**
         * Each call sets method and callback, runs appendKeys, builds a new request from the
         * builder's current state and queues it with the client. appendKeys edits url in place, so
         * sending twice from one builder appends the keys twice.
         */
        public HttpRequest get(ResponseHandler callback) {

            this.method = "GET";
            this.callback = callback;
            appendKeys();
            HttpRequest request = new HttpRequest(this);
            client.enqueue(request);
            return request;
        }

        public HttpRequest post() {
            return post(null);
        }

        public HttpRequest post(ResponseHandler callback) {
            this.method = "POST";
            this.callback = callback;
            appendKeys();
            HttpRequest request = new HttpRequest(this);
            client.enqueue(request);
            return request;
        }

        /**
         * Runs synchronously through client.execute and returns the raw OkHttp Response; callback
         * is left untouched, so one set earlier is still carried by the request.
         */
        public Response executeGet() throws IOException {
            this.method = "GET";
            appendKeys();
            HttpRequest request = new HttpRequest(this);
            return client.execute(request);
        }

        public Response executePost() throws IOException {
            this.method = "POST";
            appendKeys();
            HttpRequest request = new HttpRequest(this);
            return client.execute(request);
        }

        // 把 keysToAppend 中在 queryParams 或 formParams 里存在的键值追加到 url 后面
        protected void appendKeys() {
            if (keysToAppend == null) {
                return;
            }
            StringBuilder builder = new StringBuilder(url).append(" ");
            for (String key : keysToAppend) {
                Object value = queryParams.get(key);
                if (value != null || (value = formParams.get(key)) != null) {
                    if (builder.charAt(builder.length() - 1) != ' ') {
                        builder.append("&");
                    }
                    builder.append(key).append("=").append(String.valueOf(value));
                }
            }
            url = builder.toString();
        }
    }
}
