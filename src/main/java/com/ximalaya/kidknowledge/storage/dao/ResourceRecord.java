/*
 * Carries one book's stored fields between code and BookDbRecordDao, which binds each getter's
 * value into a BOOK_DB_RECORD row and fills a fresh instance through the setters when reading one
 * back. bookId is the row's primary key and is overwritten with the row id after an insert. The
 * string fields may be null and are stored as SQL NULL, while the numeric fields are always
 * stored.
 */
package com.ximalaya.kidknowledge.storage.dao;

/**
 * Entity of table "BOOK_DB_RECORD" (BookDbRecordDao): the last played state of a book, kept for the study history.
 */
public class ResourceRecord {

    /**
     * Mapped to the "_id" INTEGER PRIMARY KEY column, so it doubles as the SQLite row id; two
     * records with the same bookId address the same row.
     */
    private long bookId;
    private String title;
    private String subTitle;
    private String cover;
    private String bigCover;
    private String midCover;
    private String smallCover;
    private String author;
    private String lecturer;
    /**
     * duration, lastPlayLoc, progress and recordTime are primitives in NOT NULL columns, so an
     * unset value is saved as zero rather than NULL.
     */
    private int duration;
    private int lastPlayLoc;
    private double progress;
    private long recordTime;
    private String playUrlAac64;
    private String playUrlAac24;

    /**
     * BookDbRecordDao.readEntity creates each loaded record with this constructor before calling
     * the setters, so it must stay available.
     */
    public ResourceRecord() {
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getBigCover() {
        return bigCover;
    }

    public void setBigCover(String bigCover) {
        this.bigCover = bigCover;
    }

    public String getMidCover() {
        return midCover;
    }

    public void setMidCover(String midCover) {
        this.midCover = midCover;
    }

    public String getSmallCover() {
        return smallCover;
    }

    public void setSmallCover(String smallCover) {
        this.smallCover = smallCover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLecturer() {
        return lecturer;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getLastPlayLoc() {
        return lastPlayLoc;
    }

    public void setLastPlayLoc(int lastPlayLoc) {
        this.lastPlayLoc = lastPlayLoc;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public String getPlayUrlAac64() {
        return playUrlAac64;
    }

    public void setPlayUrlAac64(String playUrlAac64) {
        this.playUrlAac64 = playUrlAac64;
    }

    public String getPlayUrlAac24() {
        return playUrlAac24;
    }

    public void setPlayUrlAac24(String playUrlAac24) {
        this.playUrlAac24 = playUrlAac24;
    }
}
