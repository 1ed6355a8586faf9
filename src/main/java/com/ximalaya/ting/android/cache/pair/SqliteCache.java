/*
 * Keeps response bytes in one SQLite table with columns k (key), v (body) and t (timestamp),
 * created by the constructor when a database is given. Each operation derives its key through
 * getKey, and a null database or null key counts as a miss or a no-op, so the cache acts as an
 * empty one after evictExpired closes the database and drops it. Reads go through execute, which
 * get, getTimeout and getAsync build on, while put, setTimeout, remove, clear and getEntryCount
 * write. The table name is concatenated into the SQL, so it must be a valid identifier.
 */
package com.ximalaya.ting.android.cache.pair;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.ximalaya.ting.android.cache.Cache2;
import com.ximalaya.ting.android.cache.Timestamped;
import com.ximalaya.ting.android.http.HttpRequest;
import com.ximalaya.ting.android.net.BaseRequest;
import com.ximalaya.ting.android.net.ResponseCallback;
import com.ximalaya.ting.android.util.ThreadHelper;

/**
 * Response bodies kept in one table of a SQLite database, keyed by the request's cache key, each
 * with the timestamp it was stored under. A lookup that finds nothing gives a pair without payload.
 */
public class SqliteCache implements Cache2 {

    private static final String TAG = "SqliteCache";
    /**
     * Twelve hours, 12 × 60 × 60 × 1000 = 43,200,000 ms; only evictExpired uses it.
     */
    private static final long MAX_AGE_MS = 12 * 60 * 60 * 1000L;

    /**
     * Not final because evictExpired sets it to null, after which every method takes its
     * null-database path.
     */
    private SQLiteDatabase database;
    private final String table;

    public SqliteCache(SQLiteDatabase database, String table) {
        this.database = database;
        this.table = table;
        if (database != null) {
            // IF NOT EXISTS lets the constructor run again on an existing table; k as primary key
            // is what lets put replace a row for the same key.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (k TEXT PRIMARY KEY, v BLOB, t INTEGER)");
        }
    }

    /**
     * A custom key on an HttpRequest wins over the cache URL, and any other request uses
     * getCacheUrl; a null result makes the callers skip the database.
     */
    protected String getKey(BaseRequest request) {
        if (request instanceof HttpRequest && ((HttpRequest) request).getCustomKey() != null) {
            return ((HttpRequest) request).getCustomKey();
        }
        return request.getCacheUrl();
    }

    @Override
    public synchronized Timestamped execute(BaseRequest request) {
        String key = getKey(request);
        // Gives a pair with timestamp 0 and a null payload instead of null, so get, getTimeout and
        // getAsync can call getPayload directly.
        if (database == null || key == null) {
            return new TimedPair(0L, null, null);
        }
        // The column order matters: v is read by index 0 with getBlob and t by index 1 with
        // getLong.
        Cursor cursor = database.query(table, new String[]{"v", "t"}, "k = ?", new String[]{key}, null, null, null);
        try {
            // Only the first row is read; k is the primary key, so there is at most one.
            if (cursor.moveToFirst()) {
                return new TimedPair(cursor.getLong(1), cursor.getBlob(0), null);
            }
        } finally {
            // Runs on the early return inside try too, so the cursor is closed on hit and miss
            // alike.
            cursor.close();
        }
        return new TimedPair(0L, null, null);
    }

    @Override
    public Object get(BaseRequest request) {
        // Turns the miss pair into null so callers can test for null; a hit returns the whole
        // pair, not the raw bytes.
        Timestamped cached = execute(request);
        return cached.getPayload() == null ? null : cached;
    }

    @Override
    public synchronized boolean put(BaseRequest request, Object response, long timestamp) {
        String key = getKey(request);
        byte[] bytes = null;
        // Accepts raw bytes or a Timestamped whose payload is bytes, such as a pair from execute;
        // anything else leaves bytes null and put returns false.
        if (response instanceof byte[]) {
            bytes = (byte[]) response;
        } else if (response instanceof Timestamped && ((Timestamped) response).getPayload() instanceof byte[]) {
            bytes = (byte[]) ((Timestamped) response).getPayload();
        }
        if (database == null || key == null || bytes == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("v", bytes);
        values.put("t", timestamp);
        // CONFLICT_REPLACE overwrites an existing row for the key, and insertWithOnConflict
        // returns -1 on error, so true means the row was written.
        return database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    @Override
    public synchronized boolean setTimeout(BaseRequest request, long max) {
        // Overwrites the stored t with max, the same column evictExpired compares against its
        // cutoff; returns true only when a row for the key exists.
        String key = getKey(request);
        if (database == null || key == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("t", max);
        return database.update(table, values, "k = ?", new String[]{key}) > 0;
    }

    @Override
    public long getTimeout(BaseRequest request) {
        Timestamped cached = execute(request);
        // -1 marks a missing entry; otherwise the stored t is returned.
        return cached.getPayload() == null ? -1L : cached.getTimestamp();
    }

    @Override
    public synchronized long getSize() {
        if (database == null) {
            return 0;
        }
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Keeps the newest max entries and answers how many are kept.
     */
    public synchronized int getEntryCount(int max) {
        if (database == null) {
            return 0;
        }
        // The subquery picks the max keys with the largest t and every other row is deleted: with
        // 5 rows and max 3, the 3 newest stay and 3 is returned.
        database.execSQL("DELETE FROM " + table + " WHERE k NOT IN (SELECT k FROM " + table
                + " ORDER BY t DESC LIMIT ?)", new Object[]{max});
        return (int) getSize();
    }

    @Override
    public synchronized void clear() {
        if (database != null) {
            database.delete(table, null, null);
        }
    }

    /**
     * Drops entries older than twelve hours and closes the database.
     */
    @Override
    public synchronized void evictExpired() {
        if (database == null) {
            return;
        }
        try {
            // Rows with t below now minus 43,200,000 ms are deleted: at now = 50,000,000 the
            // cutoff is 6,800,000.
            database.delete(table, "t < ?", new String[]{String.valueOf(System.currentTimeMillis() - MAX_AGE_MS)});
            database.close();
        } catch (Exception e) {
            Log.e(TAG, "evict failed", e);
        }
        // Set to null even when the delete or close threw, so later calls take the null-database
        // path.
        database = null;
    }

    @Override
    public synchronized void remove(BaseRequest request) {
        String key = getKey(request);
        if (database != null && key != null) {
            database.delete(table, "k = ?", new String[]{key});
        }
    }

    /**
     * Looks the request up on the cache thread: a stored body is reported through onFinish, none
     * through onFailed.
     */
    @Override
    public void getAsync(final BaseRequest request, final ResponseCallback<BaseRequest, Timestamped> callback) {
        // The lookup and the callback both run on the looper from ThreadHelper, not on the
        // caller's thread.
        new Handler(ThreadHelper.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                Timestamped cached;
                try {
                    cached = execute(request);
                } catch (Exception e) {
                    Log.e(TAG, "lookup failed", e);
                    // A failing lookup is turned into a miss pair, so the callback still gets
                    // onFailed.
                    cached = new TimedPair(0L, null, null);
                }
                // The lookup runs even without a callback; the result is then dropped.
                if (callback == null) {
                    return;
                }
                if (cached != null && cached.getPayload() != null) {
                    callback.onFinish(request, cached);
                } else {
                    callback.onFailed(request, cached);
                }
            }
        });
    }

    @Override
    public void fetchAsync(BaseRequest request, ResponseCallback<BaseRequest, Timestamped> callback, boolean ignoreTimeout) {
        // ignoreTimeout is not used; this behaves exactly like getAsync.
        getAsync(request, callback);
    }
}
