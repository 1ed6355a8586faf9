package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.storage.dao.ContentItem;

import org.b.a.a_2;
import org.b.a.d.c;
import org.b.a.i_2;

 /**
 * DAO for table "COMMON_DOWN_LOAD_RECORD".
*/
public class CommonDownLoadRecordDao extends a_2 {

    public static final String TABLENAME = "COMMON_DOWN_LOAD_RECORD";

    /**
     * Properties of entity ContentItem.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable and the cursor offsets in loadEntity
         * and readEntity. The bind index is the ordinal plus one because SQLite parameters start
         * at 1, so Rank (ordinal 20) binds at 21.
         */
        public final static i_2 Id = new i_2(0, String.class, "id", true, "ID");
        public final static i_2 RealContentId = new i_2(1, long.class, "realContentId", false, "REAL_CONTENT_ID");
        public final static i_2 GroupContentId = new i_2(2, long.class, "groupContentId", false, "GROUP_CONTENT_ID");
        public final static i_2 GenerateId = new i_2(3, int.class, "generateId", false, "GENERATE_ID");
        public final static i_2 MediaType = new i_2(4, int.class, "mediaType", false, "MEDIA_TYPE");
        public final static i_2 ContentType = new i_2(5, int.class, "contentType", false, "CONTENT_TYPE");
        public final static i_2 DownloadProgress = new i_2(6, int.class, "downloadProgress", false, "DOWNLOAD_PROGRESS");
        public final static i_2 FilePath = new i_2(7, String.class, "filePath", false, "FILE_PATH");
        public final static i_2 Cover = new i_2(8, String.class, "cover", false, "COVER");
        public final static i_2 Author = new i_2(9, String.class, "author", false, "AUTHOR");
        public final static i_2 Lecturer = new i_2(10, String.class, "lecturer", false, "LECTURER");
        public final static i_2 Intro = new i_2(11, String.class, "intro", false, "INTRO");
        public final static i_2 Duration = new i_2(12, int.class, "duration", false, "DURATION");
        public final static i_2 Title = new i_2(13, String.class, "title", false, "TITLE");
        public final static i_2 Status = new i_2(14, int.class, "status", false, "STATUS");
        public final static i_2 TotalSize = new i_2(15, int.class, "totalSize", false, "TOTAL_SIZE");
        public final static i_2 DownloadUrl = new i_2(16, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static i_2 MaxPlayLoc = new i_2(17, int.class, "maxPlayLoc", false, "MAX_PLAY_LOC");
        public final static i_2 Progress = new i_2(18, double.class, "progress", false, "PROGRESS"); 
        public final static i_2 AntiCheat = new i_2(19, boolean.class, "antiCheat", false, "ANTI_CHEAT");
        public final static i_2 Rank = new i_2(20, int.class, "rank", false, "RANK");
    }


     public CommonDownLoadRecordDao(org.b.a.f.a config) {
         super(config);
     }
    
     public CommonDownLoadRecordDao(org.b.a.f.a config, DaoSession daoSession) {
         super(config, daoSession);
     }

    /** Creates the underlying database table. */
    public static void createTable(org.b.a.d.a db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields map to NOT NULL columns and String fields to nullable TEXT. This
        // matches the null checks in bindValues and the isNull checks when reading.
        db.a("CREATE TABLE " + constraint + "\"COMMON_DOWN_LOAD_RECORD\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"REAL_CONTENT_ID\" INTEGER NOT NULL ," + // 1: realContentId
                "\"GROUP_CONTENT_ID\" INTEGER NOT NULL ," + // 2: groupContentId
                "\"GENERATE_ID\" INTEGER NOT NULL ," + // 3: generateId
                "\"MEDIA_TYPE\" INTEGER NOT NULL ," + // 4: mediaType
                "\"CONTENT_TYPE\" INTEGER NOT NULL ," + // 5: contentType
                "\"DOWNLOAD_PROGRESS\" INTEGER NOT NULL ," + // 6: downloadProgress
                "\"FILE_PATH\" TEXT," + // 7: filePath
                "\"COVER\" TEXT," + // 8: cover
                "\"AUTHOR\" TEXT," + // 9: author
                "\"LECTURER\" TEXT," + // 10: lecturer
                "\"INTRO\" TEXT," + // 11: intro
                "\"DURATION\" INTEGER NOT NULL ," + // 12: duration
                "\"TITLE\" TEXT," + // 13: title
                "\"STATUS\" INTEGER NOT NULL ," + // 14: status
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," + // 15: totalSize
                "\"DOWNLOAD_URL\" TEXT," + // 16: downloadUrl
                "\"MAX_PLAY_LOC\" INTEGER NOT NULL ," + // 17: maxPlayLoc
                "\"PROGRESS\" REAL NOT NULL ," + // 18: progress
                "\"ANTI_CHEAT\" INTEGER NOT NULL ," + // 19: antiCheat
                "\"RANK\" INTEGER NOT NULL );"); // 20: rank
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.b.a.d.a db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is absent is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMON_DOWN_LOAD_RECORD\"";
        db.a(sql);
    }

    /**
     * Binds the same indexes in the same order as the SQLiteStatement overload below. A column
     * added or moved must be changed in both.
     */
    protected final void bindValues(c stmt, ContentItem entity) {
        stmt.d();
 
        String key = entity.getKey();
        if (key != null) {
            stmt.a(1, key);
        }
        stmt.a(2, entity.getStartTime());
        stmt.a(3, entity.getEndTime());
        stmt.a(4, entity.getProgress());
        stmt.a(5, entity.getTotal());
        stmt.a(6, entity.getRetryCount());
        stmt.a(7, entity.getPriority());
 
        String filePath = entity.getLocalPath();
        if (filePath != null) {
            stmt.a(8, filePath);
        }
 
        String cover = entity.getRemoteUrl();
        if (cover != null) {
            stmt.a(9, cover);
        }
 
        String author = entity.getChecksum();
        if (author != null) {
            stmt.a(10, author);
        }
 
        String lecturer = entity.getMimeType();
        if (lecturer != null) {
            stmt.a(11, lecturer);
        }
 
        String intro = entity.getThumbnail();
        if (intro != null) {
            stmt.a(12, intro);
        }
        stmt.a(13, entity.getVersion());
 
        String title = entity.getAuthToken();
        if (title != null) {
            stmt.a(14, title);
        }
        stmt.a(15, entity.getFlags());
        stmt.a(16, entity.getErrorCode());
 
        String downloadUrl = entity.getErrorMessage();
        if (downloadUrl != null) {
            stmt.a(17, downloadUrl);
        }
        stmt.a(18, entity.getPayload());
        stmt.a(19, entity.getSpeed());
        stmt.a(20, entity.isFlagged() ? 1L: 0L);
        stmt.a(21, entity.getIndex());
    }

    /**
     * Clearing first matters because null strings are skipped rather than bound. Without it, a
     * reused statement would carry the previous entity's text into this row; a cleared slot goes
     * in as NULL.
     */
    protected final void bindValues(SQLiteStatement stmt, ContentItem entity) {
        stmt.clearBindings();
 
        // If the key is null, slot 1 stays NULL and the insert fails the NOT NULL constraint on
        // ID. The key must be set before saving, since updateKeyAfterInsert never fills it in.
        String id = entity.getKey();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getStartTime());
        stmt.bindLong(3, entity.getEndTime());
        stmt.bindLong(4, entity.getProgress());
        stmt.bindLong(5, entity.getTotal());
        stmt.bindLong(6, entity.getRetryCount());
        stmt.bindLong(7, entity.getPriority());
 
        String filePath = entity.getLocalPath();
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }
 
        String cover = entity.getRemoteUrl();
        if (cover != null) {
            stmt.bindString(9, cover);
        }
 
        String author = entity.getChecksum();
        if (author != null) {
            stmt.bindString(10, author);
        }
 
        String lecturer = entity.getMimeType();
        if (lecturer != null) {
            stmt.bindString(11, lecturer);
        }
 
        String intro = entity.getThumbnail();
        if (intro != null) {
            stmt.bindString(12, intro);
        }
        stmt.bindLong(13, entity.getVersion());
 
        String title = entity.getAuthToken();
        if (title != null) {
            stmt.bindString(14, title);
        }
        stmt.bindLong(15, entity.getFlags());
        stmt.bindLong(16, entity.getErrorCode());
 
        String downloadUrl = entity.getErrorMessage();
        if (downloadUrl != null) {
            stmt.bindString(17, downloadUrl);
        }
        stmt.bindLong(18, entity.getPayload());
        // PROGRESS is declared REAL, so this value is bound as a double rather than a long.
        stmt.bindDouble(19, entity.getSpeed());
        // Booleans are stored as 1 or 0. Reading uses getShort != 0, so any nonzero stored value
        // comes back as true.
        stmt.bindLong(20, entity.isFlagged() ? 1L: 0L);
        stmt.bindLong(21, entity.getIndex());
    }

    public String readKeyValue(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    
    
    /**
     * The offset is the column where this entity's fields start in the row. With offset 5 the key
     * is read from column 5 and RANK from column 25. NOT NULL primitive columns are read directly;
     * only TEXT columns are checked for NULL.
     */
    public ContentItem loadEntity(Cursor cursor, int offset) {
        ContentItem entity = new ContentItem(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getLong(offset + 1), // realContentId
            cursor.getLong(offset + 2), // groupContentId
            cursor.getInt(offset + 3), // generateId
            cursor.getInt(offset + 4), // mediaType
            cursor.getInt(offset + 5), // contentType
            cursor.getInt(offset + 6), // downloadProgress
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // filePath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // cover
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // author
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lecturer
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // intro
            cursor.getInt(offset + 12), // duration
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // title
            cursor.getInt(offset + 14), // status
            cursor.getInt(offset + 15), // totalSize
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // downloadUrl
            cursor.getInt(offset + 17), // maxPlayLoc
            cursor.getDouble(offset + 18), // progress
            cursor.getShort(offset + 19) != 0, // antiCheat
            cursor.getInt(offset + 20) // rank
        );
        return entity;
    }
     
    /**
     * Reads the same offsets as loadEntity but fills an existing instance, so the two methods must
     * stay in step.
     */
    public void readEntity(Cursor cursor, ContentItem entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setStartTime(cursor.getLong(offset + 1));
        entity.setEndTime(cursor.getLong(offset + 2));
        entity.setProgress(cursor.getInt(offset + 3));
        entity.setTotal(cursor.getInt(offset + 4));
        entity.setRetryCount(cursor.getInt(offset + 5));
        entity.setPriority(cursor.getInt(offset + 6));
        entity.setLocalPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemoteUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setChecksum(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMimeType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setThumbnail(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setVersion(cursor.getInt(offset + 12));
        entity.setAuthToken(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFlags(cursor.getInt(offset + 14));
        entity.setErrorCode(cursor.getInt(offset + 15));
        entity.setErrorMessage(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setState(cursor.getInt(offset + 17));
        entity.setSpeed(cursor.getDouble(offset + 18));
        entity.setFlagged(cursor.getShort(offset + 19) != 0);
        entity.setIndex(cursor.getInt(offset + 20));
     }
    
    /**
     * The TEXT key is supplied by the entity itself, so the SQLite rowId is ignored and the
     * existing key is returned unchanged.
     */
    protected final String updateKeyAfterInsert(ContentItem entity, long rowId) {
        return entity.getKey();
    }
    
    public String entityKey(ContentItem entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /**
     * Unlike entityKey, this dereferences the entity without a null check, so a null entity throws
     * NullPointerException.
     */
    public boolean hasEntityKey(ContentItem entity) {
         return entity.getKey() != null;
     }

    // Base DAO overrides that delegate to the typed methods above.
    @Override
    protected Object a(Object entity, long rowId) {
        // Each override casts to ContentItem, so passing any other entity type throws
        // ClassCastException.
        return updateKeyAfterInsert((ContentItem) entity, rowId);
    }

    @Override
    public void a(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (ContentItem) entity, offset);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (ContentItem) entity);
    }

    @Override
    protected void a(c stmt, Object entity) {
        bindValues(stmt, (ContentItem) entity);
    }

    @Override
    public boolean a(Object entity) {
        return hasEntityKey((ContentItem) entity);
    }

    @Override
    public Object b(Object entity) {
        return entityKey((ContentItem) entity);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKeyValue(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return loadEntity(cursor, offset);
    }

    @Override
    protected final boolean a() {
        return true;
    }
    
}
