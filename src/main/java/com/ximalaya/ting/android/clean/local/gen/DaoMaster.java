/*
 * Sets up the greenDAO schema for both cache tables: it registers the two DAO classes, creates or
 * drops their tables, and hands out DaoSession objects bound to one database. An OpenHelper
 * subclass opens the database and creates tables in onCreate, a DaoMaster wraps that database, and
 * newSession builds a DaoSession from the shared DAO configs. newDevSession chains these three
 * steps in one call.
 */
package com.ximalaya.ting.android.clean.local.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    
    /**
     * 每次实体有变化的时候,需要提高版本号
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // createAllTables and dropAllTables must name the same DAOs, or a table would be created
        // but never dropped, or the reverse.
        CachePersistentHttpBeanDao.createTable(db, ifNotExists);
        CacheFiveMinutesHttpBeanDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        CachePersistentHttpBeanDao.dropTable(db, ifExists);
        CacheFiveMinutesHttpBeanDao.dropTable(db, ifExists);
    }
    
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the database file, running onCreate or onUpgrade as
        // needed before the session is built.
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registered DAO class gets a DaoConfig in daoConfigMap, which DaoSession later looks
        // up by class.
        super(db, SCHEMA_VERSION);
        registerDaoClass(CachePersistentHttpBeanDao.class);
        registerDaoClass(CacheFiveMinutesHttpBeanDao.class);
    }

    /**
     * Creates a new session.
     */
    @Override
    public DaoSession newSession() {
        // The default Session scope keeps one object instance per key within the session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Creates a new session of the given type.
     */
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link DaoMaster#createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false gives a plain CREATE TABLE, since onCreate runs only for a newly created
            // database.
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
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Any version change discards all cached rows: both tables are dropped with IF EXISTS
            // and recreated. Raising SCHEMA_VERSION from 1 to 2 empties both cache tables on the
            // next open.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
