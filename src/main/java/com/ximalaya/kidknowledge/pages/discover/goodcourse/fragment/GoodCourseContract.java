/*
 * Defines the view and presenter pair for the good course page. The presenter loads the first page
 * with the categories, pages further courses by offset and limit, and releases its work. The view
 * shows categories, courses, appended pages, refresh state and cached content.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.bean.category.CourseCategoriesBean;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseDataBean;

public interface GoodCourseContract {

    interface View2 extends BaseView<Presenter> {
        void showCategories(CourseCategoriesBean categories);

        void showCourses(ListCourseDataBean courses);

        void setRefreshing(boolean isRefreshing);

        void appendCourses(ListCourseDataBean moreCourses);

        boolean hasContent();

        void showCachedContent();
    }

    interface Presenter extends com.ximalaya.kidknowledge.Presenter {

        void loadData();

        void loadMore(int offset, int limit);

        void release();
    }
}
