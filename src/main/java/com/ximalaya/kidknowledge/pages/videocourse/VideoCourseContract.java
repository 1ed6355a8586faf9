/*
 * Contract of the video course page, split into three interfaces. View2 renders lessons, the play
 * list, playback info and messages. ViewCallback receives user and playback events from that view,
 * and because it extends VideoEventListener it also gets player state changes and events.
 * Presenter loads lessons, play list slices, lesson details and download records, delivering
 * results through ResultCallback and ResultCallback2 arguments rather than return values. View2 is
 * a LoadingView and Presenter a Model, both parameterised by ViewCallback.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import android.app.Activity;

import com.ximalaya.kidknowledge.LoadingView;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.common.listener.DataChangeListener;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.ting.android.xmplaysdk.video.player.ControlItemBuilder;
import com.ximalaya.ting.android.xmplaysdk.video.player.PlayStateListener;

import java.util.List;

public interface VideoCourseContract {
    interface View2 extends LoadingView<ViewCallback> {
        void showLesson(LessonBean lessonBean);

        void showCourse(CourseBean course);

        void showLessonDetail(LessonDetailBean lesson, int playMode);

        void updateSelectedItem(int lessonSelectedPosition);

        void showTipMessage(int error, String tip);

        void showErrorMessage(int error, String errorMessage);

        void showEmptyView();

        void showNetworkError();

        int getTotalCount();

        void showPlayList(List<VideoItem> videoItems);

        void showPlayListAt(List<VideoItem> videoItems, int index);

        void setPlayListVisible(boolean playListVisible);

        void showPlaybackInfo(ControlItemBuilder item);

        void showPlayStatus(PlayStateListener listener);

        void showPlayIndex(int lessonIndex);

        Activity getHostActivity();

        void addDownloadTask(ContentItem item);

        void updateLessonStatus(int lessonIndex);

        /**
         * Gives callers the VideoPlayerControl that playback requests are applied to.
         */
        VideoPlayerControl getVideoPlayer();

        void hideLoading();
    }

    interface ViewCallback extends com.ximalaya.kidknowledge.Presenter, VideoEventListener {
        List<LessonBean> getLessonList();

        void onPlayIndexChanged(int lastPosition);

        void onProgressChanged(int position, int eventType);

        void onDownloadProgress(long lessonId, int progress);

        void onCollectChanged(long lessonId, boolean isCollect);

        void onLessonSelected(VideoItem videoItem);

        boolean onPlaybackRequested(ControlItemBuilder item);

        void onBackPressed();

        void onLessonUpdated(VideoItem selectedLesson);
    }

    interface Presenter extends Model<ViewCallback> {

        int getLessonCount();

        List<LessonBean> getLessons();

        void onPlayIndexChanged(int playIndex);

        /**
         * start and count bound the requested slice of the play list handed to resultCallback.
         */
        void loadPlayList(int start, int count, ResultCallback2<List<VideoItem>> resultCallback);

        /**
         * Returns the ControlItemBuilder for the chosen lesson, the same type that
         * ViewCallback.onPlaybackRequested and View2.showPlaybackInfo take.
         */
        ControlItemBuilder onLessonSelected(VideoItem videoItem);

        void setDownloadCallback(DataChangeListener dataChangeListener);

        /**
         * Finds a download record by lesson id; bindDownloadRecord and View2.addDownloadTask work
         * with the same ContentItem type.
         */
        ContentItem findDownloadRecord(long lessonId);

        void loadPlayListAround(VideoItem playingLesson, ResultCallback2<List<VideoItem>> resultCallback);

        void loadLessonAsync(long lessonId, ResultCallback<VideoItem> callback);

        void loadLessonDetail(long lessonId, ResultCallback<LessonDetailBean> resultCallback);

        void bindDownloadRecord(ContentItem item);

        /**
         * Unlike ViewCallback.onBackPressed, this variant returns an int.
         */
        int onBackPressed();

        CourseBean getCourse();

        int getCourseType();
    }
}
