/*
 * Maps LessonRecord2 objects to rows of the LESSONS_DB_RECORD table through greenDAO, keyed by the
 * long lessonId. lessonId is stored in the "_id" column as an INTEGER PRIMARY KEY, which in SQLite
 * makes it an alias for the row id. As a result, the value the entity binds becomes the row id,
 * and greenDAO writes that row id back through updateKeyAfterInsert. createTable and dropTable
 * manage the schema. bindValues, readKey and readEntity share one column order, from index 0 (_id)
 * to index 8 (RECORD_TIME).
 */
package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.storage.dao.LessonRecord2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LessonsDbRecordDao extends AbstractDao<LessonRecord2, Long> {

    public static final String TABLENAME = "LESSONS_DB_RECORD";

    /**
     * Properties of entity LessonRecord2.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * The lessonId field maps to "_id" rather than to a LESSON_ID column. The true flag marks
         * it as the primary key.
         */
        public final static Property LessonId = new Property(0, long.class, "lessonId", true, "_id");
        public final static Property CourseId = new Property(1, long.class, "courseId", false, "COURSE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        public final static Property Duration = new Property(4, int.class, "duration", false, "DURATION");
        public final static Property UpdateTime = new Property(5, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property LastLoc = new Property(6, int.class, "lastLoc", false, "LAST_LOC");
        public final static Property Progress = new Property(7, double.class, "progress", false, "PROGRESS");
        public final static Property RecordTime = new Property(8, long.class, "recordTime", false, "RECORD_TIME");
    }

    public LessonsDbRecordDao(DaoConfig config) {
        super(config);
    }

    public LessonsDbRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes "CREATE TABLE IF NOT EXISTS ...", so
        // repeated setup does not fail on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TITLE and COVER are the only nullable columns. Every numeric column is NOT NULL, which
        // is why readEntity reads them without isNull checks.
        db.execSQL("CREATE TABLE " + constraint + "\"LESSONS_DB_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: lessonId
                "\"COURSE_ID\" INTEGER NOT NULL ," + // 1: courseId
                "\"TITLE\" TEXT," + // 2: title
                "\"COVER\" TEXT," + // 3: cover
                "\"DURATION\" INTEGER NOT NULL ," + // 4: duration
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 5: updateTime
                "\"LAST_LOC\" INTEGER NOT NULL ," + // 6: lastLoc
                "\"PROGRESS\" REAL NOT NULL ," + // 7: progress
                "\"RECORD_TIME\" INTEGER NOT NULL );"); // 8: recordTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LESSONS_DB_RECORD\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, LessonRecord2 entity) {
        // Clearing the bindings first makes a null title or cover bind as SQL NULL, instead of
        // keeping a value from the previous row.
        stmt.clearBindings();
        // lessonId is a primitive, so it is always bound. The insert therefore stores the entity's
        // own lessonId as the row id; for example, lessonId 42 produces row 42.
        stmt.bindLong(1, entity.getLessonId());
        stmt.bindLong(2, entity.getCourseId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        stmt.bindLong(5, entity.getDuration());
        stmt.bindLong(6, entity.getUpdateTime());
        stmt.bindLong(7, entity.getLastLoc());
        // progress is bound as a double into the REAL PROGRESS column at parameter 8, which is its
        // column index 7 plus one.
        stmt.bindDouble(8, entity.getProgress());
        stmt.bindLong(9, entity.getRecordTime());
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but on a raw Android statement.
     * Both overloads must keep the same indexes.
     */
    protected final void bindValues(SQLiteStatement stmt, LessonRecord2 entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getLessonId());
        stmt.bindLong(2, entity.getCourseId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        stmt.bindLong(5, entity.getDuration());
        stmt.bindLong(6, entity.getUpdateTime());
        stmt.bindLong(7, entity.getLastLoc());
        stmt.bindDouble(8, entity.getProgress());
        stmt.bindLong(9, entity.getRecordTime());
    }

    public Long readKey(Cursor cursor, int offset) {
        // Reads the key with getLong and no null test, because the _id column cannot be NULL.
        // offset is the position of this entity's first column in the cursor row.
        return cursor.getLong(offset + 0);
    }

    public LessonRecord2 readEntity(Cursor cursor, int offset) {
        // Only the two TEXT columns map SQL NULL to Java null. The int columns (duration, lastLoc)
        // use getInt, and the long columns use getLong.
        LessonRecord2 entity = new LessonRecord2( //
                cursor.getLong(offset + 0), // lessonId
                cursor.getLong(offset + 1), // courseId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover
                cursor.getInt(offset + 4), // duration
                cursor.getLong(offset + 5), // updateTime
                cursor.getInt(offset + 6), // lastLoc
                cursor.getDouble(offset + 7), // progress
                cursor.getLong(offset + 8) // recordTime
        );
        return entity;
    }

    public void readEntity(Cursor cursor, LessonRecord2 entity, int offset) {
        // Overwrites each field of an existing entity from the cursor, using the same offsets as
        // the constructing overload.
        entity.setLessonId(cursor.getLong(offset + 0));
        entity.setCourseId(cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDuration(cursor.getInt(offset + 4));
        entity.setUpdateTime(cursor.getLong(offset + 5));
        entity.setLastLoc(cursor.getInt(offset + 6));
        entity.setProgress(cursor.getDouble(offset + 7));
        entity.setRecordTime(cursor.getLong(offset + 8));
    }

    protected final Long updateKeyAfterInsert(LessonRecord2 entity, long rowId) {
        // The row id SQLite reports is copied into lessonId and becomes the key. Because _id
        // aliases the row id, this normally equals the lessonId that was bound. For example,
        // inserting lessonId 42 reports row id 42.
        entity.setLessonId(rowId);
        return rowId;
    }

    public Long getKey(LessonRecord2 entity) {
        // A null entity yields a null key. Otherwise the primitive lessonId is boxed into a Long.
        if (entity != null) {
            return entity.getLessonId();
        }
        else {
            return null;
        }
    }

    /**
     * Every call throws. Callers must not ask this DAO whether an entity has a key.
     */
    public boolean hasKey(LessonRecord2 entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
