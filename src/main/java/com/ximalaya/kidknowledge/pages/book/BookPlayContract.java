package com.ximalaya.kidknowledge.pages.book;

import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.book.listbooks.BooksBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.pages.audioplay.PlayRecordListener;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;

import java.util.List;

/**
 * Contract for the book player screen, grouping the interfaces its player side and list side
 * implement.
 */
public interface BookPlayContract {
    interface BookPlayPresenter extends Model<BookPlayView> {
        void setPageIndex(int pageIndex);

        void setPosition(long position);

        void loadBookDetail(long id, ResultCallback2<BookBean> callback);

        void setBook(BookBean book);

        void loadBooks(ResultCallback2<BooksBean> callback);

        void setBookList(List<BookBean> books, int pageIndex);

        BookBean getBook();

        void seekTo(long position);

        long getPosition();

        void setStartPosition(long position);

        long getDuration();

        long getLastPosition();

        int getPageIndex();

        LessonDetailDataBean getLessonDetail();
    }

    /**
     * Besides its own methods, the player view also acts as seek bar listener, play record
     * listener and player status listener, so one object receives all playback callbacks.
     */
    interface BookPlayView extends SeekBar.OnSeekBarChangeListener, Presenter, PlayRecordListener, IXmPlayerStatusListener {
        void showPage(int pageIndex);

        void updateProgress(long position, boolean isFromUser);

        void onPlay();

        void onPause();

        void onNext();

        void onPrevious();

        void onStop();

        void onComplete();

        void onRetry();

        /**
         * May return null; callers must check before use.
         */
        @Nullable
        CourseBean getCourse();

        /**
         * May return null; callers must check before use.
         */
        @Nullable
        BookBean getCurrentBook();

        void onRelease();
    }

    /**
     * The list view also gets player status callbacks directly, not only through the player view.
     */
    interface BookListView extends BaseView<BookPlayView>, IXmPlayerStatusListener {
        void showPosition(long position);

        void showBook(BookBean book);

        void showLessonDetail(LessonDetailDataBean lessonDetail);

        void showTrackList(List<Track> tracks, int sortOrder);

        void setLoading(boolean loading);

        void seekTo(long currentPosition);

        void setPlaying(boolean isPlaying);

        int getPlayMode();

        void onPlayerReady();

        boolean isPlaying();

        void onPlayError();
    }
}
