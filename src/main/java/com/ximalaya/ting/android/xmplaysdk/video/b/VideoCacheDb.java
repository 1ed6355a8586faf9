/*
 * Stores the video cache index in a SQLite database with one table of whole-video rows and one of
 * byte-range part rows, linked by the part's video id column. Callers must call open() before any
 * query or write, because every data method uses the database field that only open() sets, and
 * close() clears that field again. Writes stamp create and last-use times from the system clock.
 * Inserts copy the new row id back into the object passed in. The oldest-by-last-use query lets a
 * caller pick the least recently used video.
 */
package com.ximalaya.ting.android.xmplaysdk.video.b;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ximalaya.ting.android.xmplaysdk.video.VideoCacheManager;

import java.util.List;

public class VideoCacheDb extends SQLiteOpenHelper {

    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "VideoCache.db";

    private SQLiteDatabase database;

    /**
     * Takes its context from the VideoCacheManager singleton's config, so that manager and its
     * config must exist before this helper is built.
     */
    public VideoCacheDb() {
        super(VideoCacheManager.getInstance().getConfig().context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(VideoRecord.CREATE_TABLE_SQL);
        db.execSQL(VideoPart.CREATE_TABLE_SQL);
    }

    /**
     * Drops both tables and recreates them empty, so a version change throws away every cached row
     * instead of migrating it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE " + VideoRecord.TABLE_NAME);
        db.execSQL("DROP TABLE " + VideoPart.TABLE_NAME);

        db.execSQL(VideoRecord.CREATE_TABLE_SQL);
        db.execSQL(VideoPart.CREATE_TABLE_SQL);
    }

    /**
     * Opens the writable handle once and reuses it; repeated calls do nothing until close() sets
     * the field back to null.
     */
    public void open() {
        if (database == null) {
            database = getWritableDatabase();
        }
    }

    @Override
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Both timestamps get the same instant before the values are built. The row id that insert
     * returns is then written into the record, so later updates and part inserts can refer to it;
     * SQLiteDatabase.insert returns -1 on failure, and that value is stored as the id.
     */
    public void insertVideo(VideoRecord record) {
        long cur = System.currentTimeMillis();
        record.setCreateTime(cur);
        record.setLastUseTime(cur);
        ContentValues values = VideoRecord.toContentValues(record);
        long rowId = database.insert(VideoRecord.TABLE_NAME, null, values);
        record.setId(rowId);
    }


    public void insertPart(VideoPart part) {
        long cur = System.currentTimeMillis();
        part.setCreateTime(cur);
        part.setLastUseTime(cur);
        ContentValues values = VideoPart.toContentValues(part);
        long rowId = database.insert(VideoPart.TABLE_NAME, null, values);
        part.setId(rowId);
    }

    public List<VideoRecord> queryVideos() {
        Cursor cursor = database.query(VideoRecord.TABLE_NAME, null, null, null, null, null, null);
        return VideoRecord.listFromCursor(cursor);
    }

    /**
     * Deletes every row from both tables but keeps their schema.
     */
    public void clearAll() {
        database.delete(VideoRecord.TABLE_NAME, null, null);
        database.delete(VideoPart.TABLE_NAME, null, null);
    }

    public void deletePartsByVideo(long videoId) {
        database.delete(VideoPart.TABLE_NAME, VideoPart.COLUMN_VIDEO_ID + "=?", new String[]{String.valueOf(videoId)});
    }


    /**
     * Sorts ascending by last-use time, so the single row returned is the least recently used
     * video.
     */
    private static final String QUERY_OLDEST_SQL = "SELECT * FROM " + VideoRecord.TABLE_NAME + " ORDER BY " + VideoRecord.COLUMN_LAST_USE_TIME + " LIMIT 1";

    public VideoRecord queryOldest() {
        Cursor cursor = database.rawQuery(QUERY_OLDEST_SQL, null);
        // On a hit, fromCursor moves to the first row again and closes the cursor itself; the
        // close below only runs when no row was found.
        if (cursor != null && cursor.moveToFirst()) {
            return VideoRecord.fromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    public VideoRecord queryVideoByUrl(String url) {
        // If several rows share the URL, only the first one returned is mapped; no match gives
        // null.
        Cursor cursor = database.query(VideoRecord.TABLE_NAME, null, VideoRecord.COLUMN_URL + "=?", new String[]{url}, null, null, null);
        return VideoRecord.fromCursor(cursor);
    }

    public List<VideoPart> queryPartsByVideo(long videoId) {
        Cursor cursor = database.query(VideoPart.TABLE_NAME, null, VideoPart.COLUMN_VIDEO_ID + "=?", new String[]{String.valueOf(videoId)}, null, null, null);
        return VideoPart.listFromCursor(cursor);
    }

    /**
     * Removes the video row and then every part pointing at it, so no part is left with a video id
     * that has no record.
     */
    public void deleteVideo(long videoId) {
        database.delete(VideoRecord.TABLE_NAME, VideoRecord.COLUMN_ID + "=?", new String[]{String.valueOf(videoId)});
        database.delete(VideoPart.TABLE_NAME, VideoPart.COLUMN_VIDEO_ID + "=?", new String[]{String.valueOf(videoId)});
    }


    public void deletePart(long id) {
        database.delete(VideoPart.TABLE_NAME, VideoPart.COLUMN_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Refreshing the last-use time here is what moves a video later in the queryOldest order. The
     * WHERE clause matches the record's current id, so a record that still has the default id 0
     * matches no autoincrement row and nothing changes.
     */
    public void updateVideo(VideoRecord record) {
        record.setLastUseTime(System.currentTimeMillis());
        ContentValues values = VideoRecord.toContentValues(record);
        values.put(VideoRecord.COLUMN_ID, record.getId());
        database.update(VideoRecord.TABLE_NAME, values, VideoRecord.COLUMN_ID + "=?", new String[]{String.valueOf(record.getId())});
    }

    /**
     * Same pattern as updateVideo: the last-use time is bumped, and the row is matched by the
     * part's own id.
     */
    public void updatePart(VideoPart part) {
        part.setLastUseTime(System.currentTimeMillis());
        ContentValues values = VideoPart.toContentValues(part);
        values.put(VideoPart.COLUMN_ID, part.getId());
        database.update(VideoPart.TABLE_NAME, values, VideoPart.COLUMN_ID + "=?", new String[]{String.valueOf(part.getId())});
    }
}
