/*
 * Pairs the bookshelf view and presenter: the view shows the first and next pages, refresh state
 * and the book list, while the presenter loads pages by offset and size.
 */
package com.ximalaya.kidknowledge.pages.study.bookshelf;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;

public interface BookShelfContract {
    interface View2 extends BaseView<Presenter> {

        void showFirstPage(ListLessonFeedDataBean feedData);

        void setRefreshing(boolean refreshing);

        void showNextPage(ListLessonFeedDataBean data);

        boolean isRefreshing();

        void openBookList();
    }

    interface Presenter extends com.ximalaya.kidknowledge.Presenter {

        void loadFirstPage();

        void loadPage(int offset, int size);

        void detach();
    }

}
