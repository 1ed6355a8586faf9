/*
 * Defines the contract between the study screen and its presenter. The view receives the lesson
 * feed for the bookshelf and the study statistics. It is told when the course load ends, and it
 * can be asked to check whether a pull-to-refresh is complete or to reload everything; IPresenter
 * adds nothing beyond Presenter.
 */
package com.ximalaya.kidknowledge.pages.study;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.bean.studyInfo.StudyInfo;

public interface StudyContract {
    public interface IView extends BaseView<IPresenter>{

        void showLessons(ListLessonFeedDataBean dataBean);

        void showStudyInfo(StudyInfo dataBean);

        void onCourseLoaded();

        void checkRefreshComplete();

        void refreshData();
    }

    public interface IPresenter extends Presenter {
    }
}
