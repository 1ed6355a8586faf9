/*
 * Opens the app's greenDAO database under a fixed name, and on a schema upgrade hands the work to
 * DatabaseMigrationHelper. The listener lets the helper drop and recreate all greenDAO tables
 * through DaoMaster, and the listed DAO classes name the tables that take part in the migration.
 * Creation on first open and the schema version come from DaoMaster.OpenHelper.
 */
package com.ximalaya.kidknowledge.storage;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

import com.ximalaya.kidknowledge.storage.databases.BookDbRecordDao;
import com.ximalaya.kidknowledge.storage.databases.BookRecordBeanDao;
import com.ximalaya.kidknowledge.storage.databases.CacheDao;
import com.ximalaya.kidknowledge.storage.databases.CommonDownLoadRecordDao;
import com.ximalaya.kidknowledge.storage.databases.CourseDbRecordDao;
import com.ximalaya.kidknowledge.storage.databases.CourseDownloadRecordDao;
import com.ximalaya.kidknowledge.storage.databases.CourseRecordBeanDao;
import com.ximalaya.kidknowledge.storage.databases.DaoMaster;
import com.ximalaya.kidknowledge.storage.databases.DownloadBeanDao;
import com.ximalaya.kidknowledge.storage.databases.LatestPlayRecordBeanDao;
import com.ximalaya.kidknowledge.storage.databases.LessonRecordBeanDao;
import com.ximalaya.kidknowledge.storage.databases.LessonsDbRecordDao;
import com.ximalaya.kidknowledge.storage.databases.LocalStorageResourceDao;

public class LocalStorageOpenHelper extends DaoMaster.OpenHelper {

    /**
     * Changing this name opens a different, empty database file rather than renaming the existing
     * one.
     */
    public static final String DATABASE_NAME = "LOCAL-STORAGE";

    public LocalStorageOpenHelper(Context context) {
        // A null cursor factory selects SQLite's default cursors.
        super(context, DATABASE_NAME, null);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Twelve DAO classes follow the listener; a table whose DAO is left off this list is not
        // handed to the migration, and the helper decides when to call the drop and create
        // callbacks and with which if-exists flags.
        DatabaseMigrationHelper.migrate(db, new DatabaseMigrationHelper.MigrationListener() {
            @Override
            public void onCreateAllTables(Database database, boolean ifNotExists) {
                DaoMaster.createAllTables(database, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database database, boolean ifExists) {
                DaoMaster.dropAllTables(database, ifExists);
            }
        }, CacheDao.class,
                CommonDownLoadRecordDao.class,
                BookDbRecordDao.class,
                LocalStorageResourceDao.class,
                LessonsDbRecordDao.class,
                CourseDownloadRecordDao.class,
                CourseDbRecordDao.class,
                CourseRecordBeanDao.class,
                BookRecordBeanDao.class,
                LatestPlayRecordBeanDao.class,
                LessonRecordBeanDao.class,
                DownloadBeanDao.class
        );
    }
}
