/*
 * Every public method takes the instance lock, which guards both the SQLite rows and the in-memory
 * map with its running size. put works inside one transaction: it deletes rows of the same URL
 * whose stored parameters and headers equal the new ones exactly, inserts the response row with
 * its parameter and header rows, trims the table, then records the row in memory under its URL.
 * get(url) answers from memory first; the matcher form always scans the database, newest first.
 * remove and trim keep memory in step with the rows they delete.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.httpclient.RequestConfig;
import com.ximalaya.ting.httpclient.internal.cache.CacheDatabase;
import com.ximalaya.ting.httpclient.internal.cache.HeaderTable;
import com.ximalaya.ting.httpclient.internal.cache.ParamTable;
import com.ximalaya.ting.httpclient.internal.cache.RequestTable;
import com.ximalaya.ting.httpclient.internal.cache.StudyListView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The response cache of the client, in its SQLite database (CacheDatabase): a response is stored under its URL
 * template with the parameters and headers it was asked with, and found again for a request whose parameters and
 * headers the request's CacheMatcher accepts. The newest response of each URL template is also kept in memory (up to
 * memoryCacheSize characters of bodies); the database keeps at most diskCacheSize characters of bodies, dropping the
 * oldest first.
 */
public class HttpCache {
    private final Context context;
    private final int memoryCacheSize;
    private final int diskCacheSize;
    /**
     * Access-ordered (third argument true): each get or put moves an entry to the end, so the
     * first entry in iteration is the least recently used, which remember evicts first.
     */
    private final LinkedHashMap<String, StudyListView> memory = new LinkedHashMap<String, StudyListView>(16, 0.75f, true);
    /**
     * Sum of body lengths of the entries in memory, with a null body counting 0; remember, remove,
     * trim and clear adjust it with each change to the map.
     */
    private int memorySize;

    public HttpCache(Context context, int memoryCacheSize, int diskCacheSize) {
        this.context = context;
        this.memoryCacheSize = memoryCacheSize;
        this.diskCacheSize = diskCacheSize;
    }

    private SQLiteDatabase db() {
        return CacheDatabase.getDatabase(context);
    }

    /** The newest response stored for the URL template, or null. */
    public synchronized StudyListView get(String url) {
        // A memory hit skips the database; a miss reads the newest row but does not add it to
        // memory.
        StudyListView view = memory.get(url);
        if (view != null) {
            return view;
        }
        Cursor cursor = db().rawQuery("SELECT id, url, code, body, headers, timestamp FROM " + RequestTable.TABLE_NAME
                + " WHERE url = ? ORDER BY timestamp DESC, id DESC LIMIT 1", new String[]{url});
        try {
            return cursor.moveToNext() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** The newest response of the URL template asked with parameters and headers the config's matcher accepts. */
    public synchronized StudyListView get(String url, Map<String, Object> params, Map<String, Object> headers,
                                          RequestConfig config) {
        // With no config, or a config without a matcher, a new default CacheMatcher decides.
        RequestConfig.CacheMatcher matcher = config != null && config.cacheMatcher != null
                ? config.cacheMatcher : new RequestConfig.CacheMatcher();
        Cursor cursor = db().rawQuery("SELECT id, url, code, body, headers, timestamp FROM " + RequestTable.TABLE_NAME
                + " WHERE url = ? ORDER BY timestamp DESC, id DESC", new String[]{url});
        try {
            while (cursor.moveToNext()) {
                StudyListView view = read(cursor);
                // Rows come newest first, so the first whose stored parameters and headers the
                // matcher accepts is the newest match; each candidate costs two more queries.
                if (matcher.matches(params, readParams(view.getId()), headers, readHeaders(view.getId()))) {
                    return view;
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /** Stores a response, replacing the one stored for the same URL template, parameters and headers. */
    public synchronized void put(String url, Map<String, Object> params, Map<String, Object> headers, int code,
                                 String body, Map<String, String> responseHeaders, RequestConfig config) {
        SQLiteDatabase db = db();
        // Values become strings before comparing and storing, so a parameter given as the Integer
        // 1 and one given as "1" count as the same request.
        Map<String, String> paramText = text(params);
        Map<String, String> headerText = text(headers);
        long now = System.currentTimeMillis();
        // One transaction covers the removal, the insert, the pair rows and the trim, so an
        // exception before setTransactionSuccessful leaves the tables as they were.
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery("SELECT id FROM " + RequestTable.TABLE_NAME + " WHERE url = ?", new String[]{url});
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    // Only an exact match of both maps replaces an old row; page=1 and page=2 of
                    // the same URL stay as two rows.
                    if (same(paramText, readParams(id)) && same(headerText, readHeaders(id))) {
                        delete(db, id);
                    }
                }
            } finally {
                cursor.close();
            }
            ContentValues row = new ContentValues();
            row.put(RequestTable.COLUMN_URL, url);
            row.put(RequestTable.COLUMN_CODE, code);
            row.put(RequestTable.COLUMN_BODY, body);
            row.put(RequestTable.COLUMN_HEADERS, new Gson().toJson(responseHeaders));
            row.put(RequestTable.COLUMN_TIMESTAMP, now);
            // The new row's id links its parameter and header rows and becomes the memory entry's
            // id, which trim compares to tell whether memory holds a row it deletes.
            long id = db.insert(RequestTable.TABLE_NAME, null, row);
            insertPairs(db, ParamTable.TABLE_NAME, id, paramText);
            insertPairs(db, HeaderTable.TABLE_NAME, id, headerText);
            // Trim runs after the insert, so the new body counts toward diskCacheSize; rows
            // stamped earlier are deleted before it.
            trim(db);
            db.setTransactionSuccessful();
            remember(new StudyListView(id, url, code, body, responseHeaders, now));
        } finally {
            db.endTransaction();
        }
    }

    /** Characters of bodies stored. */
    public synchronized long size() {
        Cursor cursor = db().rawQuery("SELECT SUM(LENGTH(body)) FROM " + RequestTable.TABLE_NAME, null);
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized void clear() {
        SQLiteDatabase db = db();
        db.delete(RequestTable.TABLE_NAME, null, null);
        db.delete(ParamTable.TABLE_NAME, null, null);
        db.delete(HeaderTable.TABLE_NAME, null, null);
        memory.clear();
        memorySize = 0;
    }

    /** Drops everything stored for the URL template. */
    public synchronized void remove(String url) {
        SQLiteDatabase db = db();
        // Every parameter set stored for the URL goes, not just one; delete removes each row's
        // parameter and header rows with it.
        Cursor cursor = db.rawQuery("SELECT id FROM " + RequestTable.TABLE_NAME + " WHERE url = ?", new String[]{url});
        try {
            while (cursor.moveToNext()) {
                delete(db, cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        StudyListView view = memory.remove(url);
        if (view != null) {
            memorySize -= length(view.getBody());
        }
    }

    /**
     * Deletes the oldest row (by timestamp, then id) again and again until the bodies fit
     * diskCacheSize, but never the last row, so one body larger than the limit stays. Example:
     * limit 100, bodies 60 (older) and 50, total 110 with count 2, so the 60 goes and the total of
     * 50 ends the loop.
     */
    private void trim(SQLiteDatabase db) {
        while (true) {
            Cursor cursor = db.rawQuery("SELECT SUM(LENGTH(body)), COUNT(*) FROM " + RequestTable.TABLE_NAME, null);
            long total;
            long count;
            try {
                cursor.moveToNext();
                total = cursor.getLong(0);
                count = cursor.getLong(1);
            } finally {
                cursor.close();
            }
            if (total <= diskCacheSize || count <= 1) {
                return;
            }
            Cursor oldest = db.rawQuery("SELECT id, url FROM " + RequestTable.TABLE_NAME
                    + " ORDER BY timestamp ASC, id ASC LIMIT 1", null);
            try {
                if (!oldest.moveToNext()) {
                    return;
                }
                delete(db, oldest.getLong(0));
                // Memory may hold a newer row of the same URL; only when the ids agree was the
                // deleted row the one in memory, and only then is it dropped.
                StudyListView view = memory.get(oldest.getString(1));
                if (view != null && view.getId() == oldest.getLong(0)) {
                    memory.remove(oldest.getString(1));
                    memorySize -= length(view.getBody());
                }
            } finally {
                oldest.close();
            }
        }
    }

    /**
     * Example: limit 100 with A (40 characters, least recently used) and B (50) in memory; adding
     * C (30) makes 120, so A is evicted, leaving 80. A body longer than the limit evicts
     * everything, itself included, as the loop runs until the map is empty.
     */
    private void remember(StudyListView view) {
        // Replacing the entry of the same URL first subtracts the old body, so memorySize counts
        // each URL once.
        StudyListView old = memory.put(view.getUrl(), view);
        if (old != null) {
            memorySize -= length(old.getBody());
        }
        memorySize += length(view.getBody());
        while (memorySize > memoryCacheSize && !memory.isEmpty()) {
            Map.Entry<String, StudyListView> eldest = memory.entrySet().iterator().next();
            memorySize -= length(eldest.getValue().getBody());
            memory.remove(eldest.getKey());
        }
    }

    private static void delete(SQLiteDatabase db, long id) {
        String[] args = {String.valueOf(id)};
        db.delete(ParamTable.TABLE_NAME, ParamTable.COLUMN_REQUEST_ID + " = ?", args);
        db.delete(HeaderTable.TABLE_NAME, HeaderTable.COLUMN_REQUEST_ID + " = ?", args);
        db.delete(RequestTable.TABLE_NAME, RequestTable.COLUMN_ID + " = ?", args);
    }

    /**
     * Writes one name and value row per entry under requestId; put calls it once for the parameter
     * table and once for the header table.
     */
    private static void insertPairs(SQLiteDatabase db, String table, long requestId, Map<String, String> pairs) {
        for (Map.Entry<String, String> e : pairs.entrySet()) {
            ContentValues row = new ContentValues();
            row.put(ParamTable.COLUMN_REQUEST_ID, requestId);
            row.put(ParamTable.COLUMN_NAME, e.getKey());
            row.put(ParamTable.COLUMN_VALUE, e.getValue());
            db.insert(table, null, row);
        }
    }

    private Map<String, String> readParams(long id) {
        return ParamTable.readMap(db().rawQuery("SELECT name, value FROM " + ParamTable.TABLE_NAME
                + " WHERE request_id = ?", new String[]{String.valueOf(id)}));
    }

    private Map<String, String> readHeaders(long id) {
        return HeaderTable.readMap(db().rawQuery("SELECT name, value FROM " + HeaderTable.TABLE_NAME
                + " WHERE request_id = ?", new String[]{String.valueOf(id)}));
    }

    private static StudyListView read(Cursor cursor) {
        Map<String, String> headers = null;
        try {
            // Response headers are stored as Gson JSON; a parse failure is printed, and a null or
            // unreadable column becomes an empty map, so a returned view never has null headers.
            headers = new Gson().fromJson(cursor.getString(4), new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new StudyListView(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3),
                headers != null ? headers : new HashMap<String, String>(), cursor.getLong(5));
    }

    /**
     * A null map gives an empty map and a null value the empty string, so put and same never see
     * nulls.
     */
    private static Map<String, String> text(Map<String, Object> map) {
        Map<String, String> out = new HashMap<String, String>();
        if (map != null) {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                out.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        return out;
    }

    private static boolean same(Map<String, String> a, Map<String, String> b) {
        return a.equals(b == null ? new HashMap<String, String>() : b);
    }

    private static int length(String s) {
        return s == null ? 0 : s.length();
    }
}
