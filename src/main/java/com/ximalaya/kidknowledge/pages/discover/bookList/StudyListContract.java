/*
 * Contract between a presenter, which loads a list page by id, page number and page size and
 * subscribes or unsubscribes, and a view, which receives the detail and book beans and the four
 * subscription outcomes and supplies the list id.
 */
package com.ximalaya.kidknowledge.pages.discover.bookList;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.bean.studyList.StudyListBean;
import com.ximalaya.kidknowledge.bean.studyList.StudyListDetailBean;

public interface StudyListContract {

    interface Presenter extends com.ximalaya.kidknowledge.Presenter {

        void loadBookList(long listId, int page, int pageSize);

        void subscribe();

        void unsubscribe();

    }

    interface View2 extends BaseView<Presenter> {
        void showDetail(StudyListDetailBean data);

        void showBookList(StudyListBean data);

        void onSubscribeFailed();
        void onSubscribeSucceeded();
        void onUnsubscribeFailed();
        void onUnsubscribeSucceeded();


        long getListId();

    }
}
