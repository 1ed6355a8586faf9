/*
 * Caches HTTP responses in two tiers: a 25-entry in-memory LRU of deserialized CachedResponse
 * objects, and two tables, c0 and c1, in one SQLite file under the app cache directory. Most calls
 * pick the table by the request's cache policy, and get, remove, clear and database reads also
 * involve memory. Lookups key on the request's custom key or else its cache url, which
 * stripIgnoredParams rewrites in place on the request object. Database reads for NORMAL requests
 * honour a five-minute freshness window and refill memory after parsing JSON with Gson. A separate
 * map, fed by recordRequest and read by isFresh, tracks recently requested keys over the same
 * window.
 */
package com.ximalaya.ting.android.http.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.cache.Cache2;
import com.ximalaya.ting.android.cache.Timestamped;
import com.ximalaya.ting.android.cache.pair.SqliteCache;
import com.ximalaya.ting.android.cache.pair.TimedPair;
import com.ximalaya.ting.android.net.BaseRequest;
import com.ximalaya.ting.android.net.ResponseCallback;
import com.ximalaya.ting.android.http.CachePolicy;
import com.ximalaya.ting.android.http.HttpRequest;
import com.ximalaya.ting.android.http.HttpRequestConfig;
import com.ximalaya.ting.android.http.HttpResponse;
import com.ximalaya.ting.android.number.adapters.FloatAdapter;
import com.ximalaya.ting.android.number.adapters.IntegerAdapter;
import com.ximalaya.ting.android.number.adapters.LongAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpCacheService implements Cache2 {
    static final String TAG = "b";
    /**
     * Five minutes, 300,000 ms: the age limit for NORMAL memory hits and database rows, and, less
     * 100 ms, for the recent-request map.
     */
    static final long FRESH_WINDOW_MS = 5 * 60 * 1000;
    static final long MAX_AGE_MS = 12 * 60 * 60 * 1000;
    /**
     * Size above which recordRequest prunes stale keys from recentRequests.
     */
    static final int MAX_RECENT_URLS = 240;

    /**
     * keeps deserialized responses in memory
     */
    class MemoryCache implements Cache2 {
        /**
         * Because weigh counts each entry as 1, this holds at most maxCount entries (25 here),
         * evicting the least recently used first; every access holds lock.
         */
        private final LruCache<String, CachedResponse> entries;
        private final byte[] lock = new byte[0];

        public MemoryCache(int maxCount) {
            entries = new LruCache<String, CachedResponse>(maxCount) {
                @Override
                protected int sizeOf(String key, CachedResponse value) {
                    return weigh(key, value);
                }

                protected int weigh(String key, CachedResponse value) {
                    // just count entries
                    return 1;
                }
            };
        }

        @Override
        public void evictExpired() {

        }

        @Override
        public Timestamped execute(BaseRequest request) {
            Timestamped resp = null;
            // Computing the key rewrites an HttpRequest's cache url as a side effect.
            final String key = getCacheKey(request);
            synchronized (lock) {
                resp = entries.get(key);
            }
            return resp;
        }

        public Object get(BaseRequest request) {
            String key = getCacheKey(request);
            if (key == null) {
                return null;
            }

            synchronized (lock) {
                return entries.get(key);
            }
        }

        /**
         * Uses the custom key when set, else the cache url; for an HttpRequest the url is first
         * stripped with headerConfig, so memory keys match the form DatabaseCache writes and
         * reads.
         */
        private String getCacheKey(BaseRequest request) {
            String key = null;
            if (request instanceof HttpRequest) {
                HttpRequest httpRequest = (HttpRequest) request;
                httpRequest.setConfig(headerConfig);
                stripIgnoredParams(httpRequest);
                key = httpRequest.getCustomKey();
            } else {
                Log.e("HttpCacheService", "getCacheKey: " + request.getClass().getSimpleName());
            }
            if (key == null) {
                key = request.getCacheUrl();
            }
            return key;
        }

        /**
         * Returns the stored entry's timestamp, not a timeout, or -1 when nothing is cached under
         * the key.
         */
        public long getTimeout(BaseRequest request) {
            Timestamped resp = (Timestamped) get(request);
            if (resp == null) {
                return -1L;
            }
            return resp.getTimestamp();
        }

        public long getSize() {
            synchronized (lock) {
                return entries.size();
            }
        }

        /**
         * Only CachedResponse values are stored; a null value, a null key or any other type
         * returns false and leaves the cache unchanged. The timeout argument is not used.
         */
        public boolean put(BaseRequest request, Object resp, long timeout) {
            if (resp == null) {
                return false;
            }

            if (resp instanceof CachedResponse) {
                String key = getCacheKey(request);
                if (key == null) {
                    return false;
                }

                synchronized (lock) {
                    entries.put(key, (CachedResponse) resp);
                }
                return true;
            }
            return false;
        }

        public boolean setTimeout(BaseRequest request, long timeout) {
            return false;
        }

        public void remove(BaseRequest request) {
            final String key = getCacheKey(request);
            if (key == null) {
                return;
            }

            synchronized (lock) {
                entries.remove(key);
            }
        }

        public void clear() {
            synchronized (lock) {
                entries.evictAll();
            }
        }

        @Override
        public void getAsync(BaseRequest request, ResponseCallback<BaseRequest, Timestamped> callback) {

        }

        @Override
        public void fetchAsync(BaseRequest request,
                      ResponseCallback<BaseRequest, Timestamped> callback,
                      boolean ignoreTimeout) {

        }

    }

    /**
     * SqliteCache over one table that strips ignored params from HttpRequests before writing and,
     * on reads, puts the shared memory cache in front and deserializes rows.
     */
    class DatabaseCache extends SqliteCache {

        public DatabaseCache(SQLiteDatabase database, String table) {
            super(database, table);
        }

        public boolean put(BaseRequest request, Object response, long timeout) {
            if (request == null) {
                return false;
            }

            // Stripping before the write keys rows on the same rewritten url that lookups produce.
            if (request instanceof HttpRequest) {
                HttpRequest httpRequest = (HttpRequest) request;
                httpRequest.setConfig(headerConfig);
                HttpRequest strippedHttpRequest = stripIgnoredParams(httpRequest);
                return super.put(strippedHttpRequest, response, timeout);
            } else {
                return super.put(request, response, timeout);
            }
        }

        /**
         * Any other BaseRequest is read from the database as given. Memory is
         * checked before the database.
         */
        @Override
        public Timestamped execute(BaseRequest request) {
            if (!(request instanceof HttpRequest)) {
                return super.execute(request);
            }
            HttpRequest httpRequest = (HttpRequest) request;
            httpRequest.setConfig(headerConfig);
            // The cache url is rewritten in place, so the memory lookup and the table read below
            // both use the stripped form.
            stripIgnoredParams(httpRequest);

            Timestamped cachedResponse = memoryCache.execute(httpRequest);
            if (cachedResponse != null) {
                long age = System.currentTimeMillis() - cachedResponse.getTimestamp();
                // Other policies accept a memory hit of any age; NORMAL needs an age from 0 to
                // 300,000 ms, e.g. an entry stamped 200,000 ms ago is returned, one stamped
                // 400,000 ms ago or in the future falls through to the table.
                if (httpRequest.getCachePolicy() != CachePolicy.NORMAL
                        || (age >= 0 && age <= FRESH_WINDOW_MS)) {
                    return cachedResponse;
                }
            }

            // Reached on a memory miss or a stale NORMAL memory entry.
            Timestamped cached = super.execute(httpRequest);

            final long nowMs = System.currentTimeMillis();
            final long timestamp = cached.getTimestamp();

            // Same window for rows: a NORMAL row 400,000 ms old yields a TimedPair with the row's
            // timestamp but no data, while other policies go on to deserialize stale rows.
            if (httpRequest.getCachePolicy() == CachePolicy.NORMAL) {
                long remaining = nowMs - timestamp;
                if (remaining < 0 || remaining > FRESH_WINDOW_MS) {
                    // data existed but expired
                    return new TimedPair(cached.getTimestamp(), null, null);
                }
            }

            try {
                // The parsed result is put into memory, so a NORMAL hit within the next five
                // minutes skips both the table and Gson.
                Object resp = deserialize((byte[]) cached.getData(), ((HttpRequest) request).getResponseType());
                cachedResponse = new CachedResponse(timestamp, (byte[]) cached.getData(), resp, null);
                memoryCache.put(request, cachedResponse, 0);
                return cachedResponse;
            } catch (Throwable e) {
                // Any failure here, including data that is not a byte array, yields an entry with
                // no data or value and the throwable as its meta; it is not cached in memory.
                return new CachedResponse(timestamp, null, null, e);
            }
        }

        /**
         * Decodes bytes with the platform default charset; with a response type it parses JSON
         * through Gson with the three number adapters registered for the boxed types, and with no
         * type or on any parse error it returns the text itself.
         */
        protected Object deserialize(byte[] data, Class<?> responseType) {
            String responseText = new String(data);
            Object resp;
            if (responseType != null) {
                try {
                    GsonBuilder builder = new GsonBuilder();
                    builder.registerTypeAdapter(Integer.class, new IntegerAdapter());
                    builder.registerTypeAdapter(Long.class, new LongAdapter());
                    builder.registerTypeAdapter(Float.class, new FloatAdapter());
                    Gson gson = builder.create();
                    resp = gson.fromJson(responseText, responseType);
                } catch (Throwable e) {
                    resp = responseText;
                }
            } else {
                resp = responseText;
            }
            return resp;
        }
    }

    /**
     * Shared front tier for both tables.
     */
    private final MemoryCache memoryCache = new MemoryCache(25);
    /**
     * Key to the SystemClock.elapsedRealtime of its last recordRequest; read and trimmed by
     * isFresh.
     */
    private final HashMap<String, Long> recentRequests = new HashMap<>(321);
    /**
     * Table c0 for PERSISTENT and CRITICAL requests; opened lazily and reset to null by
     * evictExpired.
     */
    private DatabaseCache primaryCache;
    /**
     * Table c1 for all other policies and for requests that are not HttpRequests.
     */
    private DatabaseCache secondaryCache;

    private Context context;
    /**
     * Supplies the ignored query params; when null, stripIgnoredParams leaves urls untouched.
     */
    private HttpRequestConfig headerConfig;

    public HttpCacheService(Context context, HttpRequestConfig config) {
        this.context = context;
        this.headerConfig = config;
    }

    /**
     * Both tables live in this single file, and each lazy getter opens its own handle to it.
     */
    public static File getCacheFile(Context context) {
        return new File(context.getCacheDir(), "httpCache.db");
    }

    /**
     * Runs each open table's eviction, then drops the reference so the next access reopens it
     * through the lazy getter; memory is emptied outright.
     */
    public synchronized void evictExpired() {
        if (primaryCache != null) {
            primaryCache.evictExpired();
            primaryCache = null;
        }

        if (secondaryCache != null) {
            secondaryCache.evictExpired();
            secondaryCache = null;
        }

        memoryCache.clear();
    }

    /**
     * Reads only c1 and only if it is already open; returns 0 rather than opening it.
     */
    public int getEntryCount(int bsize) {
        DatabaseCache cache = secondaryCache;
        if (cache != null) {
            return cache.getEntryCount(bsize);
        }
        return 0;
    }

    public void getAsync(BaseRequest request, ResponseCallback<BaseRequest, Timestamped> callback) {
        Cache2 service = selectCache(request);
        service.getAsync(request, callback);
    }

    public Timestamped execute(BaseRequest request) {
        Cache2 service = selectCache(request);
        return service.execute(request);
    }

    public void fetchAsync(BaseRequest request, ResponseCallback<BaseRequest, Timestamped> callback, boolean imm) {
        Cache2 service = selectCache(request);
        service.fetchAsync(request, callback, imm);
    }

    /**
     * Memory is tried first; on a miss the table chosen by policy answers.
     */
    public Object get(BaseRequest request) {
        Object entry = memoryCache.get(request);
        if (entry != null) {
            return entry;
        }
        Cache2 service = selectCache(request);
        return service.get(request);
    }

    public long getTimeout(BaseRequest request) {
        Cache2 service = selectCache(request);
        return service.getTimeout(request);
    }

    public boolean setTimeout(BaseRequest request, long timeout) {
        Cache2 service = selectCache(request);
        return service.setTimeout(request, timeout);
    }

    /**
     * Opens both tables if they are not open yet.
     */
    public long getSize() {
        return getPrimaryCache().getSize() + getSecondaryCache().getSize();
    }

    /**
     * If opening fails, the error is logged and the DatabaseCache is still created, with a null
     * database.
     */
    private synchronized SqliteCache getPrimaryCache() {
        if (primaryCache == null) {
            File file = getCacheFile(context);
            SQLiteDatabase database = null;
            try {
                database = SQLiteDatabase.openOrCreateDatabase(file, null);
            } catch (Exception e) {
                Log.e(TAG, "cannot open database " + file.getAbsolutePath(), e);
            }
            primaryCache = new DatabaseCache(database, "c0");
        }
        return primaryCache;
    }

    private synchronized SqliteCache getSecondaryCache() {
        if (secondaryCache == null) {
            File file = getCacheFile(context);
            SQLiteDatabase database = null;
            try {
                database = SQLiteDatabase.openOrCreateDatabase(file, null);
            } catch (Exception e) {
                Log.e(TAG, "cannot open database " + file.getAbsolutePath(), e);
            }
            secondaryCache = new DatabaseCache(database, "c1");
        }
        return secondaryCache;
    }

    /**
     * PERSISTENT and CRITICAL go to c0; DISABLED, NORMAL, RIVAL, PREDICT and requests that are not
     * HttpRequests go to c1.
     */
    private Cache2 selectCache(BaseRequest request) {
        if (request instanceof HttpRequest) {
            HttpRequest req = (HttpRequest) request;
            switch (req.getCachePolicy()) {
                case PERSISTENT:
                case CRITICAL:
                    return getPrimaryCache();
            }
        }
        return getSecondaryCache();
    }

    /**
     * check if given url was requested in some time
     */
    boolean isFresh(HttpRequest request) {
        // Strips first so the key has the same url form the caches use.
        request.setConfig(headerConfig);
        stripIgnoredParams(request);

        String key = request.getCustomKey();
        if (key == null) {
            key = request.getCacheUrl();
        }
        Long timestamp = recentRequests.get(key);
        final long now = SystemClock.elapsedRealtime();
        if (timestamp == null) {
            // not in cache
            return false;
        }

        // Fresh means recorded less than 299,900 ms ago: stamped at 1,000,000, a check at
        // 1,299,850 returns true and keeps the entry, one at 1,299,950 removes it and returns
        // false.
        if (now - timestamp < FRESH_WINDOW_MS - 100) {
            // still in fresh window
            // leave it unchanged
            return true;
        }

        // now out of fresh window
        // remove and allow it to be touched again
        recentRequests.remove(key);
        return false;
    }

    /**
     * Stamps the custom key or cache url with the current elapsed real time; it neither sets the
     * config nor strips params, so its key matches isFresh only when the url was already stripped,
     * e.g. by an earlier isFresh call.
     */
    void recordRequest(HttpRequest request) {
        if (request == null) {
            return;
        }

        final String customKey = request.getCustomKey();
        final String key = customKey == null ? request.getCacheUrl() : customKey;
        final long now = SystemClock.elapsedRealtime();
        recentRequests.put(key, now);

        // Pruning runs only past 240 keys and drops stamps older than now minus 299,900 ms, the
        // cutoff isFresh uses; if all keys are recent the map keeps growing.
        if (recentRequests.size() > MAX_RECENT_URLS) {
            // remove unfresh urls
            final long threshold = now - FRESH_WINDOW_MS + 100;
            Iterator<Map.Entry<String, Long>> it = recentRequests.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> entry = it.next();
                if (entry.getValue() < threshold) {
                    it.remove();
                }
            }
        }
    }

    /**
     * An HttpResponse is wrapped with the timeout argument as its timestamp and stored in memory
     * only; a Timestamped goes to memory, which keeps only CachedResponse; any other object goes
     * to the table chosen by policy.
     */
    public boolean put(BaseRequest request, Object response, long timeout) {
        if (response == null) {
            return false;
        }

        Cache2 service;
        if (response instanceof HttpResponse) {
            HttpResponse httpResponse = (HttpResponse) response;
            CachedResponse cachedResponse = new CachedResponse(timeout, httpResponse.getBody(), httpResponse.getValue(), null);
            return memoryCache.put(request, cachedResponse, timeout);
        } else if (response instanceof Timestamped) {
            return memoryCache.put(request, response, timeout);
        } else {
            service = selectCache(request);
            return service.put(request, response, timeout);
        }
    }

    /**
     * Removes the key from memory and from the table chosen by policy.
     */
    public void remove(BaseRequest request) {
        memoryCache.remove(request);
        Cache2 service = selectCache(request);
        service.remove(request);
    }

    public void clear() {
        memoryCache.clear();
        getSecondaryCache().clear();
        getPrimaryCache().clear();
    }

    /**
     * Returns the request unchanged when there is no config or a custom key is set; otherwise
     * filters the query, rebuilds the url and writes it back into the request.
     */
    private HttpRequest stripIgnoredParams(HttpRequest request) {
        if (headerConfig == null) {
            return request;
        }
        if (request.getCustomKey() != null) {
            return request;
        }

        List<String> ignoredParams = headerConfig.getIgnoredParams();
        List<String> allowedParams = request.getPolicyParams();
        // Only the encoded query is filtered; the rebuild below forces the http scheme and keeps
        // just host, port and path.
        Uri uri = Uri.parse(request.getCacheUrl());
        String queryString = uri.getEncodedQuery();
        StringBuilder query = null;
        if (queryString != null) {
            String[] params = queryString.split("&");
            query = new StringBuilder();
            int added = 0;
            for (String param : params) {
                boolean ignored = false;
                for (String ignoredParam : ignoredParams) {
                    // Matching is by name plus '=', so ts matches ts=1 but not tsx=1 or a bare ts.
                    if (param.startsWith(ignoredParam + "=")) {
                        // s is always dropped, as is every ignored parameter when the request
                        // lists no policy params.
                        if (allowedParams == null || ignoredParam.equals("s")) {
                            ignored = true;
                            break;
                        }
                        // an ignored parameter is kept only if the request's policy params list it
                        ignored = true;
                        for (String allowedParam : allowedParams) {
                            if (allowedParam.equals(ignoredParam)) {
                                ignored = false;
                                break;
                            }
                        }
                        break;
                    }
                }

                // Kept params stay in their original order, joined by &.
                if (!ignored) {
                    if (added > 0) {
                        query.append("&");
                        query.append(param);
                    } else {
                        query.append(param);
                    }
                    ++added;
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        sb.append(uri.getHost());
        if (uri.getPort() != -1) {
            sb.append(":");
            sb.append(uri.getPort());
        }
        sb.append(uri.getPath());
        if (query != null) {
            sb.append("?");
            sb.append(query.toString());
        }
        // Later calls on the same request reparse this already stripped url.
        request.setCacheUrl(sb.toString());

        return request;
    }
}
