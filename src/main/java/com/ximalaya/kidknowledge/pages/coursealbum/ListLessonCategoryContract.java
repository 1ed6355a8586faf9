/*
 * Groups the presenter and view interfaces for the course album screens into one namespace. The
 * groups are a lesson list presenter with its loading view, a course album presenter with a
 * Model-based view and a dialog view, and a praise presenter with its view. The lesson list
 * presenter reads the course id, sort order, media type and course back from its view. It
 * registers itself through setPresenter, which the view gets from its base interface.
 */
package com.ximalaya.kidknowledge.pages.coursealbum;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.LoadingView;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.course.PraiseList;
import com.ximalaya.kidknowledge.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

public interface ListLessonCategoryContract {

    interface ListLessonPresenterContract extends Presenter {
        /**
         * Skip is the offset of the first item; the implementation appends the fetched page to
         * what the view already shows, and signals failure with a null list.
         */
        void loadPage(int skip, int pageSize);

        /**
         * Returns download records for the course filtered by status, read locally rather than
         * from the server.
         */
        List<ContentItem> getDownloadedLessons(long courseId);

        void playLesson(LessonBean lesson);

        void refresh();

        /**
         * 加载已选课时附近的课时
         */
        void loadPageAround(int skip, LessonBean lesson);

        /**
         * 加载课时详情并展示
         */
        void openCourseDetail(long courseId);

        /**
         * 打开课时详情
         */
        void openLessonDetail(LessonBean lessonBean);
    }

    interface LessonListView extends LoadingView<ListLessonPresenterContract> {
        /**
         * 添加更多课时
         */
        void appendLessonList(ListLessonFeedDataBean lessonList);

        /**
         * 展示课时列表
         */
        void showLessonList(ListLessonFeedDataBean lessonList);

        /**
         * The presenter treats 1 as ascending order and also forwards the value unchanged to the
         * server when listing lessons.
         */
        int getSortOrder();

        long getCourseId();

        int getMediaType();

        CourseBean getCourse();

        void showCourse(CourseBean course);

        /**
         * The presenter builds intents and hands them here to be started.
         */
        void launchIntent(Intent intent);

        void showLessonDetail(LessonDetailBean bean);

        /**
         * Called for video lessons, only after the access check has passed.
         */
        void showLesson(LessonBean lesson);
    }


    //------专辑详情---
    interface CourseAlbumPresenterContract extends Presenter {

        void loadMore();

        void reloadData();

        void updateLessonState(long courseId, boolean favorite);

        void release();
    }

    interface CourseAlbumView extends Model<CourseAlbumPresenterContract> {
        Observable<Response<CourseDetailBean>> loadCourseDetail();

        CourseBean getAlbumCourse();

        void setCourse(CourseBean course);

    }

    //----点赞-----
    interface PraiseContract extends Presenter {

        void submitPraise(Map<String, Integer> params);

    }


    interface PraiseView extends BaseView<Presenter> {
        void showPraiseList(PraiseList praiseList);
    }


    interface CourseAlbumDialogView extends BaseView<CourseAlbumPresenterContract> {

        void setLoadingVisible(boolean visible);

        void refreshView();

        void showMessage(@NonNull String msg);

        void bindCourse(CourseBean course);

        void requestFirstPage();

        void finishLoading();
    }
}
