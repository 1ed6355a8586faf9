/*
 * Maps DownloadBean objects to rows of the DOWNLOAD_BEAN table through greenDAO, keyed by a text
 * id. It works through the bean's getters and setters. The column order in createTable, the
 * Properties ordinals, the binding indices in bindValues and the cursor offsets in readEntity must
 * all agree. When built with a session, the DAO hands that session to every entity it attaches.
 */
package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.service.download.bean.DownloadBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_BEAN".
 */
public class DownloadBeanDao extends AbstractDao<DownloadBean, String> {

    public static final String TABLENAME = "DOWNLOAD_BEAN";

    /**
     * Properties of entity DownloadBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. Each ordinal equals the column's position in createTable
         * and the cursor, and is one less than its binding index.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property userId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property enterpriseId = new Property(2, long.class, "enterpriseId", false, "ENTERPRISE_ID");
        /**
         * RESOURCE_ID is the only column besides ID declared without NOT NULL, so it may hold
         * NULL.
         */
        public final static Property resourceId = new Property(3, String.class, "resourceId", false, "RESOURCE_ID");
        public final static Property realContentId = new Property(4, long.class, "realContentId", false, "REAL_CONTENT_ID");
        public final static Property contentType = new Property(5, int.class, "contentType", false, "CONTENT_TYPE");
        public final static Property mediaType = new Property(6, int.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property downloadTime = new Property(7, long.class, "downloadTime", false, "DOWNLOAD_TIME");
    }

    public DownloadBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity passes that null on.
     */
    private DaoSession daoSession;

    public DownloadBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adds IF NOT EXISTS when asked, so an existing table is then left as it is instead of
        // raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"ENTERPRISE_ID\" INTEGER NOT NULL ," + // 2: enterpriseId
                "\"RESOURCE_ID\" TEXT ," + // 3: resourceId
                "\"REAL_CONTENT_ID\" INTEGER NOT NULL ," + // 4: realContentId
                "\"CONTENT_TYPE\" INTEGER NOT NULL ," + // 5: contentType
                "\"MEDIA_TYPE\" INTEGER NOT NULL ," + // 6: mediaType
                "\"DOWNLOAD_TIME\" INTEGER NOT NULL );"); // 7: downloadTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadBean entity) {
        // Clearing first makes any slot skipped below, such as a null id or resourceId, NULL
        // rather than a value left from an earlier entity.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // Ordinal n binds at n + 1; for example userId, ordinal 1, binds at 2.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getEnterpriseId());

        // A null resourceId stays unbound and is stored as NULL, which the cursor read below turns
        // back into null.
        String resourceId = entity.getResourceId();
        if (resourceId != null) {
            stmt.bindString(4, resourceId);
        }
        stmt.bindLong(5, entity.getRealContentId());
        stmt.bindLong(6, entity.getContentType());
        stmt.bindLong(7, entity.getMediaType());
        stmt.bindLong(8, entity.getDownloadTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadBean entity) {
        // Mirrors the DatabaseStatement overload on the plain Android statement; both must change
        // together.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getEnterpriseId());

        String resourceId = entity.getResourceId();
        if (resourceId != null) {
            stmt.bindString(4, resourceId);
        }
        stmt.bindLong(5, entity.getRealContentId());
        stmt.bindLong(6, entity.getContentType());
        stmt.bindLong(7, entity.getMediaType());
        stmt.bindLong(8, entity.getDownloadTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, which starts at offset in the cursor
        // row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DownloadBean readEntity(Cursor cursor, int offset) {
        // Creates an empty bean and fills it through the three-argument readEntity, so the mapping
        // is kept in one place.
        DownloadBean entity = new DownloadBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setEnterpriseId(cursor.getLong(offset + 2));
        // Only id and resourceId are checked for NULL; the NOT NULL columns are read directly as
        // primitives.
        entity.setResourceId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRealContentId(cursor.getLong(offset + 4));
        entity.setContentType(cursor.getInt(offset + 5));
        entity.setMediaType(cursor.getInt(offset + 6));
        entity.setDownloadTime(cursor.getLong(offset + 7));
     }

    @Override
    protected final String updateKeyAfterInsert(DownloadBean entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(DownloadBean entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final void attachEntity(DownloadBean entity) {
        // After greenDAO's own bookkeeping, the entity receives the session this DAO was built
        // with.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
