package com.ximalaya.kidknowledge.pages.videocourse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.bean.record.LessonRecordEntity;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.audioplay.PlayRecordListener;
import com.ximalaya.kidknowledge.pages.common.ResultCallback;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.common.listener.DataChangeListener;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.service.download.DownloadRecordManager;
import com.ximalaya.kidknowledge.service.download.NetworkVideoConditionManager;
import com.ximalaya.kidknowledge.service.record.LearningTimeRecordManager;
import com.ximalaya.kidknowledge.service.record.MainAudioService;
import com.ximalaya.kidknowledge.service.record.PlayRecordBinderMaster;
import com.ximalaya.kidknowledge.service.record.bean.records.LessonMovieRecord;
import com.ximalaya.kidknowledge.service.record.bean.records.MovieMediaRecord;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.kidknowledge.utils.AudioUrlHelper;
import com.ximalaya.kidknowledge.utils.ThreadPoolHelper;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils;
import com.ximalaya.ting.android.xdcs.upload.ErrorUploadManager;
import com.ximalaya.ting.android.xmplaysdk.video.model.VideoInfo;
import com.ximalaya.ting.android.xmplaysdk.video.player.ControlItemBuilder;
import com.ximalaya.ting.android.xmplaysdk.video.player.PlayStateListener;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class VideoCoursePresenter extends BasePresenter<VideoCourseContract.View2, VideoCourseContract.Presenter> implements PlayRecordListener, VideoCourseContract.ViewCallback {

    /**
     * SharedPreferences file holding playback breakpoints in milliseconds, written by
     * saveLocalProgress and read by getLocalProgress.
     */
    private final static String PREFS_NAME = "sp_video_record";

    private final static String TAG = "";

    private SharedPreferences prefs;
    /**
     * Prepended to the lesson id to form breakpoint keys. When a user is known at construction it
     * becomes "uid.enterpriseId.", so uid 7, enterprise 3 and lesson 42 give the key "7.3.42", and
     * two accounts on one device keep separate progress.
     */
    private String userPrefix = "";
    private UserInfo userInfo;
    /**
     * Lesson loaded by start(). onLessonSelected replaces it, so later start() calls and the error
     * fallbacks use the newly selected lesson.
     */
    private long lessonId;
    /**
     * Lesson whose playback is being recorded; it stays null until onLessonSelected runs, and
     * onPlayStart ignores callbacks while it is null.
     */
    private LessonBean currentLesson;

    /**
     * Volatile so the double-checked locking in getDownloadManager publishes the fetched service
     * to every thread that reads it.
     */
    private @Nullable volatile CourseDownloadManager downloadManager;

    /**
     * Translates player callbacks into records. It opens, resumes and closes movieRecord as
     * playback starts, pauses, seeks or fails. It also measures wall-clock time since
     * sessionStartTime and queues that as whole seconds in MSG_RECORD_LESSON tasks.
     */
    private class PlayerListener implements PlayStateListener {

        /**
         * Wall-clock millis at which the current counting interval began; reportProgress moves it
         * to each report time, and pause and complete set it to 0.
         */
        private long sessionStartTime = -1L;
        /**
         * Sub-second remainder of the last interval, added into the next one. For example, 2 400
         * ms elapsed reports 2 s and keeps 400 ms; a following 1 700 ms interval gives (400 + 1
         * 700) / 1000 = 2 s and keeps 700 ms.
         */
        int leftoverMillis = 0;

        @Override
        public void onPlayStart(VideoSource videoSource) {
            // No records are made before a lesson has been selected.
            if (currentLesson == null) {
                return;
            }

            // 取消追加记录
            previousLesson = null;

            // Starts a new counting interval, so time spent paused or loading before this callback
            // is not charged.
            sessionStartTime = System.currentTimeMillis();

            // The title is treated as the numeric lesson id: it is parsed with Long.parseLong
            // below, and createVideoPlayer builds it from String.valueOf(lessonId). A resume of
            // the same video therefore does not send a second study-count task.
            boolean newVideo = !String.valueOf(currentVideoId).equals(videoSource.getTitle());
            // 每个lesson播放前都发送一条数据
            if (newVideo) {
                // Carries the lesson id that the MSG_ADD_STUDY_COUNT task reads back to increment
                // the study count off the main thread.
                Bundle bundle = new Bundle();
                bundle.putLong("", currentLesson.lessonId);
                // Type 1 is MSG_ADD_STUDY_COUNT.
                submitTask(new RecordTask(1, bundle));
                // 初始记录时间
                reportProgress(0, currentLesson.duration);
            }

            // movieRecord is nulled by pause, seek, error and playVideo, so those paths create a
            // fresh record here. It survives onPlayComplete, so a replay after completion takes
            // the resume branch instead.
            if (movieRecord == null) {
                // 新的视频，初始化LessonMovieRecord
                ThreadPoolHelper.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        AccountService account = (AccountService) MainApplication.getInstance().getService(ServiceKeys.accountKey);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The organisation id stays 0 when nobody is logged in or the user
                                // info is missing.
                                long orgId = 0;
                                if (account != null && account.isLoggedIn()) {
                                    UserInfo userInfo = ((Account) account.getAccount()).getUserInfo();
                                    if (userInfo != null) {
                                        orgId = userInfo.enterpriseId;
                                    }
                                }
                                // The last argument is 1 when the source has an http URL and 2
                                // otherwise.
                                movieRecord = new LessonMovieRecord(
                                        Long.parseLong(videoSource.getTitle()),
                                        orgId,
                                        videoSource.hasHttpUrl() ? 1 : 2);
                                // 竖屏时标记
                                if (!getView().getVideoPlayer().isLandscape()) {
                                    movieRecord.setUsedToSetFullScreen(true);
                                }
                                // When the record force-updates, it asks the shared manager to
                                // write its records to a local file asynchronously.
                                movieRecord.setOnForceUpdateListener(new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        if (recordManager != null) {
                                            recordManager.asyncWriteToLocalFile(MainApplication.getInstance());
                                        }
                                        return null;
                                    }
                                });
                                // Registering with the static manager is what lets the commit()
                                // calls in pause, seek and error persist this record.
                                recordManager.addRecords(movieRecord);
                                movieRecord.recordStart(0);
                            }
                        });
                    }
                });
            } else {
                // 停止后继续播放
                movieRecord.recordResume(videoSource.getPosition() > 0 ? (int) videoSource.getPosition() / 1000 : 0);
            }

            // Remembers the started video so the next onPlayStart can tell a resume from a switch.
            currentVideoId = Long.parseLong(videoSource.getTitle());
        }

        @Override
        public void onPlayComplete(VideoSource videoSource, long position, long duration) {
            // The try prints any exception from the record or the report instead of letting it
            // reach the player.
            try {
                movieRecord.recordPause((int) (position / 1000));
                reportProgress(position, duration);

                // With a zero start, any report before the next onPlayStart measures from the
                // epoch. That value is far above 300 s, or wraps negative in the int cast, so
                // reportProgress records 0 seconds for it.
                sessionStartTime = 0L;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPlayPause(VideoSource videoSource, long position, long duration) {
            // Pausing closes the record at the current second, persists it with commit, and drops
            // it so playback restarts with a new record. It then reports the time played since the
            // last report.
            if (movieRecord != null) {
                movieRecord.recordStop((int) (position / 1000));
                recordManager.commit();
                movieRecord = null;
                reportProgress(position, duration);
            }

            sessionStartTime = 0L;
        }

        @Override
        public void onSeek(VideoSource videoSource, long position) {
            // A seek closes the record at the target second. It then clears previousLesson,
            // reports with the seek position as both values, and queues a breakpoint of 0 for the
            // current lesson.
            if (movieRecord != null) {
                movieRecord.recordStop((int) (position / 1000));
                recordManager.commit();
                movieRecord = null;
            }

            // 取消追加记录
            previousLesson = null;

            // 重置时间
            reportProgress(position, position);
            // 保存断点
            sendProgressMessage(currentLesson.lessonId, 0);
        }

        @Override
        public void onPlayError(VideoSource videoSource, long position, long duration, String description) {
            // 错误需要上报
            ErrorUploadManager.getInstance().reportError("VideoCourseActivity", description);

            // Closes the record the same way pause does, but sends no time report and leaves
            // sessionStartTime unchanged.
            if (movieRecord != null) {
                movieRecord.recordStop((int) (position / 1000));
                recordManager.commit();
                movieRecord = null;
            }
        }

        @Override
        public void onProgressUpdate(long position, long duration) {
            // 保存断点
            sendProgressMessage(currentLesson.lessonId, (int) position);

            // 当前播放了多长时间
            long curPlayDuration = System.currentTimeMillis() - sessionStartTime;
            // Reports only when more than 58 100 ms and less than 174 000 ms have passed since the
            // last report. Because reportProgress restarts the interval, continuous playback
            // reports about once a minute. A zeroed start, or a gap of 174 s or more, skips
            // reporting until the next start or pause.
            if (curPlayDuration < 174000L && (curPlayDuration - 58000L) > 100) {
                if (movieRecord != null) {
                    // forceUpdate fires the listener set in onPlayStart, which flushes the
                    // manager's records to a local file.
                    movieRecord.forceUpdate((int) (position / 1000));
                }
                reportProgress(position, duration);
            }
        }

        /**
         * Id parsed from the last started source's title. It starts at 0, so the first start of
         * any nonzero id counts as a new video.
         */
        private long currentVideoId;

        /**
         * Time of the last report; it also becomes the start of the next counting interval.
         */
        private long lastReportTime;

        /**
         * Turns the time since sessionStartTime into whole seconds and queues a MSG_RECORD_LESSON
         * task. It is called from the listener callbacks and from onEvent category 15.
         */
        private void reportProgress(long position, long duration) {
            int positionSec = (int) (position / 1000);
            // Position in seconds, snapped to the lesson duration when within 3 s of the end. With
            // a 600 s lesson, 597 500 ms gives 597, and 597 + 3 >= 600 records 600; 590 000 ms
            // records 590.
            int durationSec = positionSec + 3 >= currentLesson.duration ? currentLesson.duration : positionSec;

            // 单次统计的时间超过5分钟时记为0
            lastReportTime = System.currentTimeMillis();
            // Elapsed time plus the carried remainder, in whole seconds.
            int curPlayDuration = (int) ((leftoverMillis + lastReportTime - sessionStartTime) / 1000);
            leftoverMillis = (int) ((lastReportTime - sessionStartTime) % 1000);
            if (leftoverMillis > 1000) {
                leftoverMillis = 0;
            }

            // Intervals over 300 s (five minutes) or below zero count as 0.
            if (curPlayDuration > 300 || curPlayDuration < 0) {
                curPlayDuration = 0;
            }

            // The next interval begins at this report, so no time is counted twice.
            sessionStartTime = lastReportTime;
            Bundle bundle = new Bundle();
            bundle.putInt("time", curPlayDuration);
            bundle.putInt("", durationSec);
            bundle.putParcelable("data", currentLesson);
            // While previousLesson is set (from onLessonSelected until the next onPlayStart or
            // onSeek), it overwrites the same key, so the time is charged to the lesson that was
            // playing before the switch.
            if (previousLesson != null) {
                bundle.putParcelable("data", previousLesson);
            }
            // Type 3 is MSG_RECORD_LESSON.
            submitTask(new RecordTask(3, bundle));
        }
    }

    private PlayerListener playerListener;
    /**
     * Main-looper handler that playVideo uses to delay setting the player's data source.
     */
    private Handler handler;
    /**
     * A single thread, so tasks from submitTask run one at a time in the order they were queued.
     */
    private ExecutorService executor;
    /**
     * Ids added each time a MSG_RECORD_LESSON task runs; playVideo seeks to the saved breakpoint
     * only for lessons in this list.
     */
    private List<Long> finishedLessonIds;
    /**
     * Lesson playing before the last onLessonSelected, kept so its pending time can still be
     * reported; onPlayStart and onSeek clear it.
     */
    private LessonBean previousLesson;
    /**
     * Static, so every presenter instance shares one manager and its pending movie records.
     */
    private static LearningTimeRecordManager recordManager = new LearningTimeRecordManager(null);
    /**
     * Open record for the current play session, or null between sessions.
     */
    private MovieMediaRecord movieRecord;

    @Nullable
    private volatile PlayRecordBinderMaster playRecordBinder;

    /**
     * Double-checked lazy lookup of the play-record service, called from the executor thread.
     * Locking on the class object serialises the first lookup across all instances.
     */
    @NonNull
    private PlayRecordBinderMaster getPlayRecordBinder() {
        if (playRecordBinder == null) {
            synchronized (PlayRecordBinderMaster.class) {
                if (playRecordBinder == null) {
                    playRecordBinder = (PlayRecordBinderMaster) MainApplication.getInstance().getService(ServiceKeys.playRecordKey);
                }
            }
        }
        return playRecordBinder;
    }

    /**
     * Same double-checked lazy lookup as getPlayRecordBinder, for the download service.
     */
    @NonNull
    private CourseDownloadManager getDownloadManager() {
        if (downloadManager == null) {
            synchronized (CourseDownloadManager.class) {
                if (downloadManager == null) {
                    downloadManager = (CourseDownloadManager) MainApplication.getInstance().getService(ServiceKeys.downloadKey);
                }
            }
        }
        return downloadManager;
    }

    /**
     * Builds userPrefix from the current account, creates the listener, handler, executor and
     * list, and registers a download callback. It ends by calling start(), so the view must be
     * able to show loading while the presenter is still being constructed.
     */
    public VideoCoursePresenter(VideoCourseContract.View2 view, VideoCourseContract.Presenter presenter, long lessonId) {
        super(view, presenter);

        AccountDelegate account = (AccountDelegate) MainApplication.getInstance().getService("account");
        if (account != null && account.getCurrentAccount() != null) {
            userInfo = account.getCurrentAccount().getUserInfo();
        }
        this.lessonId = lessonId;
        this.prefs = MainApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (userInfo != null) {
            userPrefix = "" + userInfo.uid + "." + userInfo.enterpriseId + ".";
        }

        playerListener = new PlayerListener();
        // Passing the listener to the view is how player callbacks reach PlayerListener.
        view.showPlayStatus(playerListener);
        handler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
        finishedLessonIds = new ArrayList<>();

        // On a download change, this looks up the record for the current lessonId on the calling
        // thread. It then posts the view update to the main thread and skips it if the view is
        // gone.
        presenter.setDownloadCallback(new DataChangeListener() {
            @Override
            public void onDataChange() {
                final ContentItem record = getModel().findDownloadRecord(VideoCoursePresenter.this.lessonId);
                if (record != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            VideoCourseContract.View2 view = getView();
                            if (view != null) {
                                view.addDownloadTask(record);
                            }
                        }
                    });
                }
            }
        });

        start();
    }

    /**
     * Adds or cancels a collection for the id with content type 4 on an io thread. A success
     * result is ignored, failures are only printed, and the view is not updated.
     */
    @Override
    public void onCollectChanged(long id, boolean collected) {
        if (collected) {
            QxtRetrofitManager.Companion.getInstance()
                    .getApiService()
                    .addCollectBean(id, 4)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean bean) throws Exception {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        } else {
            QxtRetrofitManager.Companion.getInstance()
                    .getApiService()
                    .cancelCollectBean(id, 4)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean bean) throws Exception {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    @Override
    public void onProgressChanged(int offset, int limit) {
        // Offset and limit go straight to the model; on error the view receives a null list.
        getModel().loadPlayList(offset, limit, new ResultCallback2<List<VideoItem>>() {
            @Override
            public void onSuccess(List<VideoItem> list) {
                VideoCourseContract.View2 view = getView();
                if (view != null) {
                    view.showPlayList(list);
                }
            }

            @Override
            public void onError(int i, String s) {
                VideoCourseContract.View2 view = getView();
                if (view != null) {
                    view.showPlayList(null);
                }
            }
        });
    }

    /**
     * Shows loading and loads lessonId, then showLessonList fetches the playlist around it. The
     * course is shown both here and again when the playlist arrives.
     */
    @Override
    public void start() {
        getView().showLoading();
        getModel().loadLessonAsync(lessonId, new ResultCallback<VideoItem>() {
            @Override
            public void onResult(boolean success, VideoItem data) {
                // Runs for both success values, passing data on to loadPlayListAround as received.
                showLessonList(data);

                VideoCourseContract.View2 view = getView();
                if (view != null) {
                    view.showCourse(getModel().getCourse());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                VideoCourseContract.View2 view = getView();
                if (view != null) {
                    view.showErrorMessage(errorCode, message);
                }
            }
        });
    }

    @Override
    public void onLessonSelected(final VideoItem item) {
        // The old lesson is kept so time still pending for it is reported against it until
        // playback of the new one starts.
        previousLesson = currentLesson;
        currentLesson = item.lesson;
        lessonId = item.lesson.lessonId;

        final VideoCourseContract.View2 view = getView();

        view.hideLoading();
        view.showNetworkError();
        // 开始调用接口
        view.showLoadingDialog();

        getModel().loadLessonAsync(item.lesson.lessonId, new ResultCallback<VideoItem>() {
            @Override
            public void onResult(boolean success, final VideoItem data) {
                try {
                    VideoCourseContract.View2 view = getView();
                    if (view != null) {
                        view.showLesson(data.lesson);
                        // 更新下载情况
                        List<ContentItem> records = getDownloadManager().getLessonsAll(data.lesson.courseId);
                        ContentItem find = null;
                        for (ContentItem record : records) {
                            if (record.getRealContentId() == item.lesson.lessonId) {
                                find = record;
                            }
                        }
                        data.download = find;
                        view.addDownloadTask(data.download);

                        // 额外处理视频播放地址
                        final ControlItemBuilder control = getModel().onLessonSelected(data);
                        // When success is true, the method stops here after updating download
                        // state. URL resolution and playback below run only when success is false.
                        if (success) {
                            return;
                        }

                        if (data.videoSource.url.startsWith("bily://")) {
                            Map<String, String> param = new HashMap<>();
                            param.put("isBackend", String.valueOf(false));
                            param.put("device", "android");
                            AudioUrlHelper.requestProtectUrl(
                                    1,
                                    data.lesson.lessonId,
                                    param,
                                    new ResultCallback2<String>() {
                                        @Override
                                        public void onSuccess(String s) {
                                            playVideo(view, data, control, s);
                                        }

                                        @Override
                                        public void onError(int i, String message) {
                                            // On failure the dialog is closed, VIP permission
                                            // handling runs, the tip is shown, and the player gets
                                            // the bare source from createVideoPlayer so it still
                                            // has a data source.
                                            view.hideLoadingDialog();
                                            MainAudioService.handleVipPermissionError(i, message);
                                            view.showTipMessage(i, message);
                                            // 设置数据源
                                            view.showPlaybackInfo(createVideoPlayer(lessonId));
                                        }
                                    });

                        } else {
                            playVideo(view, data, control, data.videoSource.url);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in this callback, including from the download lookup, is
                    // printed and swallowed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                VideoCourseContract.View2 view = getView();
                if (view != null) {
                    view.hideLoadingDialog();
                    view.showTipMessage(errorCode, message);
                    // Load failure also gives the player a bare source for lessonId after the tip
                    // is shown.
                    view.showPlaybackInfo(createVideoPlayer(lessonId));
                }
            }
        });
    }

    /**
     * Clears movieRecord so the next onPlayStart opens a fresh record for this lesson. It makes
     * sure a builder exists and sets its URL, then one second later hands it to the view and
     * restores the breakpoint.
     */
    private void playVideo(final VideoCourseContract.View2 view, final VideoItem data, ControlItemBuilder control, String url) {
        movieRecord = null;
        if (control == null) {
            control = createVideoPlayer(currentLesson.lessonId);
        }
        control.source.url = url;
        final ControlItemBuilder builder = control;
        // 延时设置播放器的数据源
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 设置数据源
                view.showPlaybackInfo(builder);
                // Saved breakpoint minus 1 s, so playback resumes slightly before where it
                // stopped. With a saved 65 000, this gives 64 000: a lesson in finishedLessonIds
                // seeks there, otherwise 64 > 10 and the view gets updateLessonStatus. No saved
                // value returns -1, which becomes -1001 and fails both tests.
                int currentProgress = getLocalProgress(data.lesson.lessonId) - 1000;
                if (finishedLessonIds.contains(data.lesson.lessonId) && currentProgress > 1000) {
                    // seek到附近
                    view.getVideoPlayer().seekTo(currentProgress);
                } else if (currentProgress / 1000 > 10) {
                    view.updateLessonStatus(currentProgress);
                }
            }
        }, 1000);
    }

    @Override
    public List<LessonBean> getLessonList() {
        return getModel().getLessons();
    }

    @Override
    public boolean onPlaybackRequested(ControlItemBuilder control) {
        // 有播放地址直接播放，否则调用开始方法来刷新播放地址
        if (control != null && control.source != null) {
            return false;
        }
        start();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Queued tasks still finish, but every later submitTask call is rejected and logged, so
        // records made after back are dropped.
        executor.shutdown();
    }

    @Override
    public void onEvent(int category, Object[] args) {
        // For category 15, args[0] is the duration and args[1] the position in ms when both are
        // present; otherwise the position comes from the player and the duration stays 0.
        if (category == 15) {
            int duration = 0;
            int position = 0;
            if (args != null && args.length > 1) {
                duration = (int) args[0];
                position = (int) args[1];
            } else {
                position = getView().getVideoPlayer().getCurrentPosition();
            }

            // Flags a seek-back when the position is more than 1 s before the duration. For
            // example, duration 120 000 and position 60 000 give 119 000 > 60 000. With duration 0
            // the threshold is -1000, so a non-negative position never sets the flag.
            int backTime = duration - 1000;
            if (backTime > position) {
                if (movieRecord != null) {
                    // 判断是否播放出现了回退现象
                    movieRecord.setUsedToSeekBack(true);
                }
            }
            sendProgressMessage(currentLesson.lessonId, position);
            playerListener.reportProgress(position, currentLesson.duration);
        } else if (category == 2004) {
            // 加载时长
            if (args != null && args.length >= 1 && movieRecord != null) {
                // args[0] must be a Long, or the cast throws ClassCastException.
                long loadTime = (Long) args[0];
                movieRecord.setLoadTime(loadTime);
            }
        }
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onLessonUpdated(final VideoItem item) {
        // The network-condition dialog needs the top activity, so without one nothing happens.
        Activity activity = MainApplication.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }

        if (!NetworkVideoConditionManager.isAllowed()) {
            // When video over the current network is not allowed, the download starts only after
            // the user confirms in the dialog.
            NetworkVideoConditionManager.showConditionDialog(activity, 10002, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadLesson(item.lesson);
                }
            }, null);
        } else {
            if (item != null) {
                downloadLesson(item.lesson);
            }
        }
    }

    @Override
    public void onPlayIndexChanged(int index) {
        // Index 2 marks the open record as having used full screen.
        if (index == 2) {
            if (movieRecord != null) {
                movieRecord.setUsedToSetFullScreen(true);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void onDownloadProgress(final long lessonId, final int progress) {
        // 拉接口获取信息
        getModel().loadLessonDetail(lessonId, new ResultCallback<LessonDetailBean>() {
            @Override
            public void onResult(boolean success, LessonDetailBean data) {
                VideoCourseContract.View2 view = getView();
                if (view != null) {
                    view.showLessonDetail(data, progress);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    public void onDetach() {

    }

    private void downloadLesson(final LessonBean lesson) {
        // Refuses when a record with status 1024 already exists for the lesson, or when the loaded
        // course is missing or is a different course.
        ContentItem task = getDownloadManager().findRecordWithStatus(lesson.lessonId, 1024);
        if (task != null) {
            ToastUtils.messageToast(MainApplication.getInstance(), "已存在下载任务中", 0);
            return;
        }
        // 开始下载任务
        CourseBean course = getModel().getCourse();
        if (course == null || course.courseId != lesson.courseId) {
            ToastUtils.failToast(MainApplication.getInstance(), "", 0);
            return;
        }

        VideoInfo segment = null;
        VideoCourseContract.View2 view = getView();
        // The player's current segment, if any, selects media type 24 or 23 by its url; with no
        // segment the type is 23.
        if (view != null && view.getVideoPlayer() != null && view.getVideoPlayer().getVideoSource() != null) {
            if (view.getVideoPlayer().getVideoSource().getCurrentSegment() != null) {
                segment = getView().getVideoPlayer().getVideoSource().getCurrentSegment();
            }
        }

        ContentItem item = new ContentItem();
        item.setRealContentId(lesson.lessonId);
        item.setGroupContentId(lesson.courseId);

        item.setContentType(10);
        item.setDuration(lesson.duration);
        item.setCover(lesson.bigCover);
        item.setIndex(lesson.rank);
        item.setMediaType(segment != null && "".equals(segment.url) ? 24 : 23);
        item.setTitle(lesson.title);
        item.setLecturer(course.lecturer);
        item.setDownloadUrl(lesson.getDownloadUrl());
        item.setPayload(lesson);
        item.setTotalSize(lesson.downloadSize);
        // The batch is created right away but started only in the delayed runnable below.
        final DownloadRecordManager.DownloadBatch batch = getDownloadManager().createBatch(new ContentItem[]{item});

        // 更新课程列表
        final CourseRecord record = new CourseRecord(
                course.courseId,
                course.title,
                course.simpleIntro,
                course.cover,
                course.latestUpdateTime,
                course.updateCount,
                course.totalCount,
                course.bizType);
        // The course record carries its JSON and the bean itself before it is registered with the
        // download manager.
        record.setJson(course.json());
        record.setTag(course);
        getDownloadManager().addCourseDownload(record);

        // After 500 ms the stored record is looked up again by status 1024, bound to the model and
        // shown. The batch starts only if the view is still attached at that moment.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoCourseContract.View2 view = getView();
                if (view != null) {
                    ContentItem bindItem = getDownloadManager().findRecordWithStatus(lesson.lessonId, 1024);
                    // 绑定下载记录
                    getModel().bindDownloadRecord(bindItem);
                    view.addDownloadTask(bindItem);

                    batch.startTasks();
                }
            }
        }, 500);

        // The unsaved item is shown at once, ahead of the delayed bind.
        VideoCourseContract.View2 view2 = getView();
        if (view2 != null) {
            view2.addDownloadTask(item);
            // 添加到下载列表
            ToastUtils.successToast(MainApplication.getInstance(), "", 0);
        }
    }

    private void showLessonList(final VideoItem item) {
        // Loads the playlist page containing the item and scrolls to its index, falling back to 0
        // when the item is not in the list.
        getModel().loadPlayListAround(item, new ResultCallback2<List<VideoItem>>() {
            @Override
            public void onSuccess(List<VideoItem> list) {
                final VideoCourseContract.View2 view = getView();
                if (view != null) {
                    view.hideLoading();
                    // 在分页中找到位置
                    int i = list.indexOf(item);
                    view.showCourse(getModel().getCourse());
                    view.showPlayListAt(list, i < 0 ? 0 : i);
                }
            }

            @Override
            public void onError(int i, String s) {
                VideoCourseContract.View2 view = getView();
                if (view != null) {
                    view.showErrorMessage(i, s);
                }
            }
        });
    }

    private ControlItemBuilder createVideoPlayer(long lessonId) {
        // Both the builder and the source are titled with the lesson id, which PlayerListener
        // parses as the video id.
        ControlItemBuilder builder = new ControlItemBuilder(String.valueOf(lessonId), new VideoSource(String.valueOf(lessonId), "", ""));
        builder.markImportant();
        return builder;
    }

    private void saveLocalProgress(long lessonId, int progress) {
        // Non-positive ids are ignored.
        if (lessonId <= 0) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(userPrefix + lessonId, progress);
        // apply() writes asynchronously on API 9 and above; older versions block on commit().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Returns 0 for a non-positive id and -1 when nothing is saved. A value stored as a long makes
     * getInt throw, so the catch reads it with getLong and casts it to int.
     */
    private int getLocalProgress(long lessonId) {
        int time = 0;
        try {
            if (lessonId > 0) {
                time = prefs.getInt(userPrefix + lessonId, -1);
            }
        } catch (Exception e) {
            time = (int) prefs.getLong(userPrefix + lessonId, -1);
        }
        return time;
    }

    /**
     * Message types switched on in RecordTask.run; the literals 1 and 3 passed by PlayerListener
     * match these.
     */
    private static final int MSG_ADD_STUDY_COUNT = 1;
    private static final int MSG_SAVE_PROGRESS = 2;
    private static final int MSG_RECORD_LESSON = 3;

    /**
     * Work item run on the executor thread; its type selects which bundle keys run() reads.
     */
    private class RecordTask implements Runnable {
        private int messageType;
        private Bundle bundle;


        public RecordTask(int messageType, Bundle bundle) {
            this.messageType = messageType;
            this.bundle = bundle;
        }

        @Override
        public void run() {
            switch (messageType) {
                case MSG_ADD_STUDY_COUNT:
                    long lessonId = bundle.getLong("");
                    // 增加学习数量
                    getPlayRecordBinder().addStudyLessonVideoCount(lessonId);
                    break;
                case MSG_SAVE_PROGRESS:
                    long id = bundle.getLong("", -1);
                    int progress = bundle.getInt("video_progress", -1);
                    // Both the id and the progress must be present; -1 marks a missing value.
                    if (id != -1 && progress != -1) {
                        saveLocalProgress(id, progress);
                    }
                    break;
                case MSG_RECORD_LESSON:
                    LessonBean lesson = bundle.getParcelable("data");
                    int time = bundle.getInt("time", -1);
                    int pos = bundle.getInt("", -1);
                    // 记录播放情况
                    if (lesson != null && time >= 0) {
                        // The record takes pos as the position in seconds and time as the learning
                        // seconds. A time of 0 is still recorded, since only a negative time is
                        // skipped.
                        LessonRecordEntity e = new LessonRecordEntity(lesson.lessonId, lesson.courseId, lesson.title, lesson.bigCover, lesson.duration, 0L, pos, 0.0, time);
                        getPlayRecordBinder().recordLesson(lesson.courseId, e);
                    }
                    // Marks currentLesson, not the bundle's lesson, as finished, so a report
                    // charged to previousLesson still marks the new lesson, and repeated reports
                    // add duplicate ids.
                    finishedLessonIds.add(currentLesson.lessonId);
                    break;
                default:
                    break;
            }
        }

        public static final String KEY_POSITION = "";
        public static final String KEY_VIDEO_PROGRESS = "video_progress";
        public static final String KEY_TIME = "time";
        public static final String KEY_LESSON_ID = "";
        public static final String KEY_LESSON = "data";
    }

    /**
     * Progress is in ms. It is called on every progress update, so each tick queues one
     * preferences write.
     */
    private void sendProgressMessage(long id, int progress) {
        Bundle bundle = new Bundle();
        bundle.putLong("", id);
        bundle.putInt("video_progress", progress);
        submitTask(new RecordTask(MSG_SAVE_PROGRESS, bundle));
    }

    /**
     * Submissions after onBackPressed's shutdown throw RejectedExecutionException, which is only
     * logged.
     */
    private void submitTask(Runnable runnable) {
        try {
            executor.submit(runnable);
        } catch (RejectedExecutionException e) {
            LogUtils.error(TAG, "---submit---rejected---");
        }
    }
}
