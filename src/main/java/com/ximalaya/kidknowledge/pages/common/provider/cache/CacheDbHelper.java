/*
 * Defines the SQLite schema for a key-value cache split by domain. One table holds each value as a
 * blob under a (domain, key) pair, and a second table keeps one running byte total per domain. The
 * helper creates both tables on first open. When the version number rises, it drops and recreates
 * them, so every stored item and total is lost on upgrade.
 */
package com.ximalaya.kidknowledge.pages.common.provider.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_CACHE = "cache_table";
    public static final String TABLE_DOMAIN = "domain_table";
    public static final String COLUMN_KEY = "Key";
    public static final String COLUMN_VALUE = "Value";
    public static final String COLUMN_DOMAIN = "Domain";
    public static final String COLUMN_SIZE = "Size";

    private static final String DB_NAME = "hybrid_cache.db";
    private static final int DB_VERSION = 1;

    public CacheDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * The composite primary key lets a key name exist once in each domain, so the same key used by
     * two domains gives two separate rows.
     */
    private void createTables(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_CACHE + " ("
                + COLUMN_DOMAIN + " TEXT NOT NULL, "
                + COLUMN_KEY + " TEXT NOT NULL,"
                + COLUMN_VALUE + " BLOB, "
                + " PRIMARY KEY" + " (" + COLUMN_DOMAIN + ", " + COLUMN_KEY + ")"
                + ")";
        db.execSQL(sql);

        // Size holds the byte total that CacheStorage writes for the domain; it is stored, not
        // counted from the cache rows.
        sql = "CREATE TABLE IF NOT EXISTS " + TABLE_DOMAIN + " ("
                + COLUMN_DOMAIN + " TEXT NOT NULL PRIMARY KEY,"
                + COLUMN_SIZE + " INTEGER"
                + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "DROP TABLE IF EXISTS " + TABLE_CACHE;
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS " + TABLE_DOMAIN;
        db.execSQL(sql);
        createTables(db);
    }
}
