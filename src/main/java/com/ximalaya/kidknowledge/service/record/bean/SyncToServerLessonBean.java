/*
 * Records a lesson position, identified by course id and lesson id, along with the position,
 * record time and corp id; the constructor takes all five values in field order and leaves them as
 * public mutable fields.
 */
package com.ximalaya.kidknowledge.service.record.bean;

public class SyncToServerLessonBean {
    public long courseId;

    public long lessonId;

    public int location;

    public long recordTime;

    public long corpId;

    public SyncToServerLessonBean(long courseId,
                                    long lessonId,
                                    int location,
                                    long recordTime,
                                    long corpId) {
        this.courseId = courseId;
        this.lessonId = lessonId;
        this.location = location;
        this.recordTime = recordTime;
        this.corpId = corpId;
    }

}
