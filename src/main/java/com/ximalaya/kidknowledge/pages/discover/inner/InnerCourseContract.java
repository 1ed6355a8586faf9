/*
 * Declares the view and presenter pair for the inner course list. The presenter loads the first
 * page or later pages. The view shows or appends them, tracks refresh state, and reports a network
 * failure while cached data is shown.
 */
package com.ximalaya.kidknowledge.pages.discover.inner;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseDataBean;
import com.ximalaya.kidknowledge.pages.discover.book.fragment.BookListContract;

public interface InnerCourseContract {


  interface View extends BaseView<BookListContract.Presenter> {

      void showCourses(ListCourseDataBean data);

      void appendCourses(ListCourseDataBean data);

      void setRefreshing(boolean refresh);

      boolean isRefreshing();

      void showLoginPrompt();
  }

    interface Presenter extends com.ximalaya.kidknowledge.Presenter {

        /**
         * offset is the number of entries already listed, and pageSize is the maximum to fetch.
         */
        void loadPage(int offset, int pageSize);

        void release();

        void loadCourses();
    }
}
