/*
 * A CourseBean with an added position index and module name.
 */
package com.ximalaya.kidknowledge.bean.course;

public class RecommendCourseBean extends CourseBean {

    public int index;
    public String moduleName;

    public RecommendCourseBean(CourseBean bean) {
    }

}
