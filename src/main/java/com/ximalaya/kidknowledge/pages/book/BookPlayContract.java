/*
 * Declares the contracts for a book-playing screen in three nested interfaces. BookPlayPresenter
 * holds the ids, count and current book, and loads data asynchronously through ResultCallback2
 * callbacks. BookPlayView takes playback commands and collect actions, and also receives seek-bar,
 * play-record and player-status events. BookListView renders a book, its lesson detail, a track
 * list and the play state, and it hears about failed collect requests.
 */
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

public interface BookPlayContract {
    /**
     * The ids, count and book are set and read back in matching setter and getter pairs. The two
     * load methods report their results asynchronously through ResultCallback2 rather than
     * returning them. Lesson detail can only be read here.
     */
    interface BookPlayPresenter extends Model<BookPlayView> {
        void setBookCount(int bookCount);

        void setCurrentId(long currentId);

        void loadBookDetail(long id, ResultCallback2<BookBean> callback);

        void setBook(BookBean book);

        void loadBooks(ResultCallback2<BooksBean> callback);

        /**
         * The page index is passed along with the list, so each call carries one page of books.
         */
        void setBookList(List<BookBean> books, int pageIndex);

        BookBean getBook();

        void setBookId(long bookId);

        long getCurrentId();

        void setLessonId(long lessonId);

        long getBookId();

        long getLessonId();

        int getBookCount();

        LessonDetailDataBean getLessonDetail();
    }

    /**
     * A single implementation receives UI seek-bar changes, play-record callbacks and player
     * service status events, alongside the playback and collect commands.
     */
    interface BookPlayView extends SeekBar.OnSeekBarChangeListener, Presenter, PlayRecordListener, IXmPlayerStatusListener {
        void playIndex(int index);

        void setLiked(long bookId, boolean liked);

        void loadBooks();

        void loadBookDetail();

        void playPrevious();

        void playNext();

        void playOrPause();

        void release();

        void addCollect();

        /**
         * May return null, so callers must check the result before using it.
         */
        @Nullable
        CourseBean getCourse();

        @Nullable
        BookBean getCurrentBook();

        void cancelCollect();
    }

    /**
     * The two collect-failure callbacks pass the book id, so the view can tell which book's
     * request failed.
     */
    interface BookListView extends BaseView<BookPlayView>, IXmPlayerStatusListener {
        void onAddCollectFailed(long bookId);

        void showBook(BookBean book);

        void showLessonDetail(LessonDetailDataBean lessonDetail);

        /**
         * The sort order is passed together with the tracks, so the view knows which order the
         * list is in.
         */
        void showTrackList(List<Track> tracks, int sortOrder);

        void showPlayState(boolean playing);

        void onCancelCollectFailed(long bookId);

        void setPlaying(boolean isPlaying);

        int getPlayMode();

        void onPlayerReady();

        boolean isPlaying();

        void onPlayError();
    }
}
