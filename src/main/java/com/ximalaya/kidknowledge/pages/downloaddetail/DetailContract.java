/*
 * Declares the roles of the downloaded-course detail screen: the presenter loads a course and
 * opens lessons, the model delivers the course record through a callback and can reload its
 * lessons, and the view shows the course with its lesson rows or opens a player or album.
 */
package com.ximalaya.kidknowledge.pages.downloaddetail;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.kidknowledge.storage.dao.PlaybackRecord;

import java.util.List;

public interface DetailContract{

    interface Presenter extends com.ximalaya.kidknowledge.Presenter{
        void loadDetail();//获取详情
        void openLesson(long lessonId);//打开小节
        /**
         * Reloads the model's lessons, then reloads the detail.
         */
        void refresh();
    }

    interface Model extends com.ximalaya.kidknowledge.Model<Presenter>{
        void loadCourse(ResultCallback2<CourseRecord> callback);//获取课程
        void reloadLessons();
    }

    interface View2 extends com.ximalaya.kidknowledge.BaseView<Presenter> {

        void showCourse(@Nullable CourseRecord course, @Nullable List<PlaybackRecord> lessonList);//显示课程
        void openLessonPlayer(long courseId,long lessonId);
        /**
         * The presenter calls this for lessons whose media type is not 1, passing the loaded
         * lesson's courseId with the requested lessonId.
         */
        void openCourseAlbum(long courseId,long lessonId);

    }
}
