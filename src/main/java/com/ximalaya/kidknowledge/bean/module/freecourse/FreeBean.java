/*
 * Pairs an integer type with one FreeCourseBean item.
 */
package com.ximalaya.kidknowledge.bean.module.freecourse;

public class FreeBean {

    public int type;

    public FreeCourseBean item;
}
