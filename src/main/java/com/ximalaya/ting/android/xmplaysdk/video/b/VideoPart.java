/*
 * Maps one cached byte range of a video to and from rows of the video_part table, keeping the
 * schema, column names, cursor reader and ContentValues writer together. Each part points at its
 * video row through videoId and covers the half-open range from start up to end. VideoCacheDb uses
 * listFromCursor and toContentValues to move parts between the database and these objects.
 */
package com.ximalaya.ting.android.xmplaysdk.video.b;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class VideoPart {

    public static final String TABLE_NAME = "video_part";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_VIDEO_ID = "video_id";
    public static final String COLUMN_START = "start";
    public static final String COLUMN_END = "end";
    public static final String COLUMN_CACHE_NAME = "cache_name";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_LAST_USE_TIME = "last_use_time";

    /**
     * The id column is autoincrement, so SQLite never reuses row ids in this table. The if not
     * exists clause keeps onCreate and onUpgrade from failing when the table is already there.
     */
    public static final String CREATE_TABLE_SQL = "create table if not exists " +
            TABLE_NAME + " (" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_VIDEO_ID + " integer, " +
            COLUMN_START + " integer, " +
            COLUMN_END + " integer, " +
            COLUMN_CACHE_NAME + " text, " +
            COLUMN_CREATE_TIME + " integer, " +
            COLUMN_LAST_USE_TIME + " integer" + ");";

    /**
     * Row id from the database; it stays 0 until the part is inserted or read back from a cursor.
     */
    private long id;

    /**
     * 对应videoRecord的ID
     */
    private long videoId;

    /**
     * 起始位置
     */
    private long start;

    /**
     * 结束位置
     */
    private long end;

    /**
     * 缓存文件名字，和url无关，去ID
     */
    private String cacheName;

    private long createTime;
    private long lastUseTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * Decimal string of the row id; toContentValues writes this into the cache name column, not
     * the cacheName field.
     */
    public String getIdString() {
        return String.valueOf(id);
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastUseTime() {
        return lastUseTime;
    }

    public void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }


    /**
     * Returns null only for a null cursor; an empty result gives an empty list. Reading starts
     * from the cursor's current position, so a fresh cursor yields every row. The cursor is closed
     * after the last row.
     */
    public static List<VideoPart> listFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        List<VideoPart> parts = new ArrayList<>();

        while (cursor.moveToNext()) {
            VideoPart part = new VideoPart();
            part.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            part.setVideoId(cursor.getLong(cursor.getColumnIndex(COLUMN_VIDEO_ID)));
            part.setStart(cursor.getLong(cursor.getColumnIndex(COLUMN_START)));
            part.setEnd(cursor.getLong(cursor.getColumnIndex(COLUMN_END)));
            part.setCacheName(cursor.getString(cursor.getColumnIndex(COLUMN_CACHE_NAME)));
            part.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
            part.setLastUseTime(cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_USE_TIME)));

            parts.add(part);
        }

        cursor.close();
        return parts;
    }

    /**
     * The id column is left out so insert lets SQLite assign one; updatePart adds it back itself.
     * The cache name value comes from getIdString, not from the cacheName field.
     */
    public static ContentValues toContentValues(VideoPart part) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_VIDEO_ID, part.getVideoId());
        values.put(COLUMN_START, part.getStart());
        values.put(COLUMN_END, part.getEnd());
        values.put(COLUMN_CACHE_NAME, part.getIdString());
        values.put(COLUMN_CREATE_TIME, part.getCreateTime());
        values.put(COLUMN_LAST_USE_TIME, part.getLastUseTime());

        return values;
    }

    /**
     * pos 是否覆盖了当前的part
     */
    public boolean covers(long pos) {
        // The end is exclusive: with start 100 and end 200, position 100 is covered and 200 is
        // not, so adjacent parts 0..100 and 100..200 never both cover one position.
        return start <= pos && pos < end;
    }
}
