/*
 * Declares the contracts between the training detail screens and their presenters: a paged list
 * view with its presenter, and a course detail view with its presenter.
 */
package com.ximalaya.kidknowledge.pages.train.detail;

import com.ximalaya.kidknowledge.LoadingView;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.bean.train.TrainDetailDataBean;

public interface TrainDetailContract {

    interface TrainDetailPresenter extends Presenter {

        /**
         * offset is the number of items already loaded. The list fragment passes its loadedCount
         * and a page size of 10.
         */
        void loadPage(int offset, int pageSize);
    }

    interface TrainDetailListView extends LoadingView<TrainDetailPresenter> {

        void showEmpty();
        void showLessons(ListLessonFeedDataBean trainClassBean);
        void appendLessons(ListLessonFeedDataBean trainClassBean);
    }

    interface TrainCourseView extends LoadingView<CoursePresenter> {

        void showDetail(TrainDetailDataBean t);

    }

    interface CoursePresenter extends Presenter {

        void loadDetail();
    }
}
