/*
 * Maps ProgressRecord objects to the COURSE_DB_RECORD table for greenDAO, keyed by a numeric
 * course id stored in the "_id" INTEGER PRIMARY KEY column. createTable and dropTable manage the
 * schema, bindValues writes an entity's ten fields into statement parameters 1 to 10, and readKey
 * or readEntity read them back from a cursor starting at a given offset. All of these share one
 * column order, so a schema change has to update each of them in step. After an insert, the
 * generated row id is written back into the entity's course id.
 */
package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.storage.dao.ProgressRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

 /**
 * DAO for table "COURSE_DB_RECORD".
*/
public class CourseDbRecordDao extends AbstractDao<ProgressRecord, Long> {

    public static final String TABLENAME = "COURSE_DB_RECORD";

    /**
     * Properties of entity ProgressRecord.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Only CourseId is the primary key; its column is named "_id" rather than following the
         * upper-case pattern, and in SQLite an INTEGER PRIMARY KEY column is the table's rowid.
         */
        public final static Property CourseId = new Property(0, long.class, "courseId", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Cover = new Property(2, String.class, "cover", false, "COVER");
        public final static Property Lecturer = new Property(3, String.class, "lecturer", false, "LECTURER");
        public final static Property UpdateTime = new Property(4, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Progress = new Property(5, double.class, "progress", false, "PROGRESS"); 
        public final static Property RecordTime = new Property(6, long.class, "recordTime", false, "RECORD_TIME");
        public final static Property TotalCount = new Property(7, int.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property LearnedCount = new Property(8, int.class, "learnedCount", false, "LEARNED_COUNT");
        public final static Property UpdateCount = new Property(9, int.class, "updateCount", false, "UPDATE_COUNT");
    }


     public CourseDbRecordDao(DaoConfig config) {
         super(config);
     }
    
     public CourseDbRecordDao(DaoConfig config, DaoSession daoSession) {
         super(config, daoSession);
     }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS, so an existing
        // table is left as it is instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TITLE, COVER and LECTURER are the only nullable columns, matching the three null checks
        // in bindValues; every numeric column is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_DB_RECORD\" (" +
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
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is ignored; with false execSQL fails on it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_DB_RECORD\"";
        db.execSQL(sql);
    }

    /**
     * Property ordinal n is bound to parameter n + 1; the course id is always bound, so an insert
     * stores the id the entity already holds instead of letting SQLite choose one.
     */
    protected final void bindValues(DatabaseStatement stmt, ProgressRecord entity) {
        // The statement is reused, so clearing keeps a null title, cover or lecturer from
        // inheriting the previous entity's bound text.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCourseId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
 
        String lecturer = entity.getLecturer();
        if (lecturer != null) {
            stmt.bindString(4, lecturer);
        }
        stmt.bindLong(5, entity.getUpdateTime());
        // Progress is the only REAL column and is bound as a double.
        stmt.bindDouble(6, entity.getProgress());
        stmt.bindLong(7, entity.getRecordTime());
        stmt.bindLong(8, entity.getTotalCount());
        stmt.bindLong(9, entity.getLearnedCount());
        stmt.bindLong(10, entity.getUpdateCount());
    }

    /**
     * Mirror of the DatabaseStatement version for SQLiteStatement; both must change together.
     */
    protected final void bindValues(SQLiteStatement stmt, ProgressRecord entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCourseId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
 
        String lecturer = entity.getLecturer();
        if (lecturer != null) {
            stmt.bindString(4, lecturer);
        }
        stmt.bindLong(5, entity.getUpdateTime());
        stmt.bindDouble(6, entity.getProgress());
        stmt.bindLong(7, entity.getRecordTime());
        stmt.bindLong(8, entity.getTotalCount());
        stmt.bindLong(9, entity.getLearnedCount());
        stmt.bindLong(10, entity.getUpdateCount());
    }

    /**
     * The key is read directly as a long without a null check, since the schema makes the column
     * NOT NULL.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    
    
    /**
     * Creates a new record from the ten columns starting at offset, in ordinal order, mapping NULL
     * text to null.
     */
    public ProgressRecord readEntity(Cursor cursor, int offset) {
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
     
    /**
     * Refreshes an existing record in place, column for column the same as the constructor path.
     */
    public void readEntity(Cursor cursor, ProgressRecord entity, int offset) {
        entity.setCourseId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLecturer(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateTime(cursor.getLong(offset + 4));
        entity.setProgress(cursor.getDouble(offset + 5));
        entity.setRecordTime(cursor.getLong(offset + 6));
        entity.setTotalCount(cursor.getInt(offset + 7));
        entity.setLearnedCount(cursor.getInt(offset + 8));
        entity.setUpdateCount(cursor.getInt(offset + 9));
     }
    
    /**
     * Because "_id" is an INTEGER PRIMARY KEY, the insert's rowId equals the stored course id; for
     * example, an insert that reports rowId 42 leaves getCourseId() returning 42.
     */
    protected final Long updateKeyAfterInsert(ProgressRecord entity, long rowId) {
        entity.setCourseId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives null; otherwise the primitive id is boxed into a Long.
     */
    public Long getKey(ProgressRecord entity) {
        if(entity != null) {
            return entity.getCourseId();
        } else {
            return null;
        }
    }

    /**
     * Every call throws; getKey is the way to read a record's id.
     */
    public boolean hasKey(ProgressRecord entity) {
        // The key is a primitive long, so its presence cannot be checked.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
     }

    /**
     * Returning true tells AbstractDao that ProgressRecord objects can be modified after they are
     * created.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
