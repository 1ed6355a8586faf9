package com.ximalaya.ting.android.clean.local.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.b.a.b_2;
import org.b.a.c_2;
import org.b.a.d.f;
import org.b.a.e.d;

public class DaoMaster extends b_2 {
    
    /**
     * 每次实体有变化的时候,需要提高版本号
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(org.b.a.d.a db, boolean ifNotExists) {
        // Must list every DAO registered in the constructor, or that DAO refers to a table that
        // was never created.
        CachePersistentHttpBeanDao.createTable(db, ifNotExists);
        CacheFiveMinutesHttpBeanDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(org.b.a.d.a db, boolean ifExists) {
        CachePersistentHttpBeanDao.dropTable(db, ifExists);
        CacheFiveMinutesHttpBeanDao.dropTable(db, ifExists);
    }
    
    public static DaoSession newDevSession(Context context, String name) {
        // DevOpenHelper drops every table whenever SCHEMA_VERSION rises, so all cached rows are
        // lost, persistent ones included.
        org.b.a.d.a db = new DaoMaster.DevOpenHelper(context, name).a();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new f(db));
    }

    public DaoMaster(org.b.a.d.a db) {
        super(db, SCHEMA_VERSION);
        // Register every DAO class that createAllTables creates a table for.
        a(CachePersistentHttpBeanDao.class);
        a(CacheFiveMinutesHttpBeanDao.class);
    }
    @Override
    public c_2 b() {
        return newSession();
    }
    @Override
    public c_2 b(d type) {
        return newSession(type);
    }

    /**
     * Creates a new session.
     */
    public DaoSession newSession() {
        return new DaoSession(b, d.Session, d_3);
    }

    /**
     * Creates a new session of the given type.
     */
    public DaoSession newSession(d type) {
        return new DaoSession(b, type, d_3);
    }

    /**
     * Calls {@link DaoMaster#createAllTables(org.b.a.d.a, boolean)} in {@link #a(org.b.a.d.a)}.
     */
    public static abstract class OpenHelper extends org.b.a.d.b {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void a(org.b.a.d.a db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because on first creation the tables are not expected to exist yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void a(org.b.a.d.a db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that a table missing from the old schema does not abort the
            // upgrade. Tables are then recreated empty.
            dropAllTables(db, true);
            a(db);
        }
    }

}
