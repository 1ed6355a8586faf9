package com.ximalaya.kidknowledge.service.record2;

/**
 * Entity of table "BOOK_RECORD_BEAN" (BookRecordBeanDao): a user's progress in a book (startTime holds the book id).
 */
public class PlaybackRecord {

    public String id;
    public long startTime;
    public long userId;
    public long enterpriseId;
    public int count;
    public int level;
    public double progress;
    public long lastTime;
}
