package com.ximalaya.kidknowledge.storage.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.b.a.b_2;
import org.b.a.c_2;
import org.b.a.d.a;
import org.b.a.d.f;
import org.b.a.e.d;

/**
 Master of DAO (schema version 13): knows all DAOs.
 */
public class DaoMaster extends b_2 {
    /**
     * Passed to both helper constructors and to the base class. With DevOpenHelper, any difference
     * between the stored version and this one wipes every table.
     */
    public static final int SCHEMA_VERSION = 13;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(a db, boolean ifNotExists) {
        // The same twelve DAOs must appear here, in dropAllTables, in the constructor and in
        // DaoSession. A DAO added in only some of these places leaves its table or its session
        // config missing.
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
    public static void dropAllTables(a db, boolean ifExists) {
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

    public static abstract class OpenHelper extends org.b.a.d.b {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Passes false, so it counts on none of the tables existing yet. The upgrade override
         * below drops them all before calling it.
         */
        @Override
        public void a(a db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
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

        /**
         * Ignores both version numbers: every upgrade, whatever the step, loses all stored rows.
         */
        @Override
        public void a(a db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            a(db);
        }
    }

    /**
     * Opens through DevOpenHelper, so a schema version change erases the data. Each call builds a
     * new helper and a new master.
     */
    public static DaoSession newDevSession(Context context, String name) {
        a db = new DevOpenHelper(context,name).a();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    /**
     * Adapts a platform SQLiteDatabase to the db type that the main constructor takes.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new f(db));
    }

    /**
     * DaoSession fetches a config from d_3 for each of these twelve classes. If one is missing
     * there, the session constructor throws NullPointerException.
     */
    public DaoMaster(a db) {
        super(db, SCHEMA_VERSION);
        a(LessonsDbRecordDao.class);
        a(BookDbRecordDao.class);
        a(CommonDownLoadRecordDao.class);
        a(LocalStorageResourceDao.class);
        a(CourseDownloadRecordDao.class);
        a(CourseDbRecordDao.class);
        a(CacheDao.class);
        a(CourseRecordBeanDao.class);
        a(BookRecordBeanDao.class);
        a(LatestPlayRecordBeanDao.class);
        a(LessonRecordBeanDao.class);
        a(DownloadBeanDao.class);
    }

    /**
     * Both overrides return a DaoSession under the base type. The no-argument one uses d.Session.
     */
    @Override
    public c_2 b() {
        return newSession();
    }

    @Override
    public c_2 b(d type) {
        return newSession(type);
    }

    public DaoSession newSession() {
        return new DaoSession(b, d.Session, d_3);
    }

    public DaoSession newSession(d type) {
        return new DaoSession(b, type, d_3);
    }

}
