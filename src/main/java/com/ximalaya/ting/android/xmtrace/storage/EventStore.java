/*
 * Stores trace events as text rows in a local SQLite table and reads them back in id order. A
 * single lazily created instance opens a writable database once, and the methods share that
 * handle; most of them are synchronized on the instance. fetchOldest and fetchFirstThousand return
 * a batch whose count is the last row's _id, so passing it to deleteUpTo removes exactly the rows
 * that were read. This works because new rows always receive higher ids. Most failures are logged
 * and turned into -1, false, zero or an empty result.
 */
package com.ximalaya.ting.android.xmtrace.storage;

import static com.ximalaya.ting.android.xmtrace.storage.EventDbHelper.COLUMN_CONTENT;
import static com.ximalaya.ting.android.xmtrace.storage.EventDbHelper.TABLE_NAME;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装了 sqlite 操作
 *
 * DB layer operation
 */
public class EventStore {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built store to
     * other threads.
     */
    private static volatile EventStore instance;

    private EventDbHelper helper;

    /**
     * Opened once in the constructor and left null if opening fails; later calls then fail and
     * land in their catch blocks or, where there is none, reach the caller.
     */
    private SQLiteDatabase database;

    /**
     * Raising this value makes EventDbHelper.onUpgrade drop the table, discarding pending events.
     */
    private final int DB_VERSION = 2;

    private static final String DB_NAME = "xm_trace_events.db";

    private EventStore(Context context) {
        helper = new EventDbHelper(context, DB_NAME, null, DB_VERSION);
        try {
            // A full disk is ignored silently and other errors are logged; either way the store is
            // still created.
            database = helper.getWritableDatabase();
        } catch (SQLiteFullException e) {
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }
    }

    /**
     * Only the context from the first call is used; later calls return the existing store and
     * ignore their argument.
     */
    public static EventStore getInstance(Context context) {
        if (instance == null) {
            synchronized (EventStore.class) {
                if (instance == null) {
                    instance = new EventStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * @return MaxId int
     */
    public synchronized long getMaxId() {
        // Uses the helper's readable database instead of the cached field. MAX() always returns
        // one row, holding NULL on an empty table, so the starting value of 1 survives only if no
        // row comes back; the id is read as an int.
        String sql = "select max(_id) from " + EventDbHelper.TABLE_NAME;
        long result = 1;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     *
     * @param strLog
     * @return log id ,if execute error return -1
     */
    public synchronized long insertEvent(String strLog) {
        // Stays -1 if compiling or executing fails, including when the database never opened.
        long id = -1;
        try {
            String sql = "insert into " + TABLE_NAME + "(" + COLUMN_CONTENT + ") values(?)";
            SQLiteStatement insertStatement = database.compileStatement(sql);
            insertStatement.bindString(1, strLog);
            id = insertStatement.executeInsert();
        } catch (Exception ignored) {
            ViewTraceUtils.logError(ignored);
        }
        return id;
    }

    public synchronized boolean deleteUpTo(int num) {
        // Removes every row whose _id is at most num. Given the last id of a fetchOldest batch,
        // such as 104, it deletes exactly the rows that batch read. Returns false when nothing
        // matched or the statement failed.
        String sql = "delete from " + TABLE_NAME + " where " + " _id <= " + num + "";
        SQLiteStatement deleteStatement = null;
        try {
            deleteStatement = database.compileStatement(sql);
            int deleteCount = deleteStatement.executeUpdateDelete();
            if (deleteCount > 0) return true;
        } catch (Exception ignored) {
            ViewTraceUtils.logError(ignored);
        }
        return false;
    }

    public synchronized boolean deleteById(long id) {
        // True only if a row with this id existed and was removed.
        String sql = "delete from " + TABLE_NAME + " where " + " _id = " + id;
        SQLiteStatement deleteStatement = null;
        try {
            deleteStatement = database.compileStatement(sql);
            int deleteCount = deleteStatement.executeUpdateDelete();
            if (deleteCount > 0) return true;
        } catch (Exception ignored) {
            ViewTraceUtils.logError(ignored);
        }
        return false;
    }

    public boolean deleteNewest(int num) {
        // Removes the num rows with the highest ids; any failure is logged and gives false.
        String sql = "delete from " + TABLE_NAME + " order by _id desc limit " + num;
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql);
            int updateCount = statement.executeUpdateDelete();
            if (updateCount > 0) return true;
        } catch (Exception ignored) {
            ViewTraceUtils.logError(ignored);
        }
        return false;
    }

    public synchronized void updateContent(String oldLog, String newLog) {
        // Rewrites every row whose content equals oldLog, so duplicates all change; exceptions are
        // not caught and reach the caller.
        String sql = "update " + TABLE_NAME + " set " + COLUMN_CONTENT + " = ? where "
            + COLUMN_CONTENT + " = ?";
        SQLiteStatement statement = database.compileStatement(sql);
        statement.bindString(1, newLog);
        statement.bindString(2, oldLog);
        statement.executeUpdateDelete();
    }

    @Nullable
    public synchronized EventBatch fetchOldest(long count) {

        EventBatch eventBatch = new EventBatch();

        // Reads the count lowest ids in ascending order. For example, rows 3, 4 and 7 holding a, b
        // and c give content "a\nb\nc\n" and count 7. An empty table gives "" and 0, and a failed
        // query is swallowed without logging, leaving content null and count 0.
        String sql = "select * from " + TABLE_NAME + " order by _id asc Limit " + count;
        Cursor cursor;
        try {
            cursor = database.rawQuery(sql, null);
            StringBuilder builder = new StringBuilder();
            int lastIndex = 0;
            if (cursor.moveToFirst()) {
                do {
                    String record = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
                    int id = cursor.getInt(cursor.getColumnIndex(EventDbHelper.COLUMN_ID));
                    lastIndex = id;
                    builder.append(record).append('\n');
                } while (cursor.moveToNext());
            }
            eventBatch.setContent(builder.toString());
            eventBatch.setCount(lastIndex);

            cursor.close();
        } catch (Exception ignored) {
        }

        return eventBatch;
    }

    public List<String> fetchNewest(int count) {

        // 50 is only the initial capacity; the list grows to as many as count entries.
        List<String> logs = new ArrayList<>(50);

        // Newest first, so index 0 holds the latest event; a failed query is logged and leaves the
        // list as filled so far.
        String sql = "select * from " + TABLE_NAME + " order by _id desc Limit " + count;
        Cursor cursor;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    String record = cursor
                        .getString(cursor.getColumnIndex(EventDbHelper.COLUMN_CONTENT));
                    logs.add(record);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }
        return logs;
    }

    @Nullable
    public synchronized EventBatch fetchFirstThousand() {

        EventBatch eventBatch = new EventBatch();

        // Behaves like fetchOldest(1000), including the last-id count and the silent failure case.
        String sql = "select * from " + TABLE_NAME + " order by _id asc Limit 1000";
        Cursor cursor;
        try {
            cursor = database.rawQuery(sql, null);
            StringBuilder builder = new StringBuilder();
            int lastIndex = 0;
            if (cursor.moveToFirst()) {
                do {
                    String record = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
                    int id = cursor.getInt(cursor.getColumnIndex(EventDbHelper.COLUMN_ID));
                    lastIndex = id;
                    builder.append(record).append('\n');
                } while (cursor.moveToNext());
            }
            eventBatch.setContent(builder.toString());
            eventBatch.setCount(lastIndex);

            cursor.close();
        } catch (Exception ignored) {
        }

        return eventBatch;
    }

    public synchronized void clearEvents() {
        // Deletes every row unconditionally; exceptions propagate to the caller.
        String sql = "delete from " + TABLE_NAME;
        SQLiteStatement statement = database.compileStatement(sql);
        statement.executeUpdateDelete();
    }

    public synchronized long countEvents() {
        long count = 0;
        // Counts by loading every row into a cursor; a null cursor or any error gives 0.
        String sql = "select * from " + TABLE_NAME;
        try {
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                return 0;
            }
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
            return 0;
        }
        return count;
    }

}
