/*
 * Titled wrapper around one class and its course list.
 */
package com.ximalaya.kidknowledge.bean.module.classcourse;

/**
 * 频道
 */

public class ClassCourse {

    public String title;

    public ClassListCourse data;
}
