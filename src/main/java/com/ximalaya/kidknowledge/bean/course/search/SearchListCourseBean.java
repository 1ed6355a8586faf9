/*
 * Wraps one search course item with an int type and an isLast flag, which is read and written
 * through isLast and setLast.
 */
package com.ximalaya.kidknowledge.bean.course.search;

public class SearchListCourseBean {
    public SearchCourseBean item;
    public int type;
    boolean isLast;

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }
}
