package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.service.record2.TrackRecord;

import org.b.a.a_2;
import org.b.a.i_2;

/**
 * DAO for the LATEST_PLAY_RECORD_BEAN table. Each row maps to a TrackRecord keyed by the string ID
 * column.
 */
public class LatestPlayRecordBeanDao extends a_2 {

    /**
     * The same table name is repeated as a literal in createTable and dropTable, so a rename must
     * change all three.
     */
    public static final String TABLENAME = "LATEST_PLAY_RECORD_BEAN";

    /**
     * Properties of entity TrackRecord.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Indexes 0 to 6 follow the column order in createTable and the order used by bindValues
         * and readEntity. Adding or moving a column means updating all of them together.
         */
        public final static i_2 Id = new i_2(0, String.class, "id", true, "ID");
        public final static i_2 UserId = new i_2(1, long.class, "userId", false, "USER_ID");
        public final static i_2 EnterpriseId = new i_2(2, long.class, "enterpriseId", false, "ENTERPRISE_ID");
        public final static i_2 ResourceType = new i_2(3, String.class, "resourceType", false, "RESOURCE_TYPE");
        public final static i_2 ResourceId = new i_2(4, long.class, "resourceId", false, "RESOURCE_ID");
        public final static i_2 ParentId = new i_2(5, long.class, "parentId", false, "PARENT_ID");
        public final static i_2 ResourceTitle = new i_2(6, String.class, "resourceTitle", false, "RESOURCE_TITLE");
    }

    // Untyped overrides of the base DAO, forwarding to the typed methods below.
    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((TrackRecord) entity, rowId);
    }

    @Override
    public void a(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (TrackRecord) entity, offset);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (TrackRecord) entity);
    }

    @Override
    protected void a(org.b.a.d.c stmt, Object entity) {
        bindValues(stmt, (TrackRecord) entity);
    }

    @Override
    public boolean a(Object entity) {
        return hasKey((TrackRecord) entity);
    }

    @Override
    public Object b(Object entity) {
        return getKey((TrackRecord) entity);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    public LatestPlayRecordBeanDao(org.b.a.f.a config) {
        super(config);
    }

    public LatestPlayRecordBeanDao(org.b.a.f.a config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.b.a.d.a db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.a("CREATE TABLE " + constraint + "\"LATEST_PLAY_RECORD_BEAN\" (" + //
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
    public static void dropTable(org.b.a.d.a db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LATEST_PLAY_RECORD_BEAN\"";
        db.a(sql);
    }

    /**
     * Bind positions are 1-based and cursor offsets are 0-based. For example, column index 3
     * (resourceType) binds at position 4 and is read at offset + 3. Null strings are skipped
     * rather than bound.
     */
    protected final void bindValues(org.b.a.d.c stmt, TrackRecord entity) {
        stmt.d();

        String id = entity.getId();
        // ID is declared NOT NULL, so an entity with a null id leaves position 1 unbound and
        // cannot be inserted.
        if (id != null) {
            stmt.a(1, id);
        }
        stmt.a(2, entity.getUserId());
        stmt.a(3, entity.getEnterpriseId());

        String resourceType = entity.getResourceType();
        if (resourceType != null) {
            stmt.a(4, resourceType);
        }
        stmt.a(5, entity.getResourceId());
        stmt.a(6, entity.getParentId());

        String resourceTitle = entity.getResourceTitle();
        if (resourceTitle != null) {
            stmt.a(7, resourceTitle);
        }
    }

    protected final void bindValues(SQLiteStatement stmt, TrackRecord entity) {
        // This clears the previous entity's values. Without it, a skipped null string on a reused
        // statement would keep a stale value instead of being sent as NULL.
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
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * Long columns are read without an isNull check. This relies on them being NOT NULL, because a
     * NULL would read back as 0.
     */
    public TrackRecord readEntity(Cursor cursor, int offset) {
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
     * The key is the string id, so the SQLite row id is ignored and the entity is left unchanged.
     */
    protected final String updateKeyAfterInsert(TrackRecord entity, long rowId) {
        return entity.getId();
    }

    public String getKey(TrackRecord entity) {
        if (entity != null) {
            return entity.getId();
        }
        else {
            return null;
        }
    }

    /**
     * A null entity throws NullPointerException here, whereas getKey returns null for it.
     */
    public boolean hasKey(TrackRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean a() {
        return true;
    }
}
