/*
 * Declares the three roles of the audio player screen as nested interfaces. The first is a data
 * source that holds the current book, ids and lesson details and loads them through
 * ResultCallback2 callbacks. The second is a player interface that receives seek bar, player
 * status and play record events and exposes playback, favorite and lesson loading commands. The
 * third is a playlist view bound to that player interface. The player interface is the type
 * argument of both Model and BaseView, so the data source and the playlist view are each tied to
 * it; AudioPlayPresenter implements the data source.
 */
package com.ximalaya.kidknowledge.pages.audioplay;

import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.IContentBean;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.ListLessonDetailBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.common.listener.DataChangeListener;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;

import java.util.List;

public interface AudioPlayContract {
    /**
     * In AudioPlayPresenter the loaders call back asynchronously when online, but offline they may
     * call onSuccess directly from downloaded records on the caller's thread, so callers must
     * handle both.
     */
    interface AudioPlayDataSource extends Model<AudioPlayerView> {

        void setBook(BookBean book);

        BookBean getBook();

        void setCourseId(long courseId);
        long getCourseId();
        void setItemId(long itemId);
        long getItemId();

        void setCurrentId(long currentId);
        long getCurrentId();

        void setTotalCount(int totalCount);
        int getTotalCount();

        void loadBook(long id, ResultCallback2<BookBean> callback);

        void loadLessonDetail(long id, ResultCallback2<LessonDetailDataBean> resultCallback);
        void loadLessonList(long courseId, ResultCallback2<ListLessonDetailBean.Data> resultCallback);

        LessonDetailDataBean getLessonDetail();
        /**
         * AudioPlayPresenter sets this to the old current detail each time loadLessonDetail
         * succeeds online, so it trails the current detail by one successful load.
         */
        LessonDetailDataBean getPreviousLessonDetail();

        void addDownloadTask(ContentItem task);
        /**
         * AudioPlayPresenter treats the argument as a real content id and drops a finished record
         * from its maps after returning it once.
         */
        ContentItem getDownloadTask(long taskId);

        void setDataChangeListener(DataChangeListener dataChangeListener);

        void setLessonDetail(LessonDetailDataBean lessonDetailDataBean);
        void appendLessons(@NonNull LessonDetailDataBean lessonDetailDataBean, List<LessonBean> lessonBeanList, int position);
        void appendDetailLessons(@NonNull LessonDetailDataBean lessonDetailDataBean, List<LessonDetailDataBean> lessonBeanList, int position);
    }

    /**
     * Implementations receive seek bar changes and player status callbacks directly, since those
     * listener interfaces are inherited here alongside the playback commands.
     */
    interface AudioPlayerView extends SeekBar.OnSeekBarChangeListener, Presenter, PlayRecordListener, IXmPlayerStatusListener {
        void showTrack(PlayableModel playableModel, int dataMode);
        @Nullable CourseBean getCourse();
        @Nullable BookBean getBookInfo();
        void playIndex(int index);

        void loadLessonPage(int count, int action);

        void loadLesson(long lessonId);

        void setLiked(long id, boolean liked);

        IContentBean getCurrentContent();

        void loadCurrentLesson();

        void loadCurrentBook();

        void playPrevious();

        void playNext();

        void playOrPause();

        void onDownloadAll();

        void detachDataSource();

        void addFavorite();

        void bindLessonDetail(@NonNull LessonDetailDataBean lessonDetailDataBean);

        void removeFavorite();
    }

    interface PlaylistView extends BaseView<AudioPlayContract.AudioPlayerView>, IXmPlayerStatusListener {
        void setBook(BookBean book);
        void onRemoveFavoriteFailed(long favoriteId);
        void setLessonDetail(LessonDetailDataBean bean);

        void addDownloadTask(ContentItem task);

        void setPlaylist(List<Track> tracklist, int currentIndex);
        void appendPlaylist(List<Track> tracklist, int currentIndex);

        void onAddFavoriteFailed(long favoriteId);
        void showPlayState(boolean playing);
        void onTrackLoaded(int dataMode, String message);
        void setEmpty(boolean b);
        int getLessonType();
        boolean isAutoPlay();
        void refresh();
        void loadMore();
        int getAudioType();
    }
}
