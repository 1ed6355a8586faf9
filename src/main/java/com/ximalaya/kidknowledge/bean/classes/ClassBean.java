/*
 * One class with its id, name, code, course count and CourseBean list, plus the showMore and
 * showCount display fields.
 */
package com.ximalaya.kidknowledge.bean.classes;

import com.ximalaya.kidknowledge.bean.course.CourseBean;

import java.util.List;

public class ClassBean {

    public boolean showMore;
    public int showCount;
    public long classId;
    public String className;
    public String classCode;
    public int courseCount;
    public List<CourseBean> courses;
}
