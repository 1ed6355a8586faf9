/*
 * Holds one course's saved learning state as plain fields, set through the full constructor or the
 * setters, with no checks or derived values, so each field reads back exactly as it was last set.
 */
package com.ximalaya.kidknowledge.storage.dao;

/**
 * Entity of table "COURSE_DB_RECORD" (CourseDbRecordDao).
 */
public class ProgressRecord {

    private long courseId;
    private String title;
    private String cover;
    private String lecturer;
    private long updateTime;
    /**
     * progress is a double kept as given; nothing here bounds it or recomputes it from
     * learnedCount and totalCount.
     */
    private double progress;
    private long recordTime;
    private int totalCount;
    private int learnedCount;
    private int updateCount;

    /**
     * The no-argument constructor leaves every number at zero and every string null, which is what
     * a reader sees before any setter runs.
     */
    public ProgressRecord() {
    }

    /**
     * Takes values in the order the fields are declared. Callers pass them by position, so
     * swapping two parameters of the same type, such as totalCount and learnedCount or updateTime
     * and recordTime, still compiles but stores them in the wrong fields.
     */
    public ProgressRecord(long courseId, String title, String cover, String lecturer, long updateTime, double progress, long recordTime, int totalCount, int learnedCount, int updateCount) {
        this.courseId = courseId;
        this.title = title;
        this.cover = cover;
        this.lecturer = lecturer;
        this.updateTime = updateTime;
        this.progress = progress;
        this.recordTime = recordTime;
        this.totalCount = totalCount;
        this.learnedCount = learnedCount;
        this.updateCount = updateCount;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLecturer() {
        return lecturer;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getLearnedCount() {
        return learnedCount;
    }

    public void setLearnedCount(int learnedCount) {
        this.learnedCount = learnedCount;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }
}
