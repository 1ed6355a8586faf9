/*
 * Stores byte values per domain and key in the SQLite cache and enforces two limits: 1 MiB per
 * value and 50 MiB per domain. Each write path (put, remove, clear) changes the item rows and then
 * the domain's stored size inside one transaction. Reads go straight to the cache table with no
 * transaction. A single shared instance, created lazily through a holder class, owns the one
 * database helper.
 */
package com.ximalaya.kidknowledge.pages.common.provider.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.kidknowledge.app.MainApplication;

public class CacheStorage {
    /**
     * Status codes returned by putItem; SetItemHandler turns each into its own message.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = -1;
    // 单个item超过1M
    public static final int RESULT_TOO_LARGE = -2;
    // domain 的size 超过50M
    public static final int RESULT_QUOTA_EXCEEDED = -3;
    /**
     * Limits are compared with byte counts, so 1 MiB means 1,048,576 bytes of UTF-8, not
     * characters.
     */
    private static final int MAX_VALUE_BYTES = 1024 * 1024;// 1M
    private static final int MAX_DOMAIN_BYTES = 50 * 1024 * 1024;// 50M
    private CacheDbHelper dbHelper;

    /**
     * Builds the helper from the application instance rather than from a page context.
     */
    private CacheStorage() {
        dbHelper = new CacheDbHelper(MainApplication.getInstance());
    }

    /**
     * The holder class is loaded only on the first call, and the JVM's class initialization
     * creates the instance exactly once.
     */
    public static CacheStorage getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns false instead of throwing when SQLite rejects the row, for example when the (domain,
     * key) pair already exists, so putItem calls this only after finding the key absent.
     */
    private boolean insertItem(SQLiteDatabase db, String domain, String key, byte[] value) {
        ContentValues values = new ContentValues();
        values.put(CacheDbHelper.COLUMN_DOMAIN, domain);
        values.put(CacheDbHelper.COLUMN_KEY, key);
        values.put(CacheDbHelper.COLUMN_VALUE, value);
        boolean insertSuccess = false;
        try {
            long inserid = db.insertOrThrow(CacheDbHelper.TABLE_CACHE, null, values);
            if (inserid != -1) {
                insertSuccess = true;
            }
        } catch (SQLException e)

        {
            e.printStackTrace();
        }
        return insertSuccess;
    }

    /**
     * Reads the stored byte total for a domain; a domain with no row, or any error while reading,
     * counts as 0.
     */
    private int queryDomainSize(SQLiteDatabase db, String domain) {

        Cursor cursor = null;
        try {
            cursor = db
                    .rawQuery("SELECT * FROM " + CacheDbHelper.TABLE_DOMAIN + " WHERE " + CacheDbHelper.COLUMN_DOMAIN + "= ? ",
                            new String[]{domain});
            if (!cursor.moveToFirst()) {
                return 0;
            }
            int size = cursor.getInt(cursor.getColumnIndex(CacheDbHelper.COLUMN_SIZE));
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Checks the value size, then in one transaction reads the domain total and any old value,
     * checks the quota against the total after the change, and writes the item and then the new
     * total. Each early return skips setTransactionSuccessful, so endTransaction in finally rolls
     * back anything already written. value must not be null, because its length is read first.
     */
    public int putItem(String domain, String key, byte[] value) {
        // Checked before the database is opened, so an oversized value costs no disk access.
        if (value.length > MAX_VALUE_BYTES) {
            return RESULT_TOO_LARGE;
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            int oldSize = queryDomainSize(db, domain);
            // The old value decides update versus insert and supplies the length to subtract from
            // the total.
            byte[] oldValue = queryItem(db, domain, key);
            if (oldValue != null) {
                // Replacing a 300-byte value with 500 bytes in a domain totalling 1,000 gives
                // 1,000 + 500 - 300 = 1,200.
                int newSize = oldSize + value.length - oldValue.length;
                if (newSize > MAX_DOMAIN_BYTES) {
                    // Returning here leaves the transaction unmarked, so nothing is committed.
                    return RESULT_QUOTA_EXCEEDED;
                }
                boolean updateSuccess = updateItem(db, domain, key, value);
                if (!updateSuccess) {
                    return RESULT_ERROR;
                }
                // If the total cannot be written, returning rolls back the item update made just
                // before.
                if (!updateDomainSize(db, domain, newSize)) {
                    return RESULT_ERROR;
                }
                db.setTransactionSuccessful();
            } else {
                // A new key adds its full length: a 500-byte value in a domain totalling 1,000
                // gives 1,500.
                int newSize = oldSize + value.length;
                if (newSize > MAX_DOMAIN_BYTES) {
                    return RESULT_QUOTA_EXCEEDED;
                }
                boolean insertSuccess = insertItem(db, domain, key, value);
                if (!insertSuccess) {
                    return RESULT_ERROR;
                }
                if (!updateDomainSize(db, domain, newSize)) {
                    return RESULT_ERROR;
                }
                db.setTransactionSuccessful();
            }
            return RESULT_OK;
        } catch (SQLException e) {
            e.printStackTrace();
            return RESULT_ERROR;
        } finally {
            if (db != null) {
                // Ends the transaction on every path; it commits only if setTransactionSuccessful
                // ran.
                db.endTransaction();
            }
        }
    }

    /**
     * Overwrites the row matching both domain and key; the key columns are set to the same values
     * they are matched on.
     */
    private boolean updateItem(SQLiteDatabase db, String domain, String key, byte[] value) {
        ContentValues values = new ContentValues();
        values.put(CacheDbHelper.COLUMN_DOMAIN, domain);
        values.put(CacheDbHelper.COLUMN_KEY, key);
        values.put(CacheDbHelper.COLUMN_VALUE, value);
        boolean updateSuccess = false;
        try {
            long result = db.update(CacheDbHelper.TABLE_CACHE, values, CacheDbHelper.COLUMN_DOMAIN + "=? AND " +
                    CacheDbHelper.COLUMN_KEY + "= ? ", new String[]{domain, key});
            if (result != -1) {
                updateSuccess = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return updateSuccess;
    }

    /**
     * A missing item and a read error both give null, so callers cannot tell the two apart.
     */
    public byte[] getItem(String domain, String key) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            return queryItem(db, domain, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared by getItem, putItem and removeItem; returns the blob of the first matching row or
     * null, and always closes the cursor.
     */
    private byte[] queryItem(SQLiteDatabase db, String domain, String key) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "SELECT " + CacheDbHelper.COLUMN_VALUE + " FROM " + CacheDbHelper.TABLE_CACHE + " WHERE " + CacheDbHelper.COLUMN_DOMAIN +
                            "= ? " +
                            "AND " + CacheDbHelper
                            .COLUMN_KEY + "=? ",
                    new String[]{domain, key});
            if (!cursor.moveToFirst()) {
                return null;
            }
            byte[] value = cursor.getBlob(cursor.getColumnIndex(CacheDbHelper.COLUMN_VALUE));
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the item and lowers the domain total by the removed length in one transaction, then
     * returns the removed bytes. When no item exists, nothing is written and null is returned.
     */
    public byte[] removeItem(String domain, String key) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            byte[] value = queryItem(db, domain, key);
            if (value != null) {
                db.delete(CacheDbHelper.TABLE_CACHE, CacheDbHelper.COLUMN_DOMAIN + "= ? AND " + CacheDbHelper.COLUMN_KEY + "= ? ", new String[]{domain, key});
                int oldsize = queryDomainSize(db, domain);
                // Removing a 300-byte value from a domain totalling 1,200 stores 900.
                int newSize = oldsize - value.length;
                updateDomainSize(db, domain, newSize);
                db.setTransactionSuccessful();
                return value;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return null;
    }

    /**
     * Deletes every item of the domain and sets its stored total to 0, keeping the domain row.
     */
    public void clearDomain(String domain) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete(CacheDbHelper.TABLE_CACHE, CacheDbHelper.COLUMN_DOMAIN + "= ? ", new String[]{domain});
            updateDomainSize(db, domain, 0);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Uses replace on the domain primary key, so the first write for a domain inserts its row and
     * later writes overwrite it.
     */
    private boolean updateDomainSize(SQLiteDatabase db, String domain, int newSize) {
        ContentValues values = new ContentValues();
        values.put(CacheDbHelper.COLUMN_DOMAIN, domain);
        values.put(CacheDbHelper.COLUMN_SIZE, newSize);
        boolean updateSuccess = false;
        try {
            long id = dbHelper.getWritableDatabase().replaceOrThrow(CacheDbHelper.TABLE_DOMAIN, null, values);
            if (id != -1) {
                updateSuccess = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return updateSuccess;
    }

    private static class InstanceHolder {
        private static CacheStorage INSTANCE = new CacheStorage();
    }
}
