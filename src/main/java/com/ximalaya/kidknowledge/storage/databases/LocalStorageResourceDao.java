/*
 * Maps MessageRecord objects to rows of the LOCAL_STORAGE_RESOURCE table through greenDAO. The
 * entity's senderName string serves as the primary key in the ID column. bindValues and the setter
 * form of readEntity state the field-to-column mapping. senderName goes to ID, sentAt to
 * REAL_CONTENT_ID, kind to MEDIA_TYPE, status to CONTENT_TYPE, title to RAW_TYPE, url to RAW_JSON,
 * and unreadCount to FROM. Reads and writes must keep this pairing in the same column order,
 * indexes 0 to 6.
 */
package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.storage.dao.MessageRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LocalStorageResourceDao extends AbstractDao<MessageRecord, String> {

    public static final String TABLENAME = "LOCAL_STORAGE_RESOURCE";

    /**
     * Properties of entity MessageRecord.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's cursor offset, and true marks ID as the primary key. The
         * names in Properties follow the column names, not the MessageRecord accessors that
         * bindValues uses.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property realContentId = new Property(1, long.class, "realContentId", false, "REAL_CONTENT_ID");
        public final static Property mediaType = new Property(2, int.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property contentType = new Property(3, int.class, "contentType", false, "CONTENT_TYPE");
        public final static Property rawType = new Property(4, String.class, "rawType", false, "RAW_TYPE");
        public final static Property rawJson = new Property(5, String.class, "rawJson", false, "RAW_JSON");
        public final static Property from = new Property(6, int.class, "from", false, "FROM");
    }

    public LocalStorageResourceDao(DaoConfig config) {
        super(config);
    }

    public LocalStorageResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the created statement is "CREATE TABLE IF NOT EXISTS ...", so the
        // call does nothing on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column name is quoted, which lets the SQL keyword FROM serve as a column name.
        // RAW_TYPE and RAW_JSON are the only nullable columns besides the checked key.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_STORAGE_RESOURCE\" (" + //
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
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_STORAGE_RESOURCE\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, MessageRecord entity) {
        // Clearing the bindings first leaves any skipped string parameter as SQL NULL. A null
        // senderName therefore leaves the key NULL, which the NOT NULL primary key rejects.
        stmt.clearBindings();

        String id = entity.getSenderName();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // The integer values are bound at their column index plus one. For example, sentAt (column
        // 1) goes to parameter 2, and unreadCount (column 6) goes to parameter 7.
        stmt.bindLong(2, entity.getSentAt());
        stmt.bindLong(3, entity.getKind());
        stmt.bindLong(4, entity.getStatus());

        String rawType = entity.getTitle();
        if (rawType != null) {
            stmt.bindString(5, rawType);
        }

        String rawJson = entity.getUrl();
        if (rawJson != null) {
            stmt.bindString(6, rawJson);
        }
        stmt.bindLong(7, entity.getUnreadCount());
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but on a raw Android statement. The
     * mapping must match in both overloads.
     */
    protected final void bindValues(SQLiteStatement stmt, MessageRecord entity) {
        stmt.clearBindings();

        String id = entity.getSenderName();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getSentAt());
        stmt.bindLong(3, entity.getKind());
        stmt.bindLong(4, entity.getStatus());

        String rawType = entity.getTitle();
        if (rawType != null) {
            stmt.bindString(5, rawType);
        }

        String rawJson = entity.getUrl();
        if (rawJson != null) {
            stmt.bindString(6, rawJson);
        }
        stmt.bindLong(7, entity.getUnreadCount());
    }

    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row. A NULL ID gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public MessageRecord readEntity(Cursor cursor, int offset) {
        // Column values are passed to the MessageRecord constructor strictly by column position,
        // from ID at offset 0 to FROM at offset 6.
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
        // Refills an existing entity through the same field-to-column pairing that bindValues
        // writes.
        entity.setSenderName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSentAt(cursor.getLong(offset + 1));
        entity.setKind(cursor.getInt(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUnreadCount(cursor.getInt(offset + 6));
    }

    protected final String updateKeyAfterInsert(MessageRecord entity, long rowId) {
        // The SQLite row id is ignored. The key stays the senderName the entity already held when
        // it was inserted.
        return entity.getSenderName();
    }

    public String getKey(MessageRecord entity) {
        // A null entity returns a null key instead of throwing.
        if (entity != null) {
            return entity.getSenderName();
        }
        else {
            return null;
        }
    }

    public boolean hasKey(MessageRecord entity) {
        // Any non-null senderName counts as a key. The entity itself must not be null.
        return entity.getSenderName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
