/*
 * Subscribed course: the course fields plus the latest updated lesson and the subscribe flag.
 */
package com.ximalaya.kidknowledge.bean.subscribe;

import com.ximalaya.kidknowledge.bean.course.CourseBean;

/**
 * 课程订阅列表
 */
public class SubscribeCourseDataBean extends CourseBean {

    /**
     * 上次更新课程
     */
    public UpdateLesson lastUpdate;

    public boolean subRel;

    public class UpdateLesson {
        public long lessonId;
        public String title;
    }
}
