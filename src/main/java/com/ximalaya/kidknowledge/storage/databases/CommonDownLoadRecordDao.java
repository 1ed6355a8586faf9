/*
 * Maps ContentItem objects to rows of the COMMON_DOWN_LOAD_RECORD SQLite table for greenDAO, keyed
 * by a text ID column. The static createTable and dropTable manage the schema. The inherited
 * AbstractDao machinery calls bindValues to fill insert and update statements, and readKey or
 * readEntity to turn cursor rows back into objects. All of these share one fixed column order:
 * Property ordinal n is cursor column offset + n and statement parameter n + 1. Adding or moving a
 * column therefore means changing the Properties list, the CREATE TABLE text, both bindValues
 * methods and both readEntity methods together.
 */
package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.storage.dao.ContentItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

 /**
 * DAO for table "COMMON_DOWN_LOAD_RECORD".
*/
public class CommonDownLoadRecordDao extends AbstractDao<ContentItem, String> {

    /**
     * Same string as the quoted table name written out in createTable and dropTable, so a rename
     * has to touch all three places.
     */
    public static final String TABLENAME = "COMMON_DOWN_LOAD_RECORD";

    /**
     * Properties of entity ContentItem.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds the ordinal, Java type, entity field name, primary-key flag and
         * column name; the ordinal is the column's position in the CREATE TABLE and in the cursor,
         * and only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property RealContentId = new Property(1, long.class, "realContentId", false, "REAL_CONTENT_ID");
        public final static Property GroupContentId = new Property(2, long.class, "groupContentId", false, "GROUP_CONTENT_ID");
        public final static Property GenerateId = new Property(3, int.class, "generateId", false, "GENERATE_ID");
        public final static Property MediaType = new Property(4, int.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property ContentType = new Property(5, int.class, "contentType", false, "CONTENT_TYPE");
        public final static Property DownloadProgress = new Property(6, int.class, "downloadProgress", false, "DOWNLOAD_PROGRESS");
        public final static Property FilePath = new Property(7, String.class, "filePath", false, "FILE_PATH");
        public final static Property Cover = new Property(8, String.class, "cover", false, "COVER");
        public final static Property Author = new Property(9, String.class, "author", false, "AUTHOR");
        public final static Property Lecturer = new Property(10, String.class, "lecturer", false, "LECTURER");
        public final static Property Intro = new Property(11, String.class, "intro", false, "INTRO");
        public final static Property Duration = new Property(12, int.class, "duration", false, "DURATION");
        public final static Property Title = new Property(13, String.class, "title", false, "TITLE");
        public final static Property Status = new Property(14, int.class, "status", false, "STATUS");
        public final static Property TotalSize = new Property(15, int.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property DownloadUrl = new Property(16, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property MaxPlayLoc = new Property(17, int.class, "maxPlayLoc", false, "MAX_PLAY_LOC");
        public final static Property Progress = new Property(18, double.class, "progress", false, "PROGRESS"); 
        /**
         * AntiCheat is a boolean field, but its column is INTEGER, so it is converted on every
         * write and read.
         */
        public final static Property AntiCheat = new Property(19, boolean.class, "antiCheat", false, "ANTI_CHEAT");
        public final static Property Rank = new Property(20, int.class, "rank", false, "RANK");
        public final static Property Label = new Property(21, String.class, "label", false, "LABEL");
        public final static Property Token = new Property(22, String.class, "token", false, "TOKEN");
    }


     /**
      * Both constructors only forward to AbstractDao; the second one also passes the owning
      * DaoSession.
      */
     public CommonDownLoadRecordDao(DaoConfig config) {
         super(config);
     }
    
     public CommonDownLoadRecordDao(DaoConfig config, DaoSession daoSession) {
         super(config, daoSession);
     }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS
        // "COMMON_DOWN_LOAD_RECORD" (...), so running it against a database that already has the
        // table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Text columns are nullable while every numeric column is NOT NULL, which matches
        // bindValues skipping the bind only for null String fields.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMON_DOWN_LOAD_RECORD\" (" +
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
                "\"RANK\" INTEGER NOT NULL ," + // 20: rank
                "\"LABEL\" TEXT," + // 21: label
                "\"TOKEN\" TEXT);"); // 22: token
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail; with true
        // the statement does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMON_DOWN_LOAD_RECORD\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity; statement parameters are 1-based, so
     * the column with ordinal n goes to parameter n + 1.
     */
    protected final void bindValues(DatabaseStatement stmt, ContentItem entity) {
        // The statement is reused across entities; clearing first means every String field skipped
        // below is bound as NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        // The key comes from getKey(); when it is null, parameter 1 stays unbound, SQLite treats
        // it as NULL, and the NOT NULL ID column rejects the row.
        String id = entity.getKey();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getRealContentId());
        stmt.bindLong(3, entity.getGroupContentId());
        // Parameter 4 is the GENERATE_ID column but takes entity.getProgress(); the in-place
        // readEntity reads that column back through setProgress, so writes and in-place reads stay
        // paired.
        stmt.bindLong(4, entity.getProgress());
        stmt.bindLong(5, entity.getMediaType());
        stmt.bindLong(6, entity.getContentType());
        // Parameter 7 is DOWNLOAD_PROGRESS and holds getPriority(); the in-place readEntity
        // restores it with setPriority, and getLocalPath() below fills FILE_PATH.
        stmt.bindLong(7, entity.getPriority());
 
        String filePath = entity.getLocalPath();
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(9, cover);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(10, author);
        }
 
        String lecturer = entity.getLecturer();
        if (lecturer != null) {
            stmt.bindString(11, lecturer);
        }
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(12, intro);
        }
        stmt.bindLong(13, entity.getDuration());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(14, title);
        }
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getTotalSize());
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(17, downloadUrl);
        }
        stmt.bindLong(18, entity.getMaxPlayLoc());
        // The REAL PROGRESS column takes getSpeed() and RANK takes getIndex(); the in-place
        // readEntity uses setSpeed and setIndex for those same columns.
        stmt.bindDouble(19, entity.getSpeed());
        // true is stored as 1 and false as 0.
        stmt.bindLong(20, entity.isAntiCheat() ? 1L: 0L);
        stmt.bindLong(21, entity.getIndex());

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(22, label);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(23, token);
        }
    }

    /**
     * Same bindings as the DatabaseStatement version, written for Android's SQLiteStatement; any
     * change to the column mapping has to be made in both methods.
     */
    protected final void bindValues(SQLiteStatement stmt, ContentItem entity) {
        stmt.clearBindings();
 
        String id = entity.getKey();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getRealContentId());
        stmt.bindLong(3, entity.getGroupContentId());
        stmt.bindLong(4, entity.getProgress());
        stmt.bindLong(5, entity.getMediaType());
        stmt.bindLong(6, entity.getContentType());
        stmt.bindLong(7, entity.getPriority());
 
        String filePath = entity.getLocalPath();
        if (filePath != null) {
            stmt.bindString(8, filePath);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(9, cover);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(10, author);
        }
 
        String lecturer = entity.getLecturer();
        if (lecturer != null) {
            stmt.bindString(11, lecturer);
        }
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(12, intro);
        }
        stmt.bindLong(13, entity.getDuration());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(14, title);
        }
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getTotalSize());
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(17, downloadUrl);
        }
        stmt.bindLong(18, entity.getMaxPlayLoc());
        stmt.bindDouble(19, entity.getSpeed());
        stmt.bindLong(20, entity.isAntiCheat() ? 1L: 0L);
        stmt.bindLong(21, entity.getIndex());

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(22, label);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(23, token);
        }
    }

    /**
     * Reads only the key column at the given offset; a NULL ID gives a null key.
     */
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    
    
    /**
     * Builds a new ContentItem from the row starting at offset, passing all 23 columns in ordinal
     * order to the constructor; nullable text columns are checked with isNull so they become null,
     * while numeric columns are read directly because the schema makes them NOT NULL.
     */
    public ContentItem readEntity(Cursor cursor, int offset) {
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
            cursor.getInt(offset + 20), // rank
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // label
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // token
        );
        return entity;
    }
     
    /**
     * Refreshes an existing entity in place from the row using the setters that pair with
     * bindValues; for example column offset + 3 (GENERATE_ID) goes to setProgress and offset + 6
     * (DOWNLOAD_PROGRESS) to setPriority.
     */
    public void readEntity(Cursor cursor, ContentItem entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRealContentId(cursor.getLong(offset + 1));
        entity.setGroupContentId(cursor.getLong(offset + 2));
        entity.setProgress(cursor.getInt(offset + 3));
        entity.setMediaType(cursor.getInt(offset + 4));
        entity.setContentType(cursor.getInt(offset + 5));
        entity.setPriority(cursor.getInt(offset + 6));
        entity.setLocalPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCover(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAuthor(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLecturer(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIntro(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDuration(cursor.getInt(offset + 12));
        entity.setTitle(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStatus(cursor.getInt(offset + 14));
        entity.setTotalSize(cursor.getInt(offset + 15));
        entity.setDownloadUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMaxPlayLoc(cursor.getInt(offset + 17));
        entity.setSpeed(cursor.getDouble(offset + 18));
        // Any non-zero stored value, not only 1, reads back as true.
        entity.setAntiCheat(cursor.getShort(offset + 19) != 0);
        entity.setIndex(cursor.getInt(offset + 20));
        entity.setLabel(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setToken(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
     }
    
    /**
     * The key is the text ID the entity already carries, not SQLite's rowid, so the rowId reported
     * by the insert is ignored and the existing key is returned unchanged.
     */
    protected final String updateKeyAfterInsert(ContentItem entity, long rowId) {
        return entity.getKey();
    }
    
    /**
     * Accepts a null entity and returns null for it instead of throwing.
     */
    public String getKey(ContentItem entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences the entity directly, so it expects a non-null entity; an
     * entity counts as keyed only when its ID string is non-null.
     */
    public boolean hasKey(ContentItem entity) {
         return entity.getKey() != null;
     }

    /**
     * Returning true tells AbstractDao that ContentItem objects can be modified after they are
     * created.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
