/*
 * Maps PlaybackRecord objects to the BOOK_RECORD_BEAN table, reading and writing the entity's
 * public fields directly. Unlike the numeric-key tables, its key is the text column "ID", which is
 * not a row-id alias, so the key must come from the entity rather than from SQLite on insert.
 * Properties, the CREATE TABLE column list, the 1-based bind indexes and the 0-based cursor
 * offsets share one order, ordinal 0 to 7, and must be changed together.
 */
package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.service.record2.PlaybackRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_RECORD_BEAN".
 */
public class BookRecordBeanDao extends AbstractDao<PlaybackRecord, String> {

    public static final String TABLENAME = "BOOK_RECORD_BEAN";

    /**
     * Properties of entity PlaybackRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property startTime = new Property(1, long.class, "startTime", false, "START_TIME");
        public final static Property userId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property enterpriseId = new Property(3, long.class, "enterpriseId", false, "ENTERPRISE_ID");
        public final static Property count = new Property(4, int.class, "count", false, "COUNT");
        public final static Property level = new Property(5, int.class, "level", false, "LEVEL");
        public final static Property progress = new Property(6, double.class, "progress", false, "PROGRESS");
        public final static Property lastTime = new Property(7, long.class, "lastTime", false, "LAST_TIME");
    }

    public BookRecordBeanDao(DaoConfig config) {
        super(config);
    }

    public BookRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so two records with the same id string target the same
        // row; every other column is NOT NULL because each maps to a Java primitive.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_RECORD_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"START_TIME\" INTEGER NOT NULL ," + // 1: startTime
                "\"USER_ID\" INTEGER NOT NULL ," + // 2: userId
                "\"ENTERPRISE_ID\" INTEGER NOT NULL ," + // 3: enterpriseId
                "\"COUNT\" INTEGER NOT NULL ," + // 4: count
                "\"LEVEL\" INTEGER NOT NULL ," + // 5: level
                "\"PROGRESS\" REAL NOT NULL ," + // 6: progress
                "\"LAST_TIME\" INTEGER NOT NULL );"); // 7: lastTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_RECORD_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlaybackRecord entity) {
        // Clearing first leaves parameter 1 NULL when id is null; the NOT NULL key then rejects
        // the insert, so id has to be set before a PlaybackRecord is saved.
        stmt.clearBindings();

        String id = entity.id;
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.startTime);
        stmt.bindLong(3, entity.userId);
        stmt.bindLong(4, entity.enterpriseId);
        // count and level are ints bound with bindLong, which widens them without loss; readEntity
        // narrows them back with getInt.
        stmt.bindLong(5, entity.count);
        stmt.bindLong(6, entity.level);
        stmt.bindDouble(7, entity.progress);
        stmt.bindLong(8, entity.lastTime);
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; keep both identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PlaybackRecord entity) {
        stmt.clearBindings();

        String id = entity.id;
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.startTime);
        stmt.bindLong(3, entity.userId);
        stmt.bindLong(4, entity.enterpriseId);
        stmt.bindLong(5, entity.count);
        stmt.bindLong(6, entity.level);
        stmt.bindDouble(7, entity.progress);
        stmt.bindLong(8, entity.lastTime);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Unlike the numeric-key DAOs, this checks isNull and returns null for a NULL ID column at
        // the given offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public PlaybackRecord readEntity(Cursor cursor, int offset) {
        PlaybackRecord entity = new PlaybackRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlaybackRecord entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.startTime = cursor.getLong(offset + 1);
        entity.userId = cursor.getLong(offset + 2);
        entity.enterpriseId = cursor.getLong(offset + 3);
        entity.count = cursor.getInt(offset + 4);
        entity.level = cursor.getInt(offset + 5);
        entity.progress = cursor.getDouble(offset + 6);
        entity.lastTime = cursor.getLong(offset + 7);
     }

    @Override
    protected final String updateKeyAfterInsert(PlaybackRecord entity, long rowId) {
        // The rowId argument is ignored because a text primary key is not the row id; the key
        // stays whatever id the entity already held.
        return entity.id;
    }

    @Override
    public String getKey(PlaybackRecord entity) {
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlaybackRecord entity) {
        // A record has a key exactly when its id string is non-null.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
