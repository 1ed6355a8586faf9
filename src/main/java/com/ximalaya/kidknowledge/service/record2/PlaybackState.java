/*
 * Carries one row of lesson playback data between the table and the code that reads or writes it.
 * The bean does no work of its own. Each getter returns its field and each setter replaces it with
 * no checks, so any range on progress, lastLoc or duration has to be kept by callers. The
 * no-argument constructor leaves id null and every number at zero, and the full constructor takes
 * all ten values.
 */
package com.ximalaya.kidknowledge.service.record2;

/**
 * Entity of table "LESSON_RECORD_BEAN" (LessonRecordBeanDao).
 */
public class PlaybackState {

    private String id;
    private long lessonId;
    private long courseId;
    private long userId;
    private long enterpriseId;
    private int duration;
    private double progress;
    private int lastLoc;
    private long recordTime;
    private int rank;

    public PlaybackState() {
    }

    /**
     * Values are taken in field order. lessonId, courseId, userId and enterpriseId are four
     * adjacent longs, so a swapped pair still compiles and only shows up as wrong data.
     */
    public PlaybackState(String id, long lessonId, long courseId, long userId, long enterpriseId, int duration, double progress, int lastLoc, long recordTime, int rank) {
        this.id = id;
        this.lessonId = lessonId;
        this.courseId = courseId;
        this.userId = userId;
        this.enterpriseId = enterpriseId;
        this.duration = duration;
        this.progress = progress;
        this.lastLoc = lastLoc;
        this.recordTime = recordTime;
        this.rank = rank;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getProgress() {
        return progress;
    }

    /**
     * progress is a double while lastLoc and duration are ints, and nothing here relates them, so
     * setting one leaves the others unchanged.
     */
    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getLastLoc() {
        return lastLoc;
    }

    public void setLastLoc(int lastLoc) {
        this.lastLoc = lastLoc;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
