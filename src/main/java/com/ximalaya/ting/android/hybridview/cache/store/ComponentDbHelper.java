/*
 * Manages a SQLite file named after the given name plus ".db", holding two tables. The component
 * table, named after the database, stores an id, a JSON description and config content per row.
 * The "comps_records" table stores per id a down flag, a card flag and a write time.
 * DatabaseComponentStore drives it: toContentValues and insertRecord build rows, readComponent
 * turns a positioned cursor back into a Component, and removeExpired deletes from both tables
 * together.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.cache.parser.ComponentListParser;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class ComponentDbHelper extends SQLiteOpenHelper {

    private String dbName;
    private String tableName, recordTable;


    public ComponentDbHelper(String dbName, Context context, int version) {
        // The version passed here decides whether onUpgrade runs against an existing file.
        super(context, dbName + ".db", null, version);
        this.dbName = dbName;
        this.tableName = dbName;
        this.recordTable = "comps_records";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: readComponent reads index 1 as objectJson and index 2 as
        // configJson, relying on SELECT * returning id first.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "id TEXT PRIMARY KEY NOT NULL, " +
                "objectJson TEXT NOT NULL, " +
                "configJson TEXT NOT NULL)";
        db.execSQL(sql);

        createRecordTable(db);
    }

    /**
     * Returns null when the config JSON is empty, which saveComponent treats as nothing to write.
     * The objectJson column receives getConfigJson and the configJson column receives
     * getConfigContent.
     */
    public ContentValues toContentValues(Component comp) {
        if (comp == null || TextUtils.isEmpty(comp.getConfigJson())) {
            return null;
        }

        ContentValues cv = new ContentValues();
        cv.put("id", comp.getId());
        cv.put("objectJson", comp.getConfigJson());
        cv.put("configJson", comp.getConfigContent());

        return cv;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 to 2 is handled: it creates the record table and back-fills
        // one record per existing component row, each stamped with the current time. Errors are
        // printed and caught, so the upgrade still completes even if the back-fill stops partway.
        if (oldVersion == 1 && newVersion == 2) {
            createRecordTable(db);
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM " + tableName, null);

                // 将所有数据存储到自建的表中
                while (cursor.moveToNext()) {
                    Component comp = readComponent(cursor);
                    insertRecord(db, comp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Reads whichever row the cursor is on, so callers must position it first. An empty result or
     * JSON that fails to parse yields null.
     */
    public Component readComponent(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        int columnCount = cursor.getColumnCount();
        int count = cursor.getCount();

        // getCount covers the whole result, not the current position, so this only rules out a
        // result with no rows.
        if (columnCount > 0 && count > 0) {
            String objectJson = cursor.getString(1);
            String configJson = cursor.getString(2);
            try {
                JSONObject json = new JSONObject(objectJson);
                return ComponentListParser.parseComponent(json, configJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public void insertRecord(SQLiteDatabase db, Component comp) {
        if (comp != null) {
            ContentValues cv = new ContentValues();
            cv.put("id", comp.getId());
            cv.put("down", comp.getDownFlag());
            cv.put("isCard", comp.getCardFlag());
            cv.put("time", System.currentTimeMillis());
            // An existing record with the same id is replaced, which resets its time. A failure
            // throws instead of returning -1.
            db.replaceOrThrow(recordTable, null, cv);
        }
    }

    public boolean hasRecord(SQLiteDatabase db, Component comp) {
        if (comp == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // Counts record rows with this id. Any query failure is treated as no record.
            cursor = db.query(recordTable, new String[]{"count(id)"}, "id=?", new String[]{comp.getId()},
                    null, null, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                return count > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Selects records whose down value equals 3 and whose time is at or before now minus
     * expiredTime. For example, with expiredTime 86400000 every such record written at least a day
     * ago is deleted from both tables and its id returned. An error stops the loop but still
     * returns the ids removed so far.
     */
    public ArrayList<String> removeExpired(SQLiteDatabase db, long expiredTime) {
        long now = System.currentTimeMillis();
        ArrayList<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(recordTable, new String[]{"id"}, "down = ? and time <= ?",
                    new String[]{String.valueOf(3),
                            String.valueOf(now - expiredTime)},
                    null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                db.delete(recordTable, "id=?", new String[]{id});
                db.delete(tableName, "id=?", new String[]{id});
                result.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private void createRecordTable(SQLiteDatabase db) {
        // Columns id, down, isCard and time match the values insertRecord puts.
        String sql = "CREATE TABLE IF NOT EXISTS " + recordTable + " (" +
                "id TEXT PRIMARY KEY NOT NULL, " +
                "down INT(3) NOT NULL, " +
                "isCard INT(3) NOT NULL, " +
                "time INT(10) NOT NULL)";
        db.execSQL(sql);
    }


}
