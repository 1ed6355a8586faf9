/*
 * Maps TrackRecord objects to rows of the LATEST_PLAY_RECORD_BEAN table through greenDAO, keyed by
 * the record's string id. createTable and dropTable manage the schema. The greenDAO base class
 * calls bindValues when it writes a row, and readKey and readEntity when it reads rows back. One
 * column order is shared by the Properties ordinals, the CREATE TABLE column list, the 1-based
 * bind indexes and the cursor offsets, so a change to any of them must be repeated in all four.
 * The key always comes from the entity itself, never from the SQLite row id.
 */
package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.service.record2.TrackRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LatestPlayRecordBeanDao extends AbstractDao<TrackRecord, String> {

    public static final String TABLENAME = "LATEST_PLAY_RECORD_BEAN";

    /**
     * Properties of entity TrackRecord.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is both this property's position in Properties and its cursor offset; the true
         * flag marks ID as the primary key. Ordinals 1 to 6 follow the same order as the table
         * columns.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property EnterpriseId = new Property(2, long.class, "enterpriseId", false, "ENTERPRISE_ID");
        public final static Property ResourceType = new Property(3, String.class, "resourceType", false, "RESOURCE_TYPE");
        public final static Property ResourceId = new Property(4, long.class, "resourceId", false, "RESOURCE_ID");
        public final static Property ParentId = new Property(5, long.class, "parentId", false, "PARENT_ID");
        public final static Property ResourceTitle = new Property(6, String.class, "resourceTitle", false, "RESOURCE_TITLE");
    }

    public LatestPlayRecordBeanDao(DaoConfig config) {
        super(config);
    }

    public LatestPlayRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement reads "CREATE TABLE IF NOT EXISTS ...", so
        // running it against an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is TEXT PRIMARY KEY NOT NULL, so SQLite rejects an insert whose id is null.
        // RESOURCE_TYPE and RESOURCE_TITLE are the only nullable columns, which matches the null
        // checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"LATEST_PLAY_RECORD_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"ENTERPRISE_ID\" INTEGER NOT NULL ," + // 2: enterpriseId
                "\"RESOURCE_TYPE\" TEXT," + // 3: resourceType
                "\"RESOURCE_ID\" INTEGER NOT NULL ," + // 4: resourceId
                "\"PARENT_ID\" INTEGER NOT NULL ," + // 5: parentId
                "\"RESOURCE_TITLE\" TEXT);"); // 6: resourceTitle
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LATEST_PLAY_RECORD_BEAN\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, TrackRecord entity) {
        // The statement is reused across rows. Clearing it first means a parameter skipped below
        // because its value is null binds as SQL NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // Bind positions are the column index plus one, because SQLite parameters are 1-based. For
        // example, userId is column 1 and is bound at parameter 2.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getEnterpriseId());

        String resourceType = entity.getResourceType();
        if (resourceType != null) {
            stmt.bindString(4, resourceType);
        }
        stmt.bindLong(5, entity.getResourceId());
        stmt.bindLong(6, entity.getParentId());

        String resourceTitle = entity.getResourceTitle();
        if (resourceTitle != null) {
            stmt.bindString(7, resourceTitle);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but on a raw Android statement. The
     * two overloads must stay identical in index order and null handling.
     */
    protected final void bindValues(SQLiteStatement stmt, TrackRecord entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getEnterpriseId());

        String resourceType = entity.getResourceType();
        if (resourceType != null) {
            stmt.bindString(4, resourceType);
        }
        stmt.bindLong(5, entity.getResourceId());
        stmt.bindLong(6, entity.getParentId());

        String resourceTitle = entity.getResourceTitle();
        if (resourceTitle != null) {
            stmt.bindString(7, resourceTitle);
        }
    }

    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, which lets a joined query
        // place other columns first. A NULL in the ID column yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public TrackRecord readEntity(Cursor cursor, int offset) {
        // String columns pass through isNull, so an SQL NULL becomes a Java null. The long columns
        // are read directly, because the schema declares them NOT NULL.
        TrackRecord entity = new TrackRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.getLong(offset + 1), // userId
                cursor.getLong(offset + 2), // enterpriseId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // resourceType
                cursor.getLong(offset + 4), // resourceId
                cursor.getLong(offset + 5), // parentId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // resourceTitle
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the current cursor row instead of creating
     * a new object. It uses the same offsets as the constructing overload.
     */
    public void readEntity(Cursor cursor, TrackRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setEnterpriseId(cursor.getLong(offset + 2));
        entity.setResourceType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setResourceId(cursor.getLong(offset + 4));
        entity.setParentId(cursor.getLong(offset + 5));
        entity.setResourceTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /**
     * The SQLite row id is ignored here. The key is whatever id the entity already held, so the id
     * must be set before the insert.
     */
    protected final String updateKeyAfterInsert(TrackRecord entity, long rowId) {
        return entity.getId();
    }

    public String getKey(TrackRecord entity) {
        // A null entity returns a null key instead of throwing. hasKey, by contrast, dereferences
        // its argument.
        if (entity != null) {
            return entity.getId();
        }
        else {
            return null;
        }
    }

    public boolean hasKey(TrackRecord entity) {
        // An entity counts as keyed only when its id string is non-null. An empty string still
        // counts as a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
