/*
 * Plays a video course with a player on top, a lesson list below, and a title and collect toggle
 * between them. onCreate builds the player, the list, the adapter and a CourseLessonLoader from
 * the lessonId and fromProject extras, then hands the loader to VideoCoursePresenter, which also
 * receives the player's events. The presenter reaches this screen through the View2 calls, which
 * fill the title, list, collect state and playback, and the screen sends lesson picks, collect
 * toggles and back presses to it. Rotating to landscape switches to a full-screen state that hides
 * everything but the player.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.service.download.NetworkVideoConditionManager;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.TouchBaseActivity;
import com.ximalaya.ting.android.kidknowledge.router.RouterFacade;
import com.ximalaya.kidknowledge.bean.collection.CollectionBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.utils.DeviceInfoUtil;
import com.ximalaya.ting.android.xmplaysdk.video.VideoCacheLauncher;
import com.ximalaya.ting.android.xmplaysdk.video.VideoCacheManager;
import com.ximalaya.ting.android.xmplaysdk.video.player.ControlItemBuilder;
import com.ximalaya.ting.android.xmplaysdk.video.player.PlayStateListener;

import org.aspectj.lang.JoinPoint;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 视频课：上方播放器，下方课时列表。打开方式：路由 videoplayer，或 UriRouter.openVideoCourse*（extra lessonId、fromProject）。
 */
public class VideoCourseActivity extends TouchBaseActivity implements VideoCourseContract.View2, VideoShowStateProvider {
    private static final int PAGE_SIZE = 20;

    private VideoPlayerImpl videoPlayer;
    private TextView titleView;
    private TextView collectView;
    private VideoCourseAdapter adapter;
    private VideoCourseContract.ViewCallback presenter;
    private CourseLessonLoader lessonLoader;
    private VideoShowState showState = VideoShowState.Standard;
    private int portraitPlayerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = inflateView(this, getLayoutInflater(), R.layout.activity_video_course, null, false, null);
        setContentView(content);
        long lessonId = getIntent().getLongExtra("lessonId", 0);
        int fromProject = getIntent().getIntExtra("fromProject", 0);

        // The cache must be initialised with the user agent before its manager's network flag is
        // set below.
        VideoCacheLauncher.init(MainApplication.getInstance(), DeviceInfoUtil.getBilyUserAgent(MainApplication.getInstance()));
        // the video cache fetches over Wi-Fi or with the user's consent to mobile data (else the mobile-data prompt asks)
        VideoCacheManager.getInstance().setNetworkAvailable(NetworkVideoConditionManager.isAllowed());
        videoPlayer = new VideoPlayerImpl(this);
        ((FrameLayout) content.findViewById(R.id.video_course_player)).addView(videoPlayer,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = content.findViewById(R.id.video_course_title);
        collectView = content.findViewById(R.id.video_course_collect);
        // The toggle flips first, then the text and the presenter see the new state: an unselected
        // view becomes selected, shows 已收藏 and reports true for the loader's course id.
        collectView.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            collectView.setText(v.isSelected() ? "已收藏" : "收藏");
            presenter.onCollectChanged(lessonLoader.getCourse().courseId, v.isSelected());
        });

        // The list and the presenter work from this one loader instance.
        lessonLoader = new CourseLessonLoader(fromProject, lessonId, PAGE_SIZE);
        adapter = new VideoSelectAdapter(this);
        RecyclerView lessons = content.findViewById(R.id.video_course_lessons);
        lessons.setLayoutManager(new LinearLayoutManager(this));
        lessons.setAdapter(adapter);

        VideoCoursePresenter coursePresenter = new VideoCoursePresenter(this, lessonLoader, lessonId);
        videoPlayer.setVideoEventListener(coursePresenter);
    }

    /**
     * Passes straight through to the inflater; with a null root and attachToRoot false the layout
     * comes back unattached, and setContentView then attaches it.
     */
    static final View inflateView(VideoCourseActivity activity, LayoutInflater inflater, int resource, ViewGroup root,
                                  boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    /** 课时列表：课程类型取自课时加载器 */
    static class VideoSelectAdapter extends VideoCourseAdapter {
        private final VideoCourseActivity host;

        VideoSelectAdapter(VideoCourseActivity activity) {
            super(activity);
            host = activity;
        }

        @Override
        public int getCourseType() {
            // Read on each call, so the list follows the loader once it holds a course.
            return host.lessonLoader.getCourseType();
        }

        @Override
        public CourseBean getCourse() {
            return host.lessonLoader.getCourse();
        }

        /**
         * Same pass-through as inflateView, for list rows.
         */
        static final View inflateItemView(VideoSelectAdapter adapter, LayoutInflater inflater, int resource, ViewGroup root,
                                          boolean attachToRoot, JoinPoint joinPoint) {
            return inflater.inflate(resource, root, attachToRoot);
        }
    }

    /** 列表中的选中课时变化（列表或播放列表弹窗） */
    public void onLessonChanged(int position) {
        // Picks made before a presenter is set are dropped.
        if (presenter != null) {
            presenter.onPlayIndexChanged(position);
        }
    }

    public void selectLesson(int position) {
        // Only redraws; showPlayIndex does not use the position.
        showPlayIndex(position);
    }

    public void playVideoItem(VideoItem videoItem) {
        if (presenter != null) {
            presenter.onLessonSelected(videoItem);
        }
    }

    @Override
    public Intent convertRouter(Intent intent) {
        return RouterFacade.resolveIntent(this, intent);
    }

    @Override
    public VideoShowState getShowState() {
        return showState;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape counts as full screen; any other orientation returns to Standard.
        showState = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? VideoShowState.LandscapeFull : VideoShowState.Standard;
        // full screen: the player fills the window, and the title, collect and lesson list step aside until portrait
        boolean full = showState == VideoShowState.LandscapeFull;
        View player = findViewById(R.id.video_course_player);
        // The portrait height is captured on the first change only and then reused, since in full
        // screen the params hold MATCH_PARENT: a 600 px player goes to MATCH_PARENT in landscape
        // and back to 600 in portrait.
        if (portraitPlayerHeight == 0) {
            portraitPlayerHeight = player.getLayoutParams().height;
        }
        player.getLayoutParams().height = full ? ViewGroup.LayoutParams.MATCH_PARENT : portraitPlayerHeight;
        player.requestLayout();
        titleView.setVisibility(full ? View.GONE : View.VISIBLE);
        // Collect stays hidden in portrait too while the loader has no course, matching
        // showCourse.
        collectView.setVisibility(full || lessonLoader.getCourse() == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.video_course_lessons).setVisibility(full ? View.GONE : View.VISIBLE);
        // The player and its controller hear of the change after the layout is set.
        videoPlayer.onConfigChanged(newConfig);
        videoPlayer.getVideoController().handleConfigurationChange(newConfig);
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only asks for portrait and stays on the screen; a second back
        // leaves.
        if (showState == VideoShowState.LandscapeFull) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        // The presenter is told before super.onBackPressed finishes the activity.
        if (presenter != null) {
            presenter.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the player view still exists.
        videoPlayer.hideLoadingView();
        super.onDestroy();
    }

    /**
     * Until this is called presenter is null, which the null checks in the lesson and back
     * handlers guard against.
     */
    @Override public void setPresenter(VideoCourseContract.ViewCallback presenter) { this.presenter = presenter; }

    @Override public void showLesson(LessonBean lessonBean) {
        // The lesson title goes to both the header and the player's own title.
        titleView.setText(lessonBean.title);
        videoPlayer.setTitle(lessonBean.title);
    }

    @Override public void showCourse(CourseBean course) {
        collectView.setVisibility(course != null ? View.VISIBLE : View.GONE);
        // With no course the lookup is skipped and the toggle stays hidden.
        if (course == null) return;
        // collected or not, as the user's course collections (type 1) hold it
        QxtRetrofitManager.Companion.getInstance().getApiService().listCollects(1, 1, 0, Integer.MAX_VALUE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(collections -> {
                    // A non-zero ret leaves the toggle as it is; only a matching course id turns
                    // it on, and no match never turns it off.
                    if (collections.ret != 0) return;
                    for (CollectionBean.DataListBean one : collections.data.dataList) {
                        if (one.item.courseId == course.courseId) {
                            collectView.setSelected(true);
                            collectView.setText("已收藏");
                        }
                    }
                }, Throwable::printStackTrace);
    }

    @Override public void showLessonDetail(LessonDetailBean lesson, int playMode) { videoPlayer.setPlayMode(playMode); }

    @Override public void updateSelectedItem(int lessonSelectedPosition) { showPlayIndex(lessonSelectedPosition); }

    @Override public void showTipMessage(int error, String tip) { Toast.makeText(this, tip, Toast.LENGTH_SHORT).show(); }

    @Override public void showErrorMessage(int error, String errorMessage) { Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show(); }

    /**
     * Clears the adapter's list in place and redraws all rows.
     */
    @Override public void showEmptyView() {
        adapter.getLessons().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * A network error stops playback by releasing the player.
     */
    @Override public void showNetworkError() { videoPlayer.release(); }

    /**
     * The adapter's row count stands for the total, so lessons not yet loaded are not counted.
     */
    @Override public int getTotalCount() { return adapter.getItemCount(); }

    @Override public void showPlayList(List<VideoItem> videoItems) {
        if (videoItems != null) {
            // Passes the page to addLessons and redraws; a null list changes nothing.
            adapter.addLessons(videoItems, false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hands the list and the index to the adapter in one call; unlike showPlayList, no redraw is
     * requested here.
     */
    @Override public void showPlayListAt(List<VideoItem> videoItems, int index) { adapter.updateLessons(videoItems, index); }

    @Override public void setPlayListVisible(boolean playListVisible) { }

    @Override public void showPlaybackInfo(ControlItemBuilder item) {
        videoPlayer.setTitle(item.title);
        // The source copies title, id and url from the builder, then its segments and start
        // position, all before play; start is called only after play has the source.
        VideoCoursePlayerSource source = new VideoCoursePlayerSource(item.source.getTitle(), item.source.sourceId, item.source.url);
        source.segments = item.source.segments;
        source.setPosition(item.position);
        videoPlayer.play(source);
        videoPlayer.start();
    }

    @Override public void showPlayStatus(PlayStateListener listener) { videoPlayer.setPlayStateListener(listener); }

    /**
     * Redraws every row; lessonIndex is not read.
     */
    @Override public void showPlayIndex(int lessonIndex) { adapter.notifyDataSetChanged(); }

    @Override public Activity getHostActivity() { return this; }

    @Override public void addDownloadTask(ContentItem item) { }

    @Override public void updateLessonStatus(int lessonIndex) { adapter.notifyDataSetChanged(); }

    @Override public VideoPlayerControl getVideoPlayer() { return videoPlayer; }

    @Override public void showLoading() { }

    @Override public void hideLoading() { }

    @Override public void showLoadingDialog() { }

    @Override public void hideLoadingDialog() { }

    /**
     * Shows msg as a toast through showErrorMessage.
     */
    @Override public void showError(int icon, int error, String msg, View.OnClickListener listener) { showErrorMessage(error, msg); }

    @Override public void hideError() { }
}
