package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.storage.dao.MessageRecord;

import org.b.a.a_2;
import org.b.a.d.c;
import org.b.a.i_2;

/**
 * DAO for the LOCAL_STORAGE_RESOURCE table. Each row maps to a MessageRecord keyed by the string
 * ID column.
 */
public class LocalStorageResourceDao extends a_2 {

    public static final String TABLENAME = "LOCAL_STORAGE_RESOURCE";

    /**
     * Properties of entity MessageRecord.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Indexes 0 to 6 follow the column order in createTable and the bind and read order below.
         * Keep all three in step when changing columns.
         */
        public final static i_2 Id = new i_2(0, String.class, "id", true, "ID");
        public final static i_2 RealContentId = new i_2(1, long.class, "realContentId", false, "REAL_CONTENT_ID");
        public final static i_2 MediaType = new i_2(2, int.class, "mediaType", false, "MEDIA_TYPE");
        public final static i_2 ContentType = new i_2(3, int.class, "contentType", false, "CONTENT_TYPE");
        public final static i_2 RawType = new i_2(4, String.class, "rawType", false, "RAW_TYPE");
        public final static i_2 RawJson = new i_2(5, String.class, "rawJson", false, "RAW_JSON");
        public final static i_2 From = new i_2(6, int.class, "from", false, "FROM");
    }

    // Untyped overrides of the base DAO, forwarding to the typed methods below.
    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((MessageRecord) entity, rowId);
    }

    @Override
    public void a(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (MessageRecord) entity, offset);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (MessageRecord) entity);
    }

    @Override
    protected void a(c stmt, Object entity) {
        bindValues(stmt, (MessageRecord) entity);
    }

    @Override
    public boolean a(Object entity) {
        return hasKey((MessageRecord) entity);
    }

    @Override
    public Object b(Object entity) {
        return getKey((MessageRecord) entity);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    public LocalStorageResourceDao(org.b.a.f.a config) {
        super(config);
    }

    public LocalStorageResourceDao(org.b.a.f.a config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.b.a.d.a db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // FROM is an SQL keyword, so the quoting of column names is required here. An unquoted
        // FROM column would not parse, and hand-written queries on this table must quote it too.
        db.a("CREATE TABLE " + constraint + "\"LOCAL_STORAGE_RESOURCE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"REAL_CONTENT_ID\" INTEGER NOT NULL ," + // 1: realContentId
                "\"MEDIA_TYPE\" INTEGER NOT NULL ," + // 2: mediaType
                "\"CONTENT_TYPE\" INTEGER NOT NULL ," + // 3: contentType
                "\"RAW_TYPE\" TEXT," + // 4: rawType
                "\"RAW_JSON\" TEXT," + // 5: rawJson
                "\"FROM\" INTEGER NOT NULL );"); // 6: from
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.b.a.d.a db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_STORAGE_RESOURCE\"";
        db.a(sql);
    }

    protected final void bindValues(c stmt, MessageRecord entity) {
        stmt.d();

        // ID is NOT NULL, so a null id leaves position 1 unbound and the insert violates that
        // constraint.
        String id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }
        stmt.a(2, entity.getRealContentId());
        stmt.a(3, entity.getMediaType());
        stmt.a(4, entity.getContentType());

        String rawType = entity.getRawType();
        if (rawType != null) {
            stmt.a(5, rawType);
        }

        String rawJson = entity.getRawJson();
        if (rawJson != null) {
            stmt.a(6, rawJson);
        }
        stmt.a(7, entity.getFrom());
    }

    protected final void bindValues(SQLiteStatement stmt, MessageRecord entity) {
        // Three strings (ID, RAW_TYPE, RAW_JSON) may be skipped when null. Clearing first keeps
        // them from inheriting the previous entity's values.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getRealContentId());
        stmt.bindLong(3, entity.getMediaType());
        stmt.bindLong(4, entity.getContentType());

        String rawType = entity.getRawType();
        if (rawType != null) {
            stmt.bindString(5, rawType);
        }

        String rawJson = entity.getRawJson();
        if (rawJson != null) {
            stmt.bindString(6, rawJson);
        }
        stmt.bindLong(7, entity.getFrom());
    }

    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * A NULL RAW_TYPE or RAW_JSON comes back as null, not as an empty string. The int and long
     * columns are read without null checks, relying on NOT NULL.
     */
    public MessageRecord readEntity(Cursor cursor, int offset) {
        MessageRecord entity = new MessageRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.getLong(offset + 1), // realContentId
                cursor.getInt(offset + 2), // mediaType
                cursor.getInt(offset + 3), // contentType
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // rawType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // rawJson
                cursor.getInt(offset + 6) // from
        );
        return entity;
    }

    public void readEntity(Cursor cursor, MessageRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRealContentId(cursor.getLong(offset + 1));
        entity.setMediaType(cursor.getInt(offset + 2));
        entity.setContentType(cursor.getInt(offset + 3));
        entity.setRawType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRawJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFrom(cursor.getInt(offset + 6));
    }

    /**
     * The key is the string id, so the SQLite row id is ignored and the entity is left unchanged.
     */
    protected final String updateKeyAfterInsert(MessageRecord entity, long rowId) {
        return entity.getId();
    }

    public String getKey(MessageRecord entity) {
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
    public boolean hasKey(MessageRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean a() {
        return true;
    }
}
