/*
 * Defines both the request side and the result side of a network use case. A concrete RequestSpec
 * is built from a URL and an optional response type. It collects headers, payload entries, a
 * CachePolicy and a cache record, then turns into an OkHttp Request.Builder through buildRequest,
 * which first calls the subclass hook prepare. Subclasses of Request2 get a RemoteClient and
 * CacheRepository in the constructor and produce an HttpResult. That result reads the whole
 * response body into memory and parses it on demand with Gson, caching the last parse in the same
 * object.
 */
package com.ximalaya.ting.android.clean.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.clean.UseCase;
import com.ximalaya.ting.android.clean.exception.JsonParseException2;
import com.ximalaya.ting.android.clean.local.CacheKey;
import com.ximalaya.ting.android.clean.local.CacheRepository;
import com.ximalaya.ting.android.clean.local.CacheUtils;
import com.ximalaya.ting.android.clean.remote.RemoteClient;
import com.ximalaya.ting.android.clean.remote.RemoteProvider;
import com.ximalaya.ting.android.http.CachePolicy;
import com.ximalaya.ting.android.network.util.HeaderUtils;
import com.ximalaya.ting.android.number.adapters.FloatAdapter;
import com.ximalaya.ting.android.number.adapters.IntegerAdapter;
import com.ximalaya.ting.android.number.adapters.LongAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

public abstract class Request2<T extends UseCase.RequestValues> extends UseCase<T, Request2.HttpResult> {

    /**
     * The execution layer works against this contract; TYPE_BODY and TYPE_URL are the only payload
     * tags setPayload recognises.
     */
    public static interface RequestSpec extends UseCase.RequestValues {

        public static final String TYPE_BODY = "body";

        public static final String TYPE_URL = "url";

        void prepare();

        Request.Builder buildRequest();

        void setPayload(Pair<String, Map<String, String>> payload);

    }

    /**
     * The constructor seeds headers by asking RemoteProvider for a cookie, so RemoteProvider must
     * already have a context before any request is built.
     */
    public static abstract class BaseRequest implements RequestSpec {

        protected String url;
        protected List<Pair<String, String>> headers;
        private Map<String, String> payload;
        private String payloadType;

        /**
         * Null until setMode is called; only RIVAL and NORMAL let the cache getters read from
         * localRecord.
         */
        private CachePolicy mode;

        public BaseRequest(String url) {
            this.url = url;
            initHeaders();
            this.createdAt = System.currentTimeMillis();
        }

        public BaseRequest(String url, Class<?> responseType) {
            this(url);
            this.responseType = responseType;
        }

        private final long createdAt;

        public long getCreatedAt() {
            return createdAt;
        }

        public RequestSpec setMode(CachePolicy mode) {
            this.mode = mode;
            return this;
        }

        public CachePolicy getMode() {
            return mode;
        }

        private CacheKey localRecord;

        public void bindLocal(String table, String urlOrBody) {
            this.localRecord = CacheUtils.createQuery(table, urlOrBody);
        }

        private String cachedValue;
        /**
         * Refreshes the stored value from localRecord only under RIVAL or NORMAL with a bound
         * record. Under any other mode it returns whatever was stored last, which is null if
         * nothing ever was.
         */
        public final String getCachedValue() {
            if(mode == CachePolicy.RIVAL || mode == CachePolicy.NORMAL){
                if(localRecord != null){
                    cachedValue = localRecord.getCacheId();
                }
            }
            return cachedValue;
        }

        public final boolean hasLocal(){
            return localRecord != null && localRecord.hasCacheParam();
        }

        /**
         * Unlike getCachedValue this keeps nothing between calls, returning null for other modes
         * or when no record is bound.
         */
        public final String getLocalValue() {
            if (mode == CachePolicy.RIVAL || mode == CachePolicy.NORMAL){
                if(localRecord != null){
                    return localRecord.buildCacheKey();
                }
            }
            return null;
        }

        @Override
        public void setPayload(Pair<String, Map<String, String>> payload) {
            if (null == this.payload) {
                this.payload = new HashMap<>();
            }
            if (TYPE_BODY.equalsIgnoreCase(payload.first)) {
                this.payloadType = TYPE_BODY;
                this.payload.putAll(payload.second);
            } else if (TYPE_URL.equalsIgnoreCase(payload.first)) {
                this.payloadType = TYPE_URL;
                this.payload.putAll(payload.second);
            }
        }

        /**
         * Hands out the live map, not a copy, and returns null when no recognised tag was set or
         * no entries were added.
         */
        protected Pair<String, Map<String, String>> getPayloadPair() {
            if (TextUtils.isEmpty(this.payloadType)) {
                return null;
            }
            if (this.payload == null || this.payload.isEmpty()) {
                return null;
            }
            return new Pair<>(this.payloadType, this.payload);
        }

        @Override
        public Request.Builder buildRequest() {
            prepare();

            Request.Builder request = new Request.Builder();

            if (null != this.headers && !this.headers.isEmpty()) {
                for (Pair<String, String> pair : this.headers) {
                    if (pair.first != null && pair.second != null) {
                        request.addHeader(pair.first, pair.second);
                    }
                }
            }

            request.url(url);

            return request;
        }

        public String getUrl() {
            return url;
        }

        private Class<?> responseType;

        public Class<?> getResponseType() {
            return responseType;
        }

        /**
         * Only the first header whose name matches, ignoring case, is removed, and the new one is
         * appended at the end, so replacing moves it. The return value is cast unchecked to
         * whatever type the caller assigns it to.
         */
        @SuppressWarnings("ALL")
        public <T extends RequestSpec> T putHeader(Pair<String, String> header) {
            if (headers == null) {
                headers = new ArrayList<>();
            }

            Pair<String, String> exist = null;

            for (Pair<String, String> pair : headers) {
                if (header.first.equalsIgnoreCase(pair.first)) {
                    exist = pair;
                    break;
                }
            }

            if (exist != null) {
                headers.remove(exist);
            }

            headers.add(header);

            return (T) this;
        }

        public List<Pair<String, String>> getHeaders() {
            return headers;
        }

        /**
         * Runs only from the constructor, so the list starts with these three pairs; any null
         * value among them is dropped later in buildRequest.
         */
        private void initHeaders() {
            if (headers == null) {
                headers = new ArrayList<>();
            }

            Uri uri = Uri.parse(url);
            headers.add(new Pair<String, String>("Host", uri.getHost()));
            headers.add(new Pair<String, String>("Cookie", RemoteProvider.getCookie(url)));
            headers.add(new Pair<String, String>("User-Agent", RemoteProvider.getBaseUrl()));
        }

        /**
         * Appends each entry of payload.second as key=value, using the keys and values as given,
         * and picks ? or & to start. A trailing & is dropped unless orig already ended with one.
         * For example, a/b becomes a/b?k=v, a/b?x=1 becomes a/b?x=1&k=v, a/b? becomes a/b?k=v, and
         * a/b?x=1& becomes a/b?x=1&k=v&. With an empty map, a/b becomes a/b?, because there is no
         * & left to strip.
         */
        protected static String appendQuery(final String orig, Pair<String, Map<String, String>> payload) {
            final StringBuilder s = new StringBuilder(orig);
            boolean endwithPlus = orig.endsWith("&");
            // 已有查询参数时用 & 连接
            if (orig.contains("&") || (orig.contains("?") && !orig.endsWith("?"))) {
                if (!orig.endsWith("&")) {
                    s.append("&");
                }
                for (Map.Entry<String, String> c : payload.second.entrySet()) {
                    s.append(c.getKey());
                    s.append("=");
                    s.append(c.getValue());
                    s.append("&");
                }
            } else {
                if (orig.endsWith("?")) {
                    for (Map.Entry<String, String> c : payload.second.entrySet()) {
                        s.append(c.getKey());
                        s.append("=");
                        s.append(c.getValue());
                        s.append("&");
                    }
                } else {
                    s.append("?");
                    for (Map.Entry<String, String> c : payload.second.entrySet()) {
                        s.append(c.getKey());
                        s.append("=");
                        s.append(c.getValue());
                        s.append("&");
                    }
                }
            }
            String tmp = s.toString();
            if (!endwithPlus && tmp.endsWith("&")) {
                tmp = tmp.substring(0, tmp.length() - 1);
            }
            return tmp;
        }
    }

    /**
     * Both are handed in by the constructor for subclasses; nothing in this class calls them.
     */
    protected RemoteClient client;

    protected CacheRepository localStore;

    public Request2(RemoteClient client, CacheRepository localStore) {
        this.client = client;
        this.localStore = localStore;
    }

    public static class HttpResult implements ResponseValues{

        private Headers rawHeaders;

        private List<Pair<String, String>> headers;

        private int statusCode;

        private byte[] bodyBytes;

        private int bodyLength;

        private boolean consumed;

        /**
         * Holds the last parseBody result: the body text after a non-empty read, replaced by the
         * Gson object when a class was given and conversion worked.
         */
        private Object parsed;

        /**
         * The whole body is read into bytes and closed in finally, so the result stays usable
         * after the response is gone. If reading fails, bodyBytes is null and bodyLength stays 0.
         */
        public HttpResult(Response response) {
            statusCode = response.code();
            ResponseBody body = null;
            try {
                body = response.body();
                bodyBytes = body.bytes();
                bodyLength = bodyBytes.length;
            } catch (IOException e) {
                e.printStackTrace();
                bodyBytes = null;
            } finally {
                Util.closeQuietly(body);
            }
            rawHeaders = response.headers();
            consumed = false;
        }

        public final void setConsumed(boolean consumed) {
            this.consumed = consumed;
        }

        public byte[] getBodyBytes() {
            return bodyBytes;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public boolean isConsumed() {
            return consumed;
        }

        /**
         * Converts rawHeaders into pairs on the first call and then drops them, so later calls
         * return the same list without adding entries again.
         */
        public List<Pair<String, String>> getHeaders() {
            if (headers == null) {
                headers = new ArrayList<>();
            }
            if (rawHeaders != null) {
                headers.addAll(HeaderUtils.headersToPairs(rawHeaders));
                rawHeaders = null;
            }
            return headers;
        }

        /**
         * Prefers a cached String parse. Otherwise it decodes bodyBytes with the platform default
         * charset, or returns an empty string when the body could not be read.
         */
        public String getBodyString() {
            if (parsed != null && parsed instanceof String) {
                return (String) parsed;
            }
            return bodyBytes != null ? new String(bodyBytes) : "";
        }

        public Object getParsed(){
            return parsed;
        }

        /**
         * Returns the cached parse when clazz is that object's class or a subclass of it; for
         * example, a second parseBody(Foo.class) returns the same Foo. An empty body yields an
         * empty string and caches nothing, and a null clazz returns and caches the raw text.
         * Otherwise Gson, with Integer, Long and Float adapters registered, converts the text, and
         * the result replaces the cache.
         */
        public Object parseBody(Class<?> clazz) throws JsonParseException2 {
            String json = getBodyString();
            if (parsed != null && clazz != null && parsed.getClass().isAssignableFrom(clazz)) {
                return parsed;
            }

            if (TextUtils.isEmpty(json)) {
                return "";
            }

            // Set before conversion, so if Gson fails, parsed and getBodyString still hold the
            // text.
            parsed = json;
            if(clazz == null){
                return json;
            }

            try {
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(Integer.class, new IntegerAdapter());
                builder.registerTypeAdapter(Long.class, new LongAdapter());
                builder.registerTypeAdapter(Float.class, new FloatAdapter());
                Gson gson = builder.create();
                return parsed = gson.fromJson(json, clazz);
            } catch (Throwable throwable) {
                // Any Throwable, errors included, becomes a JsonParseException2 carrying the text
                // that failed.
                throw new JsonParseException2(json);
            }
        }

    }

}
