/*
 * Lesson record that carries every inherited LessonBean field plus the course object it belongs
 * to, held in course.
 */
package com.ximalaya.kidknowledge.bean.lessson.lessondetail;

import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;

public class LessonDetailDataBean extends LessonBean{

    /**
     * 频道信息
     */
    public CourseBean course;
}
