/*
 * Maps CourseRecord objects to the COURSE_DOWNLOAD_RECORD table, reading and writing the entity's
 * public fields directly. courseId is a primitive long stored in "_id", the SQLite row id, so a
 * course has at most one row and an insert's row id is its course id. Besides a few descriptive
 * text columns, a row keeps a json text column and several NOT NULL numbers such as downloadState
 * and updateTime. Properties, the column list, the bind indexes and the cursor offsets share one
 * order, ordinal 0 to 10.
 */
package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.storage.dao.CourseRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COURSE_DOWNLOAD_RECORD".
 */
public class CourseDownloadRecordDao extends AbstractDao<CourseRecord, Long> {

    public static final String TABLENAME = "COURSE_DOWNLOAD_RECORD";

    /**
     * Properties of entity CourseRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only courseId is the key; json at ordinal 8 is plain TEXT and is not parsed or checked
         * here.
         */
        public final static Property courseId = new Property(0, long.class, "courseId", true, "_id");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property intro = new Property(2, String.class, "intro", false, "INTRO");
        public final static Property cover = new Property(3, String.class, "cover", false, "COVER");
        public final static Property latestUpdateTime = new Property(4, long.class, "latestUpdateTime", false, "LATEST_UPDATE_TIME");
        public final static Property updateCount = new Property(5, int.class, "updateCount", false, "UPDATE_COUNT");
        public final static Property totalCount = new Property(6, int.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property bizType = new Property(7, int.class, "bizType", false, "BIZ_TYPE");
        public final static Property json = new Property(8, String.class, "json", false, "JSON");
        public final static Property downloadState = new Property(9, int.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property updateTime = new Property(10, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public CourseDownloadRecordDao(DaoConfig config) {
        super(config);
    }

    public CourseDownloadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the table is created only when missing, so the call can be
        // repeated on an existing database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only title, intro, cover and json may be NULL; the seven numeric columns are NOT NULL
        // because their fields are Java primitives, so an unset count or state is stored as 0.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_DOWNLOAD_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: courseId
                "\"TITLE\" TEXT ," + // 1: title
                "\"INTRO\" TEXT ," + // 2: intro
                "\"COVER\" TEXT ," + // 3: cover
                "\"LATEST_UPDATE_TIME\" INTEGER NOT NULL ," + // 4: latestUpdateTime
                "\"UPDATE_COUNT\" INTEGER NOT NULL ," + // 5: updateCount
                "\"TOTAL_COUNT\" INTEGER NOT NULL ," + // 6: totalCount
                "\"BIZ_TYPE\" INTEGER NOT NULL ," + // 7: bizType
                "\"JSON\" TEXT ," + // 8: json
                "\"DOWNLOAD_STATE\" INTEGER NOT NULL ," + // 9: downloadState
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 10: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_DOWNLOAD_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CourseRecord entity) {
        // clearBindings runs first so a null title, intro, cover or json is stored as NULL rather
        // than keeping a value bound for an earlier record.
        stmt.clearBindings();
        // The bind index is the ordinal plus one: courseId is 1, json at ordinal 8 is 9, and
        // updateTime at ordinal 10 is 11.
        stmt.bindLong(1, entity.courseId);

        String title = entity.title;
        if (title != null) {
            stmt.bindString(2, title);
        }

        String intro = entity.intro;
        if (intro != null) {
            stmt.bindString(3, intro);
        }

        String cover = entity.cover;
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        stmt.bindLong(5, entity.latestUpdateTime);
        stmt.bindLong(6, entity.updateCount);
        stmt.bindLong(7, entity.totalCount);
        stmt.bindLong(8, entity.bizType);

        String json = entity.json;
        if (json != null) {
            stmt.bindString(9, json);
        }
        stmt.bindLong(10, entity.downloadState);
        stmt.bindLong(11, entity.updateTime);
    }

    /**
     * Must stay in step with the DatabaseStatement overload, since both feed the same columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CourseRecord entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.courseId);

        String title = entity.title;
        if (title != null) {
            stmt.bindString(2, title);
        }

        String intro = entity.intro;
        if (intro != null) {
            stmt.bindString(3, intro);
        }

        String cover = entity.cover;
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        stmt.bindLong(5, entity.latestUpdateTime);
        stmt.bindLong(6, entity.updateCount);
        stmt.bindLong(7, entity.totalCount);
        stmt.bindLong(8, entity.bizType);

        String json = entity.json;
        if (json != null) {
            stmt.bindString(9, json);
        }
        stmt.bindLong(10, entity.downloadState);
        stmt.bindLong(11, entity.updateTime);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Read without a null check since "_id" is NOT NULL.
        return cursor.getLong(offset + 0);
    }

    @Override
    public CourseRecord readEntity(Cursor cursor, int offset) {
        CourseRecord entity = new CourseRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CourseRecord entity, int offset) {
        // Columns are read at offset plus ordinal, so with offset 0 downloadState comes from
        // column 9; only the four text fields test isNull first.
        entity.courseId = cursor.getLong(offset + 0);
        entity.title = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.intro = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.cover = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.latestUpdateTime = cursor.getLong(offset + 4);
        entity.updateCount = cursor.getInt(offset + 5);
        entity.totalCount = cursor.getInt(offset + 6);
        entity.bizType = cursor.getInt(offset + 7);
        entity.json = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.downloadState = cursor.getInt(offset + 9);
        entity.updateTime = cursor.getLong(offset + 10);
     }

    @Override
    protected final Long updateKeyAfterInsert(CourseRecord entity, long rowId) {
        // The row id equals the course id because "_id" aliases the row id, so this writes back
        // the same number the entity was inserted with.
        entity.courseId = rowId;
        return rowId;
    }

    @Override
    public Long getKey(CourseRecord entity) {
        if(entity != null) {
            return entity.courseId;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CourseRecord entity) {
        // A primitive key is never null, so this throws UnsupportedOperationException instead of
        // answering.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
