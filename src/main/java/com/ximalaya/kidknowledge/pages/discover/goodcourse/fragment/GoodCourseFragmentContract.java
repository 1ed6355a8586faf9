/*
 * Declares a view and presenter pair for a course list. The view shows a whole list or one course
 * at a position, tracks refresh state and reports whether it has content. The presenter loads,
 * pages by offset and count, and releases.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseDataBean;

public interface GoodCourseFragmentContract {
    interface View2 extends BaseView<Presenter> {
        void showCourses(ListCourseDataBean listCourseDataBean);

        void showCourseAt(ListCourseDataBean listCourseDataBean, int position);

        void setRefreshing(boolean isRefreshing);

        boolean hasContent();
    }
    interface Presenter extends com.ximalaya.kidknowledge.Presenter {
        void loadData();

        void loadMore(int offset,int count);

        void release();
    }
}
