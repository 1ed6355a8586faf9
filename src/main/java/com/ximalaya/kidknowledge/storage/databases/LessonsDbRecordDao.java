package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.storage.dao.LessonRecord2;

import org.b.a.a_2;
import org.b.a.d.c;
import org.b.a.i_2;

/**
 * DAO for the LESSONS_DB_RECORD table. Each row maps to a LessonRecord2 keyed by the long
 * lessonId.
 */
public class LessonsDbRecordDao extends a_2 {

    public static final String TABLENAME = "LESSONS_DB_RECORD";

    /**
     * Properties of entity LessonRecord2.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * lessonId is stored in the column "_id", not in a LESSON_ID column. Queries must use the
         * column name given here.
         */
        public final static i_2 LessonId = new i_2(0, long.class, "lessonId", true, "_id");
        public final static i_2 CourseId = new i_2(1, long.class, "courseId", false, "COURSE_ID");
        public final static i_2 Title = new i_2(2, String.class, "title", false, "TITLE");
        public final static i_2 Cover = new i_2(3, String.class, "cover", false, "COVER");
        public final static i_2 Duration = new i_2(4, int.class, "duration", false, "DURATION");
        public final static i_2 UpdateTime = new i_2(5, long.class, "updateTime", false, "UPDATE_TIME");
        public final static i_2 LastLoc = new i_2(6, int.class, "lastLoc", false, "LAST_LOC");
        public final static i_2 Progress = new i_2(7, double.class, "progress", false, "PROGRESS");
        public final static i_2 RecordTime = new i_2(8, long.class, "recordTime", false, "RECORD_TIME");
    }

    // Untyped overrides of the base DAO, forwarding to the typed methods below.
    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((LessonRecord2) entity, rowId);
    }

    @Override
    public void a(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (LessonRecord2) entity, offset);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (LessonRecord2) entity);
    }

    @Override
    protected void a(c stmt, Object entity) {
        bindValues(stmt, (LessonRecord2) entity);
    }

    @Override
    public boolean a(Object entity) {
        return hasKey((LessonRecord2) entity);
    }

    @Override
    public Object b(Object entity) {
        return getKey((LessonRecord2) entity);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    public LessonsDbRecordDao(org.b.a.f.a config) {
        super(config);
    }

    public LessonsDbRecordDao(org.b.a.f.a config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.b.a.d.a db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" INTEGER PRIMARY KEY makes this column an alias of the SQLite rowid, so the bound
        // lessonId becomes the row id.
        db.a("CREATE TABLE " + constraint + "\"LESSONS_DB_RECORD\" (" + //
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
    public static void dropTable(org.b.a.d.a db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LESSONS_DB_RECORD\"";
        db.a(sql);
    }

    protected final void bindValues(c stmt, LessonRecord2 entity) {
        stmt.d();
        // lessonId is a primitive and is always bound, so there is no null-key case. A lessonId of
        // 0 is stored as 0 rather than auto-assigned.
        stmt.a(1, entity.getLessonId());
        stmt.a(2, entity.getCourseId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.a(3, title);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.a(4, cover);
        }
        stmt.a(5, entity.getDuration());
        stmt.a(6, entity.getUpdateTime());
        stmt.a(7, entity.getLastLoc());
        stmt.a(8, entity.getProgress());
        stmt.a(9, entity.getRecordTime());
    }

    protected final void bindValues(SQLiteStatement stmt, LessonRecord2 entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getLessonId());
        stmt.bindLong(2, entity.getCourseId());

        // TITLE and COVER are the only nullable columns. They stay unbound when null, which
        // depends on clearBindings above.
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

    /**
     * The key column is NOT NULL, so it is read without an isNull check and boxed to Long.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    public LessonRecord2 readEntity(Cursor cursor, int offset) {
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

    /**
     * Because "_id" aliases the rowid, rowId equals the bound lessonId. For example, inserting
     * lessonId 42 gives rowId 42, and setLessonId(42) leaves the entity as it was.
     */
    protected final Long updateKeyAfterInsert(LessonRecord2 entity, long rowId) {
        entity.setLessonId(rowId);
        return rowId;
    }

    /**
     * Returns null only for a null entity. Otherwise it returns the boxed lessonId, which is never
     * null.
     */
    public Long getKey(LessonRecord2 entity) {
        if (entity != null) {
            return entity.getLessonId();
        }
        else {
            return null;
        }
    }

    /**
     * Every call throws, including calls routed through a(Object) above. Callers must not ask this
     * DAO whether an entity has a key.
     */
    public boolean hasKey(LessonRecord2 entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean a() {
        return true;
    }
}
