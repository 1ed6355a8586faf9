/*
 * Maps Cache entries, each a user id, an enterprise id and two text columns, to the CACHE table.
 * The key is a nullable Long in "_id", so a Cache saved with no id gets one from SQLite, which
 * updateKeyAfterInsert copies back into the entity. A unique index over user, enterprise and
 * request text keeps at most one row per combination; Properties, the column list, the bind
 * indexes and the cursor offsets share one order, ordinal 0 to 4.
 */
package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.network.cache.Cache;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CACHE".
 */
public class CacheDao extends AbstractDao<Cache, Long> {

    public static final String TABLENAME = "CACHE";

    /**
     * Properties of entity Cache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property userId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property enterpriseId = new Property(2, Long.class, "enterpriseId", false, "ENTERPRISE_ID");
        public final static Property reqJsonStr = new Property(3, String.class, "reqJsonStr", false, "REQ_JSON_STR");
        public final static Property resJsonStr = new Property(4, String.class, "resJsonStr", false, "RES_JSON_STR");
    }

    public CacheDao(DaoConfig config) {
        super(config);
    }

    public CacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index statement, so with ifNotExists true both the
        // table and the unique index are created only when missing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" has no NOT NULL, so binding no id lets SQLite assign the next row id. The unique
        // index makes a second plain insert for user 7, enterprise 3 and the same request text
        // fail with a constraint error; SQLite treats NULLs in a unique index as distinct, so rows
        // with a null in any of the three never collide.
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER ," + // 1: userId
                "\"ENTERPRISE_ID\" INTEGER ," + // 2: enterpriseId
                "\"REQ_JSON_STR\" TEXT ," + // 3: reqJsonStr
                "\"RES_JSON_STR\" TEXT );"); // 4: resJsonStr
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CACHE_USER_ID_ENTERPRISE_ID_REQ_JSON_STR ON \"CACHE\"" +
                " (\"USER_ID\" ASC,\"ENTERPRISE_ID\" ASC,\"REQ_JSON_STR\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes its unique index, so no separate DROP INDEX is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Cache entity) {
        // Every field is boxed or a String, so each is bound only when non-null; clearBindings
        // makes a skipped one NULL, which for id means SQLite picks the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        Long enterpriseId = entity.getEnterpriseId();
        if (enterpriseId != null) {
            stmt.bindLong(3, enterpriseId);
        }

        String reqJsonStr = entity.getReqJsonStr();
        if (reqJsonStr != null) {
            stmt.bindString(4, reqJsonStr);
        }

        String resJsonStr = entity.getResJsonStr();
        if (resJsonStr != null) {
            stmt.bindString(5, resJsonStr);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Cache entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        Long enterpriseId = entity.getEnterpriseId();
        if (enterpriseId != null) {
            stmt.bindLong(3, enterpriseId);
        }

        String reqJsonStr = entity.getReqJsonStr();
        if (reqJsonStr != null) {
            stmt.bindString(4, reqJsonStr);
        }

        String resJsonStr = entity.getResJsonStr();
        if (resJsonStr != null) {
            stmt.bindString(5, resJsonStr);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL "_id" gives a null key rather than a number, matching the nullable id field.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Cache readEntity(Cursor cursor, int offset) {
        Cache entity = new Cache();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Cache entity, int offset) {
        // Each column is checked with isNull so a NULL becomes a null field instead of a number or
        // string.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEnterpriseId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setReqJsonStr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setResJsonStr(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(Cache entity, long rowId) {
        // Writes the SQLite-assigned row id into id, e.g. a first insert into an empty table with
        // id null gives row id 1, and the entity then holds 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Cache entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Cache entity) {
        // An entry has a key only once id is set, either by the caller or by the write-back after
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
