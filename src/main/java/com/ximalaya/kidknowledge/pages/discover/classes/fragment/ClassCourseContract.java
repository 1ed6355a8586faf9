/*
 * Pairs the class-course list screen with its presenter: the presenter fetches pages and pushes
 * them through showCourses, appendCourses and setLoading.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.fragment;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseDataBean;

public interface ClassCourseContract {
    interface View extends BaseView<Presenter> {
        void showCourses(ListCourseDataBean courseData);

        void setLoading(boolean val);

        void appendCourses(ListCourseDataBean courseData);

        boolean isLoading();
    }

    interface Presenter extends com.ximalaya.kidknowledge.Presenter {
        void refresh();

        /**
         * The offset counts courses already loaded, not pages.
         */
        void loadPage(int offset, int limit);

        void release();
    }
}
