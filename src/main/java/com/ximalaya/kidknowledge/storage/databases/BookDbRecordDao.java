/*
 * Maps ResourceRecord objects to and from the BOOK_DB_RECORD table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema; the two bindValues overloads copy an entity's
 * fields into a statement, and the readEntity methods copy a cursor row back into an entity.
 * Properties, the CREATE TABLE column list, the bind indexes and the cursor offsets all follow one
 * column order, ordinal 0 to 14, so adding or moving a column means changing all four together.
 * The key is the primitive bookId stored in "_id", which SQLite treats as the row id.
 */
package com.ximalaya.kidknowledge.storage.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.kidknowledge.storage.dao.ResourceRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_DB_RECORD".
 */
public class BookDbRecordDao extends AbstractDao<ResourceRecord, Long> {

    public static final String TABLENAME = "BOOK_DB_RECORD";

    /**
     * Properties of entity ResourceRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the column ordinal, Java type, field name, whether it is the primary
         * key, and the SQL column name; only bookId is marked as key, and its column is "_id"
         * rather than a name derived from the field.
         */
        public final static Property bookId = new Property(0, long.class, "bookId", true, "_id");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property subTitle = new Property(2, String.class, "subTitle", false, "SUB_TITLE");
        public final static Property cover = new Property(3, String.class, "cover", false, "COVER");
        public final static Property bigCover = new Property(4, String.class, "bigCover", false, "BIG_COVER");
        public final static Property midCover = new Property(5, String.class, "midCover", false, "MID_COVER");
        public final static Property smallCover = new Property(6, String.class, "smallCover", false, "SMALL_COVER");
        public final static Property author = new Property(7, String.class, "author", false, "AUTHOR");
        public final static Property lecturer = new Property(8, String.class, "lecturer", false, "LECTURER");
        public final static Property duration = new Property(9, int.class, "duration", false, "DURATION");
        public final static Property lastPlayLoc = new Property(10, int.class, "lastPlayLoc", false, "LAST_PLAY_LOC");
        public final static Property progress = new Property(11, double.class, "progress", false, "PROGRESS");
        public final static Property recordTime = new Property(12, long.class, "recordTime", false, "RECORD_TIME");
        public final static Property playUrlAac64 = new Property(13, String.class, "playUrlAac64", false, "PLAY_URL_AAC64");
        public final static Property playUrlAac24 = new Property(14, String.class, "playUrlAac24", false, "PLAY_URL_AAC24");
    }

    public BookDbRecordDao(DaoConfig config) {
        super(config);
    }

    public BookDbRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // String columns are nullable, while every primitive field gets NOT NULL because a Java
        // primitive can never be null; "_id" being INTEGER PRIMARY KEY makes it an alias of the
        // SQLite row id.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_DB_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: bookId
                "\"TITLE\" TEXT ," + // 1: title
                "\"SUB_TITLE\" TEXT ," + // 2: subTitle
                "\"COVER\" TEXT ," + // 3: cover
                "\"BIG_COVER\" TEXT ," + // 4: bigCover
                "\"MID_COVER\" TEXT ," + // 5: midCover
                "\"SMALL_COVER\" TEXT ," + // 6: smallCover
                "\"AUTHOR\" TEXT ," + // 7: author
                "\"LECTURER\" TEXT ," + // 8: lecturer
                "\"DURATION\" INTEGER NOT NULL ," + // 9: duration
                "\"LAST_PLAY_LOC\" INTEGER NOT NULL ," + // 10: lastPlayLoc
                "\"PROGRESS\" REAL NOT NULL ," + // 11: progress
                "\"RECORD_TIME\" INTEGER NOT NULL ," + // 12: recordTime
                "\"PLAY_URL_AAC64\" TEXT ," + // 13: playUrlAac64
                "\"PLAY_URL_AAC24\" TEXT );"); // 14: playUrlAac24
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there throws, so pass ifExists true when
        // the table may be missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_DB_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ResourceRecord entity) {
        // Clearing first matters because a statement can be bound again for the next entity: a
        // null string below is simply not bound, and after clearBindings an unbound parameter is
        // NULL instead of the previous entity's value.
        stmt.clearBindings();
        // Bind indexes are 1-based, one more than the column ordinal: bookId at ordinal 0 is
        // parameter 1, duration at ordinal 9 is parameter 10, and playUrlAac24 at ordinal 14 is
        // parameter 15.
        stmt.bindLong(1, entity.getBookId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String subTitle = entity.getSubTitle();
        if (subTitle != null) {
            stmt.bindString(3, subTitle);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }

        String bigCover = entity.getBigCover();
        if (bigCover != null) {
            stmt.bindString(5, bigCover);
        }

        String midCover = entity.getMidCover();
        if (midCover != null) {
            stmt.bindString(6, midCover);
        }

        String smallCover = entity.getSmallCover();
        if (smallCover != null) {
            stmt.bindString(7, smallCover);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(8, author);
        }

        String lecturer = entity.getLecturer();
        if (lecturer != null) {
            stmt.bindString(9, lecturer);
        }
        stmt.bindLong(10, entity.getDuration());
        stmt.bindLong(11, entity.getLastPlayLoc());
        stmt.bindDouble(12, entity.getProgress());
        stmt.bindLong(13, entity.getRecordTime());

        String playUrlAac64 = entity.getPlayUrlAac64();
        if (playUrlAac64 != null) {
            stmt.bindString(14, playUrlAac64);
        }

        String playUrlAac24 = entity.getPlayUrlAac24();
        if (playUrlAac24 != null) {
            stmt.bindString(15, playUrlAac24);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for Android's SQLiteStatement; both must be
     * changed together or the two statement paths will write different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ResourceRecord entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getBookId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String subTitle = entity.getSubTitle();
        if (subTitle != null) {
            stmt.bindString(3, subTitle);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }

        String bigCover = entity.getBigCover();
        if (bigCover != null) {
            stmt.bindString(5, bigCover);
        }

        String midCover = entity.getMidCover();
        if (midCover != null) {
            stmt.bindString(6, midCover);
        }

        String smallCover = entity.getSmallCover();
        if (smallCover != null) {
            stmt.bindString(7, smallCover);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(8, author);
        }

        String lecturer = entity.getLecturer();
        if (lecturer != null) {
            stmt.bindString(9, lecturer);
        }
        stmt.bindLong(10, entity.getDuration());
        stmt.bindLong(11, entity.getLastPlayLoc());
        stmt.bindDouble(12, entity.getProgress());
        stmt.bindLong(13, entity.getRecordTime());

        String playUrlAac64 = entity.getPlayUrlAac64();
        if (playUrlAac64 != null) {
            stmt.bindString(14, playUrlAac64);
        }

        String playUrlAac24 = entity.getPlayUrlAac24();
        if (playUrlAac24 != null) {
            stmt.bindString(15, playUrlAac24);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed because "_id" is declared NOT NULL; offset is the position of
        // this entity's first column in the cursor.
        return cursor.getLong(offset + 0);
    }

    @Override
    public ResourceRecord readEntity(Cursor cursor, int offset) {
        ResourceRecord entity = new ResourceRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ResourceRecord entity, int offset) {
        // Columns are read at offset plus ordinal, so with offset 0 title comes from column 1 and
        // lastPlayLoc from column 10, and with offset 5 they move to 6 and 15. Strings test isNull
        // so a NULL column becomes null, while the NOT NULL primitive columns are read directly.
        entity.setBookId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBigCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMidCover(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSmallCover(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAuthor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLecturer(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDuration(cursor.getInt(offset + 9));
        entity.setLastPlayLoc(cursor.getInt(offset + 10));
        entity.setProgress(cursor.getDouble(offset + 11));
        entity.setRecordTime(cursor.getLong(offset + 12));
        entity.setPlayUrlAac64(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPlayUrlAac24(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }

    @Override
    protected final Long updateKeyAfterInsert(ResourceRecord entity, long rowId) {
        // Because "_id" aliases the row id, the row id returned after an insert is the key itself;
        // it is written back into bookId so the entity matches its row, e.g. inserting bookId 42
        // yields row id 42.
        entity.setBookId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ResourceRecord entity) {
        if(entity != null) {
            return entity.getBookId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ResourceRecord entity) {
        // A primitive long key cannot be null, so instead of answering this throws
        // UnsupportedOperationException; any caller that asks whether a ResourceRecord has a key
        // fails.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
