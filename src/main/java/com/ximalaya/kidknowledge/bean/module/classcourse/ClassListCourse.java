/*
 * One class: its id, code, name and count, plus the RecommendCourseBean list shown under it.
 */
package com.ximalaya.kidknowledge.bean.module.classcourse;

import com.ximalaya.kidknowledge.bean.course.RecommendCourseBean;

import java.util.List;

public class ClassListCourse {

    public long classId;
    public String classCode;
    public String className;
    public int classCount;


    public List<RecommendCourseBean> courses;
}
