/*
 * Persists components in SQLite through ComponentDbHelper, with the database and table both named
 * "comps" at schema version 2, and fronts it with the inherited in-memory map. Reads check the map
 * first and fill it from the database on a miss. Writes and deletions change the map only after
 * the database reports success. saveComponent and writeComponent are synchronized on the store;
 * reads are not.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.ArrayList;
import java.util.List;

public class DatabaseComponentStore extends BaseComponentStore {

    private ComponentDbHelper dbHelper;
    private String tableName;

    public DatabaseComponentStore(Context context) {
        tableName = "comps";
        dbHelper = new ComponentDbHelper(tableName, context, 2);
    }

    @Override
    public Component loadComponent(String id) throws StoreException {
        // A cached hit skips the database entirely, so the map answers until removeComponent or
        // clear evicts the entry.
        Component comp = getCachedComponent(id);
        if (comp != null) {
            return comp;
        }
        String sql = "SELECT * FROM " + tableName + " WHERE id=?";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{id});
            // With no matching row, readComponent sees a count of 0 and returns null; putCached
            // ignores null, so a miss is not remembered and the next call queries again.
            cursor.moveToFirst();
            comp = dbHelper.readComponent(cursor);
            putCached(comp);
            return comp;
        } catch (Exception e) {
            // Any failure, including opening the database, is wrapped so findComponent can turn it
            // into null.
            throw new StoreException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Component findComponent(String id) {
        try {
            return loadComponent(id);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public List<Component> listAll() {
        try {
            return loadAll();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public List<Component> loadAll() throws StoreException {
        // A non-empty cache is returned as the full list, even if it was filled only by single
        // loadComponent calls.
        List<Component> ret = getAllCached();
        if (ret != null && !ret.isEmpty()) {
            return ret;
        }

        ret = new ArrayList<>();
        Component comp;
        Cursor cursor = null;
        String sql = "SELECT * FROM " + tableName;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            // The do-while reads the first row before advancing; on an empty table readComponent
            // returns null, and rows that fail to parse are skipped.
            do {
                comp = dbHelper.readComponent(cursor);
                if (comp != null) {
                    ret.add(comp);
                }
            } while (cursor.moveToNext());

            putAllCached(ret);

        } catch (Exception e) {
            throw new StoreException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    @Override
    public boolean clear() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int ret = db.delete(tableName, null, null);
        // Reports success only when at least one row was deleted, so an already empty table
        // returns false and leaves the map untouched.
        boolean success = ret > 0;
        if (success) {
            clearCached();
        }
        return success;
    }

    @Override
    public boolean removeComponent(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int ret = db.delete(tableName, "id=?", new String[]{id});
        // The same rule holds per id: an absent id returns false and the map is not touched.
        boolean success = ret > 0;
        if (success) {
            removeCached(id);
        }
        return success;
    }

    @Override
    public synchronized boolean saveComponent(Component comp) throws StoreWriteException {
        if (comp == null) {
            return false;
        }

        boolean ret = false;
        ContentValues cv = dbHelper.toContentValues(comp);
        // A component without config JSON returns false without opening the database.
        if (cv == null || cv.size() == 0) {
            return ret;
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The component row and its record share one transaction, so they commit together or
            // not at all.
            db.beginTransaction();
            long id = db.replaceOrThrow(tableName, null, cv);

            // A record is inserted only for ids without one, so its time keeps the first save
            // rather than later ones.
            if (!dbHelper.hasRecord(db, comp)) {
                dbHelper.insertRecord(db, comp);
            }

            // replaceOrThrow throws instead of returning -1. Both that and the explicit throw land
            // in the catch and are wrapped. The finally block ends the transaction, which rolls
            // back when setTransactionSuccessful was not reached.
            ret = id != -1;
            if (ret) {
                putCached(comp);
                db.setTransactionSuccessful();
            } else {
                throw new StoreWriteException();
            }
        } catch (Exception e) {
            throw new StoreWriteException(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return ret;
    }

    @Override
    public boolean saveComponentSafely(Component comp) {
        try {
            return saveComponent(comp);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes or replaces only the record row, outside a transaction and without touching the
     * component table or the map; failures are printed and ignored.
     */
    public synchronized void writeComponent(Component comp) {
        if (comp == null) {
            return;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.insertRecord(db, comp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean saveComponents(List<Component> comps) {
        return false;
    }
}
