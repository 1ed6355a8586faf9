package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.storage.dao.ProgressRecord;

import org.b.a.a_2;
import org.b.a.d.c;
import org.b.a.i_2;

 /**
 * DAO for table "COURSE_DB_RECORD".
*/
public class CourseDbRecordDao extends a_2 {

    public static final String TABLENAME = "COURSE_DB_RECORD";

    /**
     * Properties of entity ProgressRecord.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is named _id, unlike the upper-case names of the others, and queries on
         * the key must use that name. Bind indexes are the ordinal plus one, so UpdateCount (9)
         * binds at 10.
         */
        public final static i_2 CourseId = new i_2(0, long.class, "courseId", true, "_id");
        public final static i_2 Title = new i_2(1, String.class, "title", false, "TITLE");
        public final static i_2 Cover = new i_2(2, String.class, "cover", false, "COVER");
        public final static i_2 Lecturer = new i_2(3, String.class, "lecturer", false, "LECTURER");
        public final static i_2 UpdateTime = new i_2(4, long.class, "updateTime", false, "UPDATE_TIME");
        public final static i_2 Progress = new i_2(5, double.class, "progress", false, "PROGRESS"); 
        public final static i_2 RecordTime = new i_2(6, long.class, "recordTime", false, "RECORD_TIME");
        public final static i_2 TotalCount = new i_2(7, int.class, "totalCount", false, "TOTAL_COUNT");
        public final static i_2 LearnedCount = new i_2(8, int.class, "learnedCount", false, "LEARNED_COUNT");
        public final static i_2 UpdateCount = new i_2(9, int.class, "updateCount", false, "UPDATE_COUNT");
    }


     public CourseDbRecordDao(org.b.a.f.a config) {
         super(config);
     }
    
     public CourseDbRecordDao(org.b.a.f.a config, DaoSession daoSession) {
         super(config, daoSession);
     }

    /** Creates the underlying database table. */
    public static void createTable(org.b.a.d.a db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the ordinals in Properties and the offsets used when reading
        // rows.
        db.a("CREATE TABLE " + constraint + "\"COURSE_DB_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: courseId
                "\"TITLE\" TEXT," + // 1: title
                "\"COVER\" TEXT," + // 2: cover
                "\"LECTURER\" TEXT," + // 3: lecturer
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 4: updateTime
                "\"PROGRESS\" REAL NOT NULL ," + // 5: progress
                "\"RECORD_TIME\" INTEGER NOT NULL ," + // 6: recordTime
                "\"TOTAL_COUNT\" INTEGER NOT NULL ," + // 7: totalCount
                "\"LEARNED_COUNT\" INTEGER NOT NULL ," + // 8: learnedCount
                "\"UPDATE_COUNT\" INTEGER NOT NULL );"); // 9: updateCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.b.a.d.a db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is absent is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_DB_RECORD\"";
        db.a(sql);
    }

    /**
     * Uses the same indexes and order as the SQLiteStatement overload below, so both must change
     * together.
     */
    protected final void bindValues(c stmt, ProgressRecord entity) {
        stmt.d();
        stmt.a(1, entity.getId());
 
        String title = entity.getName();
        if (title != null) {
            stmt.a(2, title);
        }
 
        String cover = entity.getTitle();
        if (cover != null) {
            stmt.a(3, cover);
        }
 
        String lecturer = entity.getPath();
        if (lecturer != null) {
            stmt.a(4, lecturer);
        }
        stmt.a(5, entity.getSize());
        stmt.a(6, entity.getRatio());
        stmt.a(7, entity.getDuration());
        stmt.a(8, entity.getWidth());
        stmt.a(9, entity.getHeight());
        stmt.a(10, entity.getQuality());
    }

    /**
     * Clearing first means a skipped null string goes in as NULL instead of keeping a previous
     * row's text.
     */
    protected final void bindValues(SQLiteStatement stmt, ProgressRecord entity) {
        stmt.clearBindings();
        // The key is always bound, even when it is 0, so SQLite stores the entity's value as the
        // row id instead of choosing one. Two entities with the same id collide on the primary
        // key.
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getName();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String cover = entity.getTitle();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
 
        String lecturer = entity.getPath();
        if (lecturer != null) {
            stmt.bindString(4, lecturer);
        }
        stmt.bindLong(5, entity.getSize());
        // PROGRESS is declared REAL, so this value is bound as a double.
        stmt.bindDouble(6, entity.getRatio());
        stmt.bindLong(7, entity.getDuration());
        stmt.bindLong(8, entity.getWidth());
        stmt.bindLong(9, entity.getHeight());
        stmt.bindLong(10, entity.getQuality());
    }

    /**
     * No NULL check is made because _id is declared NOT NULL.
     */
    public Long readKeyValue(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    
    
    /**
     * With offset N, _id is read from column N and UPDATE_COUNT from column N+9. Only the three
     * TEXT columns are checked for NULL.
     */
    public ProgressRecord loadEntity(Cursor cursor, int offset) {
        ProgressRecord entity = new ProgressRecord(
            cursor.getLong(offset + 0), // courseId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cover
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lecturer
            cursor.getLong(offset + 4), // updateTime
            cursor.getDouble(offset + 5), // progress
            cursor.getLong(offset + 6), // recordTime
            cursor.getInt(offset + 7), // totalCount
            cursor.getInt(offset + 8), // learnedCount
            cursor.getInt(offset + 9) // updateCount
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, ProgressRecord entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSize(cursor.getLong(offset + 4));
        entity.setRatio(cursor.getDouble(offset + 5));
        entity.setDuration(cursor.getLong(offset + 6));
        entity.setWidth(cursor.getInt(offset + 7));
        entity.setHeight(cursor.getInt(offset + 8));
        entity.setQuality(cursor.getInt(offset + 9));
     }
    
    /**
     * _id is declared INTEGER PRIMARY KEY, which in SQLite aliases the rowid. The rowId from the
     * insert is therefore the course key, and it is written back into the entity.
     */
    protected final Long updateKeyAfterInsert(ProgressRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields a null key instead of throwing.
     */
    public Long entityKey(ProgressRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Every call throws, so callers must not use this check to decide between insert and update
     * for this table.
     */
    public boolean hasEntityKey(ProgressRecord entity) {
        // The key is a primitive long, so its presence cannot be checked.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
     }

    // Base DAO overrides that delegate to the typed methods above.
    @Override
    protected Object a(Object entity, long rowId) {
        // Each override casts to ProgressRecord, so any other entity type throws
        // ClassCastException.
        return updateKeyAfterInsert((ProgressRecord) entity, rowId);
    }

    @Override
    public void a(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (ProgressRecord) entity, offset);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (ProgressRecord) entity);
    }

    @Override
    protected void a(c stmt, Object entity) {
        bindValues(stmt, (ProgressRecord) entity);
    }

    @Override
    public boolean a(Object entity) {
        return hasEntityKey((ProgressRecord) entity);
    }

    @Override
    public Object b(Object entity) {
        return entityKey((ProgressRecord) entity);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKeyValue(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return loadEntity(cursor, offset);
    }

    @Override
    protected final boolean a() {
        return true;
    }
    
}
