/*
 * Carries one row of a lesson's stored details and playback position: lesson and course ids,
 * title, cover, duration, update and record times, last location and progress. Getters return
 * fields and setters replace them without checks. Unlike PlaybackState there is no String id
 * field. The no-argument constructor leaves title and cover null and every number at zero.
 */
package com.ximalaya.kidknowledge.storage.dao;

/**
 * Entity of table "LESSONS_DB_RECORD" (LessonsDbRecordDao).
 */
public class LessonRecord2 {

    private long lessonId;
    private long courseId;
    private String title;
    private String cover;
    private int duration;
    private long updateTime;
    private int lastLoc;
    private double progress;
    private long recordTime;

    public LessonRecord2() {
    }

    /**
     * Arguments follow field order. lessonId and courseId are adjacent longs, so swapping them
     * compiles and stores each under the other's name. progress is the only double.
     */
    public LessonRecord2(long lessonId, long courseId, String title, String cover, int duration, long updateTime, int lastLoc, double progress, long recordTime) {
        this.lessonId = lessonId;
        this.courseId = courseId;
        this.title = title;
        this.cover = cover;
        this.duration = duration;
        this.updateTime = updateTime;
        this.lastLoc = lastLoc;
        this.progress = progress;
        this.recordTime = recordTime;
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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getLastLoc() {
        return lastLoc;
    }

    public void setLastLoc(int lastLoc) {
        this.lastLoc = lastLoc;
    }

    /**
     * progress is a double kept apart from lastLoc and duration, and no method here keeps the
     * three consistent.
     */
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
}
