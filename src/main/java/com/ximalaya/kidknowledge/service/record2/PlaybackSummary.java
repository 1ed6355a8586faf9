package com.ximalaya.kidknowledge.service.record2;

/**
 * Entity of table "COURSE_RECORD_BEAN" (CourseRecordBeanDao): a user's progress in a course (startTime holds the course id).
 */
public class PlaybackSummary {

    public String id;
    public long startTime;
    public long userId;
    public long enterpriseId;
    public int count;
    public int level;
    public double progress;
    public long lastTime;
}
