/*
 * One recommendation entry: a type tag paired with the course it points to.
 */
package com.ximalaya.kidknowledge.bean.recommend;

import com.ximalaya.kidknowledge.bean.course.CourseBean;

public class RecommendBean {
    public int type;
    public CourseBean item;
}
