/*
 * Pairs a course id and lesson id with a study time and corp id; the constructor fills all four
 * public fields, which stay mutable afterwards.
 */
package com.ximalaya.kidknowledge.service.record.bean;

public class SyncTimeToServerCourseBean {
    public long courseId;

    public long lessonId;

    public int studyTime;

    public long corpId;

    public SyncTimeToServerCourseBean(long courseId, long lessonId, int studyTime, long corpId) {
        this.courseId = courseId;
        this.lessonId = lessonId;
        this.studyTime = studyTime;
        this.corpId = corpId;
    }
}
