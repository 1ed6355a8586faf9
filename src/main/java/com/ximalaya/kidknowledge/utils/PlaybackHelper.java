/*
 * Static helpers that drive the XmPlayerManager singleton: play, pause, seek, next and previous,
 * plus queries for position, list size, playing and buffering. Course, lesson and book beans are
 * turned into Track lists by TrackConverter and passed to playTracks. playTracks either starts the
 * list or only loads it, and can show the play bar on the top activity. Entry points that receive
 * an Intent do the conversion on a ThreadPoolHelper thread while the activity is launched.
 * playCurrent holds back streaming on mobile data unless NetworkAudioConditionManager allows it,
 * and shows a dialog instead. playLesson rebuilds a course's play list from downloaded lesson
 * audio inside an Rx Completable.
 */
package com.ximalaya.kidknowledge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.PlayBarListener;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonDataBean;
import com.ximalaya.kidknowledge.track.TrackConverter;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.service.download.NetworkAudioConditionManager;
import com.ximalaya.kidknowledge.service.record.MainAudioService;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import io.reactivex.CompletableSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

public class PlaybackHelper {

    /**
     * Replaces the whole player list with a one-element list and starts it at position 0; a null
     * track leaves the player untouched.
     */
    public static void playSingleTrack(Context context, Track track, boolean autoPlay, View view) {
        if (track == null) {
            return;
        }
        XmPlayerManager.getInstance(context.getApplicationContext()).playList(Arrays.asList(new Track[]{track}), 0);
    }

    // 跳转到指定百分比的播放进度
    public static void seekByPercent(float percent) {
        XmPlayerManager.getInstance(MainApplication.getInstance()).seekToByPercent(percent);
    }

    /**
     * Starts the item at index in the current player list, passing true as the second play flag
     * where the two-argument overload below passes false.
     */
    public static void playIndex(Context context, int index, boolean isCache) {
        XmPlayerManager.getInstance(context).play(index, true);
    }

    public static void playIndex(Context context, int index) {
        XmPlayerManager.getInstance(context).play(index, false);
    }

    //播放上一首
    public static void playPrevious(Context context) {
        XmPlayerManager.getInstance(context).playPre();
    }

    //播放下一首
    public static void playNext2(Context context) {
        XmPlayerManager.getInstance(context).playNext();
    }

    public static int getCurrentPosition(Context context) {
        return XmPlayerManager.getInstance(context).getPlayCurrPositon();
    }

    /**
     * Appends to the player's existing list without changing what is currently playing.
     */
    public static void addToPlayList(List<Track> list) {
        XmPlayerManager.getInstance(MainApplication.getInstance()).addPlayList(list);
    }

    /**
     * With showPlaybar, the list is started through playList; without it, setPlayList only loads
     * the list and the index. The play bar is shown only when showPlaybar is set, tracks is
     * non-empty and the top activity implements PlayBarListener.
     */
    public static void playTracks(final List<Track> tracks, int index, boolean showPlaybar) {
        Activity context = MainApplication.getInstance().getTopActivity();
        if (showPlaybar && tracks != null && tracks.size() > 0 && context != null && context instanceof PlayBarListener) {
            PlayBarListener playBarListener = ((PlayBarListener) context);
            // The play bar call is posted to the main looper because this method is also reached
            // from ThreadPoolHelper threads. As a result, the player call below runs before the
            // play bar is laid out.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    playBarListener.playBarLayout(0);
                }
            });
        }

        if (showPlaybar) {
            XmPlayerManager.getInstance(MainApplication.getInstance()).playList(tracks, index);
        } else {
            XmPlayerManager.getInstance(MainApplication.getInstance()).setPlayList(tracks, index);
        }
    }

    public static int getPlayListSize2() {
        XmPlayerManager mPlayerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
        return mPlayerManager.getPlayListSize();
    }

    /**
     * Resuming goes through playCurrent rather than calling play directly, so the mobile-data
     * check also applies to the play/pause toggle.
     */
    public static void togglePlay(Context context) {
        final XmPlayerManager mPlayerManager = XmPlayerManager.getInstance(context);
        if (mPlayerManager.isPlaying()) {
            mPlayerManager.pause();
        } else {
            playCurrent();
        }
    }

    public static Boolean isPlaying2() {
        return XmPlayerManager.getInstance(MainApplication.getInstance()).isPlaying();
    }

    public static boolean isBuffering2() {
        return XmPlayerManager.getInstance(MainApplication.getInstance()).isBuffering();
    }

    /**
     * Completes at once, with nothing played, if the download service is not registered. Otherwise
     * nothing runs until the Completable is subscribed, and no scheduler is set here, so loading
     * and conversion run on the subscriber's thread.
     */
    public static io.reactivex.Completable playLesson(final long courseId, final long lessonId) {
        final CourseDownloadManager manager = (CourseDownloadManager) MainApplication.getInstance().getService(ServiceKeys.downloadKey);
        if (manager == null) {
            return io.reactivex.Completable.complete();
        }
        return io.reactivex.Single.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                return queryLessons();
            }

            public List<ContentItem> queryLessons() throws Exception {
                return manager.getLessonsAudio(courseId);
            }
        }).flatMapCompletable(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return buildPlayback((List<ContentItem>) o);
            }

            public CompletableSource buildPlayback(List<ContentItem> list) throws Exception {
                ListLessonDataBean listLessonDataBean = TrackConverter.downloadsToListLessonData(list);
                // If either conversion returns null, the stream completes without changing
                // playback.
                LessonDetailDataBean detailBean = TrackConverter.downloadToLessonDetail(lessonId, 22);
                if (detailBean == null || listLessonDataBean == null) {
                    return io.reactivex.Completable.complete();
                }
                // Only the track list is used; the start position is found below by matching
                // lessonId against each track's data id.
                List<Track> tracks = TrackConverter.lessonsToTracks(detailBean.course, listLessonDataBean.dataList, -1).first;
                int index = 0;
                try {
                    // Each track is tagged with play source 1002. index ends at the last track
                    // whose data id equals lessonId, or stays 0 if none match. For example, ids
                    // [5, 7, 9] with lessonId 9 give index 2. An exception inside the loop is
                    // printed, and playback continues with the index found so far.
                    for (int i = 0; i < tracks.size(); i++) {
                        if (tracks.get(i).getDataId() == lessonId) {
                            index = i;
                        }
                        tracks.get(i).setPlaySource(1002);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Passing true starts playback and shows the play bar, in the same way as the
                // other course entry points.
                PlaybackHelper.playTracks(tracks, index, true);
                return io.reactivex.Completable.complete();
            }
        });
    }

    /**
     * Resumes the player's current sound; does nothing when there is no current sound.
     */
    public static void playCurrent() {
        final XmPlayerManager mPlayerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
        Track track = (Track) mPlayerManager.getCurrSound(false);
        if (track == null) {
            return;
        }
        // 未下载、不允许流量播放且处于移动网络时，暂停并提示
        if (TextUtils.isEmpty(track.getDownloadedSaveFilePath()) && !NetworkAudioConditionManager.isAllowed()
                && NetworkType.isConnectMOBILE(MainApplication.getInstance())) {
            // Playback is paused first. About 500 ms later, the dialog is posted on the main
            // thread, and only if a top activity exists at that moment.
            mPlayerManager.pause();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity topActivity = MainApplication.getInstance().getTopActivity();
                    if (topActivity != null) {
                        MainAudioService.getInstance().showMobileDialog(topActivity);
                    }
                }
            }, 500);
        } else {
            // When mobile data is allowed, the player's data-flow switch is turned on before play.
            // Otherwise play is called with that switch left as it is, for example for downloaded
            // files or off mobile networks.
            if (NetworkAudioConditionManager.isAllowed()) {
                XmPlayerManager.getInstance(MainApplication.getInstance()).setDataFlowEnable(true);
            }
            XmPlayerManager.getInstance(MainApplication.getInstance()).play();
        }
    }

    public static void pause3(Context context) {
        XmPlayerManager.getInstance(context).pause();
    }

    /**
     * Returns without playing when course or lessons is null or the authorization check fails.
     * index must lie inside lessons, because lessons.get(index) runs before any conversion.
     */
    public static void startCourseLesson(Activity context, Intent intent, CourseBean course, final List<LessonBean> lessons, final int index) {
        if (course == null || lessons == null) {
            return;
        }
        if (!VipTools.checkAuthForInfo(context, lessons.get(index).authInfo)) {
            return;
        }
        // With an intent, conversion and playback run on the thread pool while the activity
        // starts; without one, they run on the caller's thread.
        if (intent != null) {
            final CourseBean finalCourse = course;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    playCourseLessons(finalCourse, lessons, index);
                }
            };
            ThreadPoolHelper.getInstance().execute(runnable);
            context.startActivity(intent);
        } else {
            playCourseLessons(course, lessons, index);
        }
    }

    /**
     * Wraps bookId in a BookBean that carries only its id and plays it as a one-book list at index
     * 0. A null context throws NullPointerException before anything else happens.
     */
    public static void playBook(@NonNull Activity context, @Nullable Intent intent, long bookId) {
        Objects.requireNonNull(context);
        final BookBean bookBean = new BookBean();
        bookBean.bookId = bookId;
        final List<BookBean> bookBeanList = new ArrayList<>(1);
        bookBeanList.add(bookBean);
        playBooks(context, intent, bookBeanList, 0);
    }

    public static void playBooks(Activity context, Intent intent, final List<BookBean> books, final int index) {
        // A null list or an index at or past the end returns quietly. For example, a size of 2
        // with an index of 2 does nothing.
        if (books == null || books.size() <= index) {
            return;
        }
        // Authorization is checked only for the book at index, not for the rest of the list.
        if (!VipTools.checkAuthForBook(context, books.get(index))) {
            return;
        }

        if (intent != null) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    playBookList(books, index);
                }
            };
            ThreadPoolHelper.getInstance().execute(runnable);
            context.startActivity(intent);
        } else {
            playBookList(books, index);
        }
    }

    /**
     * Converts the whole list, then starts at index in the converted tracks with the play bar
     * shown.
     */
    private static void playBookList(List<BookBean> books, int index) {
        List<Track> tracks = TrackConverter.booksToTracks(books);
        playTracks(tracks, index, true);
    }

    public static void playCourseLessons(final CourseBean course, final List<LessonBean> lessons, final int index) {
        // TrackConverter returns the track list together with the position to start from, and both
        // are passed on to playTracks.
        Pair<List<Track>, Integer> playData = TrackConverter.lessonsToTracks(course, lessons, index);
        playTracks(playData.first, playData.second, true);
    }

    public static void playCourseLessonDetails(final CourseBean course, final List<LessonDetailDataBean> lessons, final int index) {
        Pair<List<Track>, Integer> playData = TrackConverter.lessonDetailsToTracks(course, lessons, index);
        playTracks(playData.first, playData.second, true);
    }

    public static void playLessonDetails(final long courseId, final List<LessonDetailDataBean> lessons, final int index) {
        Pair<List<Track>, Integer> playData = TrackConverter.fiveLessonDetailsToTracks(courseId, lessons, index);
        playTracks(playData.first, playData.second, true);
    }

    // 获取音轨并加入播放列表
    public static List<Track> getCourseTracks(final CourseBean course, final List<LessonBean> lessons, final int index) {
        // Appends the converted tracks to the current list without starting them. The start
        // position from the converter is discarded, and the list is returned to the caller.
        Pair<List<Track>, Integer> playData = TrackConverter.lessonsToTracks(course, lessons, index);
        addToPlayList(playData.first);
        return playData.first;
    }

}
