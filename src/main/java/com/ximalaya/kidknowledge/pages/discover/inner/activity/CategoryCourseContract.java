/*
 * Declares how one category's course list screen and its presenter talk: the view asks the
 * presenter to refresh, load a page by offset and count, or cancel, and the presenter pushes a
 * whole first page or an appended page back.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.activity;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseDataBean;

public interface CategoryCourseContract {

    interface CategoryCoursePresenter extends Presenter {
        void refresh();

        void loadCourses(int offset, int count);

        void cancelLoading();
    }

    interface CategoryCourseView extends BaseView<CategoryCoursePresenter> {

        void showRefreshedCourses(ListCourseDataBean dataBean);

        void setRefreshing(boolean refreshing);

        void appendCourses(ListCourseDataBean dataBean);

        boolean isRefreshing();
    }
}
