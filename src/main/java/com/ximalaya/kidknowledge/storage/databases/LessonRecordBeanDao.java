/*
 * Maps PlaybackState objects to rows of the LESSON_RECORD_BEAN table through greenDAO, keyed by a
 * caller-supplied string id. Each row holds lesson and course ids, user and enterprise ids, and
 * duration, progress, last location, record time and rank values. createTable and dropTable manage
 * the schema. greenDAO calls bindValues on writes and readKey and readEntity on reads. All four
 * follow one column order, from index 0 (ID) to index 9 (RANK).
 */
package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.service.record2.PlaybackState;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LessonRecordBeanDao extends AbstractDao<PlaybackState, String> {

    public static final String TABLENAME = "LESSON_RECORD_BEAN";

    /**
     * Properties of entity PlaybackState.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * The Properties fields here use lower-case names, but each still carries the column name
         * that queries refer to. The ordinal doubles as the cursor offset, and true marks ID as
         * the primary key.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property lessonId = new Property(1, long.class, "lessonId", false, "LESSON_ID");
        public final static Property courseId = new Property(2, long.class, "courseId", false, "COURSE_ID");
        public final static Property userId = new Property(3, long.class, "userId", false, "USER_ID");
        public final static Property enterpriseId = new Property(4, long.class, "enterpriseId", false, "ENTERPRISE_ID");
        public final static Property duration = new Property(5, int.class, "duration", false, "DURATION");
        /**
         * PROGRESS is the only floating-point column. It is declared REAL, bound with bindDouble
         * and read with getDouble.
         */
        public final static Property progress = new Property(6, double.class, "progress", false, "PROGRESS");
        public final static Property lastLoc = new Property(7, int.class, "lastLoc", false, "LAST_LOC");
        public final static Property recordTime = new Property(8, long.class, "recordTime", false, "RECORD_TIME");
        public final static Property rank = new Property(9, int.class, "rank", false, "RANK");
    }

    public LessonRecordBeanDao(DaoConfig config) {
        super(config);
    }

    public LessonRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the created statement is "CREATE TABLE IF NOT EXISTS ...", which
        // makes the call harmless on an existing database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except the TEXT key is INTEGER or REAL NOT NULL. That is why the id is the
        // only value that bindValues checks for null and readEntity tests with isNull.
        db.execSQL("CREATE TABLE " + constraint + "\"LESSON_RECORD_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"LESSON_ID\" INTEGER NOT NULL ," + // 1: lessonId
                "\"COURSE_ID\" INTEGER NOT NULL ," + // 2: courseId
                "\"USER_ID\" INTEGER NOT NULL ," + // 3: userId
                "\"ENTERPRISE_ID\" INTEGER NOT NULL ," + // 4: enterpriseId
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"PROGRESS\" REAL NOT NULL ," + // 6: progress
                "\"LAST_LOC\" INTEGER NOT NULL ," + // 7: lastLoc
                "\"RECORD_TIME\" INTEGER NOT NULL ," + // 8: recordTime
                "\"RANK\" INTEGER NOT NULL );"); // 9: rank
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LESSON_RECORD_BEAN\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, PlaybackState entity) {
        // Clearing the bindings first leaves parameter 1 as SQL NULL when the id is null, instead
        // of keeping an earlier row's id. The NOT NULL key constraint then makes that insert fail.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // Each value goes to its column index plus one. For example, lessonId (column 1) is bound
        // at parameter 2, and rank (column 9) at parameter 10.
        stmt.bindLong(2, entity.getLessonId());
        stmt.bindLong(3, entity.getCourseId());
        stmt.bindLong(4, entity.getUserId());
        stmt.bindLong(5, entity.getEnterpriseId());
        // duration, lastLoc and rank are ints, and bindLong widens them to long. Reading them back
        // with getInt restores the int.
        stmt.bindLong(6, entity.getDuration());
        stmt.bindDouble(7, entity.getProgress());
        stmt.bindLong(8, entity.getLastLoc());
        stmt.bindLong(9, entity.getRecordTime());
        stmt.bindLong(10, entity.getRank());
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but on a raw Android statement. Any
     * change to one overload must be made to the other.
     */
    protected final void bindValues(SQLiteStatement stmt, PlaybackState entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getLessonId());
        stmt.bindLong(3, entity.getCourseId());
        stmt.bindLong(4, entity.getUserId());
        stmt.bindLong(5, entity.getEnterpriseId());
        stmt.bindLong(6, entity.getDuration());
        stmt.bindDouble(7, entity.getProgress());
        stmt.bindLong(8, entity.getLastLoc());
        stmt.bindLong(9, entity.getRecordTime());
        stmt.bindLong(10, entity.getRank());
    }

    public String readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor row. A NULL ID gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public PlaybackState readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order. The int columns are read with getInt and the long
        // columns with getLong, with no null checks, because the schema forbids NULL in them.
        PlaybackState entity = new PlaybackState( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.getLong(offset + 1), // lessonId
                cursor.getLong(offset + 2), // courseId
                cursor.getLong(offset + 3), // userId
                cursor.getLong(offset + 4), // enterpriseId
                cursor.getInt(offset + 5), // duration
                cursor.getDouble(offset + 6), // progress
                cursor.getInt(offset + 7), // lastLoc
                cursor.getLong(offset + 8), // recordTime
                cursor.getInt(offset + 9) // rank
        );
        return entity;
    }

    public void readEntity(Cursor cursor, PlaybackState entity, int offset) {
        // Refills an existing entity from the cursor row, using the same offsets as the
        // constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLessonId(cursor.getLong(offset + 1));
        entity.setCourseId(cursor.getLong(offset + 2));
        entity.setUserId(cursor.getLong(offset + 3));
        entity.setEnterpriseId(cursor.getLong(offset + 4));
        entity.setDuration(cursor.getInt(offset + 5));
        entity.setProgress(cursor.getDouble(offset + 6));
        entity.setLastLoc(cursor.getInt(offset + 7));
        entity.setRecordTime(cursor.getLong(offset + 8));
        entity.setRank(cursor.getInt(offset + 9));
    }

    /**
     * The SQLite row id is not used. The key stays the id the entity carried into the insert.
     */
    protected final String updateKeyAfterInsert(PlaybackState entity, long rowId) {
        return entity.getId();
    }

    public String getKey(PlaybackState entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        }
        else {
            return null;
        }
    }

    public boolean hasKey(PlaybackState entity) {
        // The entity must be non-null here. Any non-null id, even an empty one, counts as a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
