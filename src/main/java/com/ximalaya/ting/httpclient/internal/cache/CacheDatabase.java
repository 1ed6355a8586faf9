/*
 * Lazily opens one shared writable SQLite database for the HTTP cache, creating the request, param
 * and header tables when the database is first made. Double-checked locking on the volatile
 * instance field means only the first caller's Context opens it, and every later call returns the
 * same handle.
 */
package com.ximalaya.ting.httpclient.internal.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDatabase {

    public static final String CACHE_NAME = "http_client_cache";
    public static final  int DB_VERSION=1;

    private static volatile SQLiteDatabase instance;

    public static SQLiteDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized(CacheDatabase.class) {
                if (instance == null) {
                    instance = new SQLiteOpenHelper(context,CACHE_NAME,null,DB_VERSION) {
                        @Override
                        public void onCreate(SQLiteDatabase db) {
                            db.execSQL(RequestTable.CREATE_TABLE_SQL);
                            db.execSQL(ParamTable.CREATE_TABLE_SQL);
                            db.execSQL(HeaderTable.CREATE_TABLE_SQL);
                        }

                        @Override
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                            db.execSQL("DROP TABLE request");
                            db.execSQL("DROP TABLE param");
                            db.execSQL("DROP TABLE header");
                            onCreate(db);
                        }
                    }.getWritableDatabase();
                }
            }
        }
        return instance;
    }
}
