/*
 * Maps CacheFiveMinutesHttpBean objects to and from the SQLite table CACHE_FIVE_MINUTES_HTTP_BEAN
 * for greenDAO, keyed by the entity's string key. createTable and dropTable manage the table,
 * bindValues copies an entity into a statement's parameters, and readKey and readEntity copy
 * cursor columns back from a given offset. The column order K, T, V, P must agree across
 * Properties, the CREATE TABLE text, the bind indexes 1 to 4 and the cursor offsets 0 to 3;
 * changing one alone shifts values into the wrong columns.
 */
package com.ximalaya.ting.android.clean.local.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.android.clean.local.bean.CacheFiveMinutesHttpBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 文件描述：有效期为5分钟的Http请求的数据库访问对象类
 *
 */
public class CacheFiveMinutesHttpBeanDao extends AbstractDao<CacheFiveMinutesHttpBean, String> {

    public static final String TABLENAME = "CACHE_FIVE_MINUTES_HTTP_BEAN";

    /**
     * Properties of entity CacheFiveMinutesHttpBean, one per column.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal used for cursor offsets, and true on key marks
         * it as the primary key greenDAO uses as the entity id.
         */
        public final static Property
                key = new Property(0, String.class, "K", true, "K"),
                time = new Property(1, long.class, "T", false, "T"),
                data = new Property(2, byte[].class, "V", false, "V"),
                extra = new Property(3, String.class, "P", false, "P");

    }

    public CacheFiveMinutesHttpBeanDao(DaoConfig config) {
        super(config);
    }

    public CacheFiveMinutesHttpBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // K is TEXT PRIMARY KEY NOT NULL, so an entity with a null key cannot be inserted; T is
        // NOT NULL, which matches time being a primitive long.
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE_FIVE_MINUTES_HTTP_BEAN\" (" + //
                "\"K\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"T\" INTEGER NOT NULL ," + // 1: time
                "\"V\" BLOB," + // 2: data
                "\"P\" TEXT);"); // 3: extra
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE_FIVE_MINUTES_HTTP_BEAN\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, CacheFiveMinutesHttpBean entity) {
        // Bindings are cleared first because null fields are skipped rather than bound, so a
        // reused statement would otherwise keep the previous entity's value.
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
        // Always bound because time is primitive; a bean built with the no-argument constructor
        // stores 0.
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
     * Same binding as the DatabaseStatement overload, for Android's SQLiteStatement; the two must
     * stay identical.
     */
    protected final void bindValues(SQLiteStatement stmt, CacheFiveMinutesHttpBean entity) {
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
        // Reads only column K at the row's offset; with offset 2 the key comes from cursor column
        // 2.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    public CacheFiveMinutesHttpBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from four consecutive columns starting at offset; SQL NULL becomes
        // Java null for key, data and extra, while T is read with getLong directly since it is NOT
        // NULL.
        CacheFiveMinutesHttpBean entity = new CacheFiveMinutesHttpBean( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
                cursor.getLong(offset + 1), // time
                cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // data
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // extra
        );
        return entity;
    }

    public void readEntity(Cursor cursor, CacheFiveMinutesHttpBean entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same column mapping as
        // the constructing overload.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setExtra(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    protected final String updateKeyAfterInsert(CacheFiveMinutesHttpBean entity, long rowId) {
        // The key is the caller's string, not the SQLite row id, so rowId is ignored and the
        // entity keeps its own key.
        return entity.getKey();
    }

    public String getKey(CacheFiveMinutesHttpBean entity) {
        // Returns null for a null entity instead of dereferencing it.
        return entity!=null?entity.getKey():null;
    }

    public boolean hasKey(CacheFiveMinutesHttpBean entity) {
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update calls on these entities.
        return true;
    }
    
}
