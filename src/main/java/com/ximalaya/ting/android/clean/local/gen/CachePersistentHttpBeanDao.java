/*
 * Maps CachePersistentHttpBean objects to and from the SQLite table CACHE_PERSISTENT_HTTP_BEAN for
 * greenDAO, with the string key as primary key. The static methods create and drop the table;
 * bindValues writes an entity's fields into statement parameters 1 to 4, and readKey and
 * readEntity read them back from cursor columns starting at an offset. Properties, the CREATE
 * TABLE text, bind indexes and cursor offsets all follow the order K, T, V, P and must be changed
 * together.
 */
package com.ximalaya.ting.android.clean.local.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.android.clean.local.bean.CachePersistentHttpBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 文件描述：有效期永久的Http请求数据库连接Dao实体类
 *
 *
 */
public class CachePersistentHttpBeanDao extends AbstractDao<CachePersistentHttpBean, String> {

    public static final String TABLENAME = "CACHE_PERSISTENT_HTTP_BEAN";

    /**
     * Properties of entity CachePersistentHttpBean, one per column.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 give each column's position relative to the cursor offset; only key is
         * flagged as primary key.
         */
        public final static Property
                key = new Property(0, String.class, "K", true, "K"),
                time = new Property(1, long.class, "T", false, "T"),
                data = new Property(2, byte[].class, "V", false, "V"),
                extra = new Property(3, String.class, "P", false, "P");

    }

    public CachePersistentHttpBeanDao(DaoConfig config) {
        super(config);
    }

    public CachePersistentHttpBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A null key cannot be stored because K is NOT NULL; V and P allow NULL, matching the
        // nullable data and extra fields.
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE_PERSISTENT_HTTP_BEAN\" (" + //
                "\"K\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"T\" INTEGER NOT NULL ," + // 1: time
                "\"V\" BLOB," + // 2: data
                "\"P\" TEXT);"); // 3: extra
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE_PERSISTENT_HTTP_BEAN\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, CachePersistentHttpBean entity) {
        // Clearing is needed because null fields leave their parameter unbound, and a reused
        // statement would otherwise carry over old values.
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
        // time has no null case, so it is bound unconditionally.
        stmt.bindLong(2, entity.getTime());

        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(3, data);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(4, extra);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for the SQLiteStatement type; keep the two in step.
     */
    protected final void bindValues(SQLiteStatement stmt, CachePersistentHttpBean entity) {
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
        stmt.bindLong(2, entity.getTime());

        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(3, data);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(4, extra);
        }
    }

    public String readKey(Cursor cursor, int offset) {
        // Key lives at offset + 0; a NULL column yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    public CachePersistentHttpBean readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset + 3 into a fresh entity, turning SQL NULL into null for
        // key, data and extra.
        CachePersistentHttpBean entity = new CachePersistentHttpBean( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
                cursor.getLong(offset + 1), // time
                cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // data
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // extra
        );
        return entity;
    }

    public void readEntity(Cursor cursor, CachePersistentHttpBean entity, int offset) {
        // Refills a caller-supplied entity rather than allocating one, with the same offsets as
        // the constructing overload.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setExtra(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    protected final String updateKeyAfterInsert(CachePersistentHttpBean entity, long rowId) {
        // The primary key is the string K, so the SQLite rowId plays no part and the existing key
        // is returned.
        return entity.getKey();
    }

    public String getKey(CachePersistentHttpBean entity) {
        // A null entity yields a null key.
        return entity!=null?entity.getKey():null;
    }

    public boolean hasKey(CachePersistentHttpBean entity) {
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True allows greenDAO update operations on this entity type.
        return true;
    }
    
}
