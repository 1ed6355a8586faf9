/*
 * Sets up the greenDAO schema for twelve DAO classes. Static helpers create or drop each DAO's
 * table, and the constructors register every DAO class so that a session can find its config.
 * OpenHelper hands SCHEMA_VERSION to the platform open helper and builds all tables the first time
 * a database file is opened. DevOpenHelper answers any version change by dropping and rebuilding
 * every table. A DaoMaster wraps one open database, and each newSession call builds a DaoSession
 * from the configs registered in the constructor.
 */
package com.ximalaya.kidknowledge.storage.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 Master of DAO (schema version 13): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both OpenHelper constructors and to AbstractDaoMaster; an existing database stored
     * with a different number goes through onUpgrade on its next open.
     */
    public static final int SCHEMA_VERSION = 14;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The twelve creates here, the twelve drops below and the twelve registerDaoClass calls
        // must name the same DAO classes; a DAO missing here would have no table after onCreate.
        LessonsDbRecordDao.createTable(db, ifNotExists);
        BookDbRecordDao.createTable(db, ifNotExists);
        CommonDownLoadRecordDao.createTable(db, ifNotExists);
        LocalStorageResourceDao.createTable(db, ifNotExists);
        CourseDownloadRecordDao.createTable(db, ifNotExists);
        CourseDbRecordDao.createTable(db, ifNotExists);
        CacheDao.createTable(db, ifNotExists);
        CourseRecordBeanDao.createTable(db, ifNotExists);
        BookRecordBeanDao.createTable(db, ifNotExists);
        LatestPlayRecordBeanDao.createTable(db, ifNotExists);
        LessonRecordBeanDao.createTable(db, ifNotExists);
        DownloadBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // DevOpenHelper passes ifExists true, so a table that is absent from an older database
        // does not make the drop fail.
        LessonsDbRecordDao.dropTable(db, ifExists);
        BookDbRecordDao.dropTable(db, ifExists);
        CommonDownLoadRecordDao.dropTable(db, ifExists);
        LocalStorageResourceDao.dropTable(db, ifExists);
        CourseDownloadRecordDao.dropTable(db, ifExists);
        CourseDbRecordDao.dropTable(db, ifExists);
        CacheDao.dropTable(db, ifExists);
        CourseRecordBeanDao.dropTable(db, ifExists);
        BookRecordBeanDao.dropTable(db, ifExists);
        LatestPlayRecordBeanDao.dropTable(db, ifExists);
        LessonRecordBeanDao.dropTable(db, ifExists);
        DownloadBeanDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate only runs for a database that has no schema
            // yet, so every CREATE TABLE is expected to succeed.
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
            // Drops before rebuilding, so every row in all twelve tables is lost on any version
            // change; onCreate then recreates them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file and first runs onCreate or onUpgrade when the
        // stored version differs from SCHEMA_VERSION.
        Database db = new DevOpenHelper(context,name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw platform database in greenDAO's Database interface so that both
        // constructors share the registration code.
        this(new StandardDatabase(db));
    }

    /**
     * DaoSession fetches a config from daoConfigMap for each of these twelve classes. If one is missing
     * there, the session constructor throws NullPointerException.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(LessonsDbRecordDao.class);
        registerDaoClass(BookDbRecordDao.class);
        registerDaoClass(CommonDownLoadRecordDao.class);
        registerDaoClass(LocalStorageResourceDao.class);
        registerDaoClass(CourseDownloadRecordDao.class);
        registerDaoClass(CourseDbRecordDao.class);
        registerDaoClass(CacheDao.class);
        registerDaoClass(CourseRecordBeanDao.class);
        registerDaoClass(BookRecordBeanDao.class);
        registerDaoClass(LatestPlayRecordBeanDao.class);
        registerDaoClass(LessonRecordBeanDao.class);
        registerDaoClass(DownloadBeanDao.class);
    }

    /**
     * The no-argument session uses IdentityScopeType.Session.
     */
    @Override
    public DaoSession newSession() {
        // With a Session scope, entities loaded through this session are cached by key, and
        // repeated loads return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the scope, e.g. IdentityScopeType.None for a fresh entity object
        // on every load.
        return new DaoSession(db, type, daoConfigMap);
    }

}
