/*
 * Maps one cached video to and from rows of the video table, holding the schema, column names and
 * the converters that VideoCacheDb uses. A record is keyed by its row id and looked up by URL. It
 * carries the cache directory and size, plus create and last-use times that the database layer
 * stamps. Parts of the video point back to it through their video id.
 */
package com.ximalaya.ting.android.xmplaysdk.video.b;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class VideoRecord {

    public static final String TABLE_NAME = "video";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_CACHE_DIR = "cache_dir";
    public static final String COLUMN_SIZE = "size";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_LAST_USE_TIME = "last_use_time";

    /**
     * Both onCreate and onUpgrade run this statement, and the if not exists clause keeps it from
     * failing on a table that already exists.
     */
    public static final String CREATE_TABLE_SQL = "create table if not exists " +
            TABLE_NAME + " (" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_URL + " text, " +
            COLUMN_CACHE_DIR + " text, " +
            COLUMN_SIZE + " text, " +
            COLUMN_CREATE_TIME + " integer, " +
            COLUMN_LAST_USE_TIME + " integer" + ");";


    /**
     * Row id; it stays 0 until insertVideo sets it or a cursor read fills it in.
     */
    private long id;
    private String url;
    private String cacheDir;
    private long size;
    private long createTime;
    private long lastUseTime;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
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
     * The id is left out so insert gets a fresh autoincrement value; updateVideo puts the id back
     * before it updates.
     */
    public static ContentValues toContentValues(VideoRecord record) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, record.getUrl());
        values.put(COLUMN_CACHE_DIR, record.getCacheDir());
        values.put(COLUMN_SIZE, record.getSize());
        values.put(COLUMN_CREATE_TIME, record.getCreateTime());
        values.put(COLUMN_LAST_USE_TIME, record.getLastUseTime());
        return values;
    }

    /**
     * Returns null only for a null cursor and an empty list when no rows match. Reading starts
     * from the current position, and the cursor is closed once the rows are used up.
     */
    public static List<VideoRecord> listFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        List<VideoRecord> records = new ArrayList<>();

        while (cursor.moveToNext()) {
            VideoRecord record = new VideoRecord();
            record.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            record.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
            record.setCacheDir(cursor.getString(cursor.getColumnIndex(COLUMN_CACHE_DIR)));
            record.setSize(cursor.getLong(cursor.getColumnIndex(COLUMN_SIZE)));
            record.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
            record.setLastUseTime(cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_USE_TIME)));
            records.add(record);
        }

        cursor.close();
        return records;
    }

    /**
     * Moves to and reads only the first row, so extra rows are ignored. The cursor is closed on
     * both the found and the empty path, and a null or empty cursor gives null.
     */
    public static VideoRecord fromCursor(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            VideoRecord record = new VideoRecord();
            record.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            record.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
            record.setCacheDir(cursor.getString(cursor.getColumnIndex(COLUMN_CACHE_DIR)));
            record.setSize(cursor.getLong(cursor.getColumnIndex(COLUMN_SIZE)));
            record.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
            record.setLastUseTime(cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_USE_TIME)));

            cursor.close();
            return record;
        }

        if (cursor != null) {
            cursor.close();
        }
        return null;
    }
}
