/*
 * Mutable holder for the settings of a course list page, marked @Keep. Each setter returns this
 * for chaining, as in new CoursePageParams().setTitle(t).setCanLoadMore(false). The fields are
 * package-private, so classes in this package can read or assign them without the accessors. Unset
 * strings start as null and unset ints as 0; only the booleans have explicit defaults.
 */
package com.ximalaya.kidknowledge.router;

import androidx.annotation.Keep;

import com.ximalaya.kidknowledge.pages.course.list.CommonCourseListActivity;

@Keep
public class CoursePageParams {
    String title;
    int resourceType;
    String bizType;
    String subBizType;
    String categoryId;
    /**
     * Defaults to true, so the tab stays hidden unless setHideTab(false) is called.
     */
    boolean isHideTab = true;
    /**
     * The field carries the CourseType annotation, while getCourseType and setCourseType use a
     * plain int. It is 0 when never set.
     */
    @CommonCourseListActivity.CourseType
    int courseType;
    /**
     * Defaults to true; setCanLoadMore(false) turns it off.
     */
    boolean canLoadMore = true;
    boolean navigationNewEntrance = false;

    public String getTitle() {
        return title;
    }

    public CoursePageParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getResourceType() {
        return resourceType;
    }

    public CoursePageParams setResourceType(int resourceType) {
        this.resourceType = resourceType;
        return this;
    }

    public String getBizType() {
        return bizType;
    }

    public CoursePageParams setBizType(String bizType) {
        this.bizType = bizType;
        return this;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public CoursePageParams setSubBizType(String subBizType) {
        this.subBizType = subBizType;
        return this;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public CoursePageParams setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public boolean isHideTab() {
        return isHideTab;
    }

    /**
     * The setter drops the "is" prefix but writes the same isHideTab field that isHideTab() reads.
     */
    public CoursePageParams setHideTab(boolean hideTab) {
        isHideTab = hideTab;
        return this;
    }

    public int getCourseType() {
        return courseType;
    }

    public CoursePageParams setCourseType(int courseType) {
        this.courseType = courseType;
        return this;
    }

    public boolean isCanLoadMore() {
        return canLoadMore;
    }

    public CoursePageParams setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        return this;
    }

    public boolean isNavigationNewEntrance() {
        return navigationNewEntrance;
    }

    public CoursePageParams setNavigationNewEntrance(boolean navigationNewEntrance) {
        this.navigationNewEntrance = navigationNewEntrance;
        return this;
    }
}
