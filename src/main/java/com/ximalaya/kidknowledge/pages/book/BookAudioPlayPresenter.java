/*
 * Sits between the book list/play view, the model and the app-wide XmPlayerManager, and listens to
 * player status events. Most player events go straight to the view. When the sound switches while
 * the view is not playing, the new track's id goes into the model, and either the book list or the
 * book detail is reloaded on the main thread. loadBooks fills the player's playlist and checks
 * access to the first book. loadBookDetail shows the book and pauses when access is denied, and
 * may start playback. Like and collect actions call the server and answer with toasts or with the
 * view's failure callbacks.
 */
package com.ximalaya.kidknowledge.pages.book;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.IContentBean;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.kidknowledge.bean.book.listbooks.BooksBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.service.record.MainAudioService;
import com.ximalaya.kidknowledge.track.TrackConverter;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.permission.PermissionHelper;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.http.cache.CachingHttpService;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

/**
 * book 播放的相关逻辑在这里。
 */

public class BookAudioPlayPresenter extends BasePresenter<BookPlayContract.BookListView, BookPlayContract.BookPlayPresenter> implements BookPlayContract.BookPlayView {

    public final String className = BookAudioPlayPresenter.class.getSimpleName();
    final int typeTwo = 2;
    final int typeThree = 3;
    private BookPlayContract.BookListView view;
    private BookPlayContract.BookPlayPresenter model2;
    /**
     * Bound to the main looper; used to post reloads out of the player's onSoundSwitch callback.
     */
    private Handler mainHandler;
    private CachingHttpService httpService;
    /**
     * The shared player singleton. The constructor registers this presenter as its listener, so
     * release must be called to stop callbacks.
     */
    private XmPlayerManager playerManager;
    private CourseDownloadManager downloadService;

    /**
     * Registers itself as the view's presenter and as a player status listener. It stays
     * registered until release removes it.
     */
    public BookAudioPlayPresenter(BookPlayContract.BookListView view, BookPlayContract.BookPlayPresenter model) {
        super(view, model);
        this.view = view;
        this.model2 = model;
        this.view.setPresenter(this);
        httpService = (CachingHttpService) MainApplication.getInstance().getService("http");
        downloadService = (CourseDownloadManager) MainApplication.getInstance().getService("download");
        mainHandler = new Handler(Looper.getMainLooper());
        playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
        playerManager.addPlayerStatusListener(this);
    }

    /**
     * Receives the previous and the new content whenever setContent runs; either may be null.
     */
    public interface ContentChangeListener {
        void onContentChanged(@Nullable IContentBean lastBean, @Nullable IContentBean current);//刷新
    }

    @Nullable
    private ContentChangeListener listener;
    @Nullable
    private IContentBean content;

    @Nullable
    public ContentChangeListener getListener() {
        return listener;
    }

    public void setListener(@Nullable ContentChangeListener listener) {
        this.listener = listener;
    }

    @Nullable
    public IContentBean getContent() {
        return content;
    }

    /**
     * The old value is read before it is overwritten, so the listener gets both. There is no
     * equality check, so setting the same bean again still notifies.
     */
    public void setContent(@Nullable IContentBean content) {
        IContentBean lastBean = getContent();
        this.content = content;
        if (getListener() != null) {
            getListener().onContentChanged(lastBean, getContent());
        }
    }

    @Override
    public void start() {
        // Loads only while a view is attached. The retry buttons in the error views come back
        // through here.
        if (getView() != null) {
            loadBooks();
        }
    }

    @Override
    public void loadBooks() {
        model2.loadBooks(new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                BooksBean booksBean = (BooksBean) data;
                // A null bean, null data or an empty list goes to onError with "内容为空", which shows
                // the retry error view.
                if (booksBean != null && booksBean.data != null && booksBean.data.size() != 0) {
                    List<Track> books = TrackConverter.booksToTracksWithStatus(booksBean.data);
                    //记录当前书籍到播放列表
                    if (XmPlayerManager.getInstance(MainApplication.getInstance()).getPlayList() != null && XmPlayerManager.getInstance(MainApplication.getInstance()).getPlayList().size() > 0) {
                        XmPlayerManager.getInstance(MainApplication.getInstance()).addPlayList(books);
                    } else {
                        XmPlayerManager.getInstance(MainApplication.getInstance()).playList(books, 0);
                    }
                    // loadBookDetail plays the book directly only when this value is -1.
                    model2.setBookCount(booksBean.data.size());
                    //校验第一本书的权限，没有权限时进行验证处理
                    PermissionHelper.requestBookDetail(booksBean.data.get(0).bookId, new PermissionHelper.BookDetailCallback() {
                        @Override
                        public void onCallBack(BookDetailBean book) {
                            if (book != null && book.data != null && book.data.getAuthInfo() != null) {
                                if (!VipTools.isAuthCodeOk(book.data.getAuthInfo().authCode)) {
                                    // The cast requires the view to be a FragmentActivity, the
                                    // same requirement loadBookDetail checks up front.
                                    VipTools.checkAuthForBook((FragmentActivity) view, book.data);
                                }
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    if (getView() != null) {
                        // The view gets the converted tracks and the count just stored in the
                        // model.
                        view.showTrackList(books, model2.getBookCount());
                    }
                } else {
                    onError(-1, "内容为空");
                }
            }

            @Override
            public void onError(int ret, String msg) {
                // This local shadows the field. The retry shows loading and calls start, which
                // runs loadBooks again.
                BookPlayContract.BookListView view = getView();
                if (view != null) {
                    view.showError(10, -1, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.showLoading();
                            start();
                        }
                    });
                }
            }
        });
    }

    //加载书籍详情时是否需要进行权限验证
    private boolean pendingAuthCheck = false;

    /**
     * Loads the book whose id the model holds, as set from onSoundSwitch. It returns at once
     * unless the view is a FragmentActivity, which the auth check needs. pendingAuthCheck is set
     * by playNext and playOrPause and cleared here, so the auth prompt appears at most once per such
     * action.
     */
    @Override
    public void loadBookDetail() {
        if (!(view instanceof FragmentActivity)) {
            return;
        }
        // Captured once, so onError reports the id that was requested even if onSoundSwitch
        // changes the model's id before the response arrives.
        final long bookId = model2.getBookId();
        model2.loadBookDetail(bookId, new ResultCallback2() {
            @Override
            public void onSuccess(Object data) {
                BookBean bookBean = (BookBean) data;
                if (bookBean == null) {
                    // A null book goes to this callback's own onError with ret -1, so it shows the
                    // generic retry view, not the resource-removed path.
                    onError(-1, " 内容为空");
                    return;
                }
                XmPlayerManager manager = XmPlayerManager.getInstance(MainApplication.getInstance());
                // The view and model are updated before the auth check, so a book the user may not
                // play is still displayed and becomes the model's book.
                view.showBook(bookBean);
                model2.setBook(bookBean);
                // Without a valid auth code the player is paused and the method returns early,
                // skipping setContent and hideLoading. The prompt appears only when
                // pendingAuthCheck was set.
                if (!VipTools.isAuthCodeOk(bookBean.getAuthInfo().authCode)) {
                    if (pendingAuthCheck) {
                        VipTools.checkAuthForBook((FragmentActivity) view, bookBean);
                        pendingAuthCheck = false;
                    }
                    manager.pause();
                    return;
                }
                // The player is already on this book when it is playing and its current sound's
                // data id equals the book id; then only the playing state is shown.
                if (manager.isPlaying() &&
                        manager.getCurrSound(false) != null &&
                        manager.getCurrSound(false).getDataId() == bookBean.bookId) {
                    view.showPlayState(true);
                } else {
                    // Otherwise the book is restarted as a one-item list only if the view reports
                    // it is playing.
                    if (view.isPlaying()) {
                        PlaybackHelper.playBooks(null, null, Arrays.asList(bookBean), 0);
                    }
                    view.showPlayState(false);
                }
                // A book count of -1 also starts the book as a one-item list, whatever the branch
                // above did.
                if (model2.getBookCount() == -1) {
                    PlaybackHelper.playBooks(null, null, Arrays.asList(bookBean), 0);
                }
                setContent(bookBean);
                view.hideLoading();
            }

            @Override
            public void onError(int ret, String msg) {
                // These two codes go to the resource-removed handling for a book (type 1001). Any
                // other error shows the retry view, whose retry runs start and reloads the book
                // list rather than this detail.
                if (ret == -2003 || ret == -2005) {
                    showResourceError(bookId, 1001);
                } else {
                    view.showError(10, -1, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.showLoading();
                            start();
                        }
                    });
                }
            }
        });
    }

    /**
     * type 1000 checks id against the model's lesson id and 1001 against its book id. When a
     * current sound exists but the id matches neither, nothing happens. For example, type 1001, id
     * 5, model book 5, and a current track 5 with a downloaded file gives only a toast and keeps
     * playing. A current track 7 playing online is paused, then error view 11 is shown. With no
     * current sound, the error view is always shown.
     */
    private void showResourceError(long id, int type) {
        Track track = (Track) playerManager.getCurrSound();
        if (track != null) {
            if ((type == 1000 && id == model2.getLessonId()) || (type == 1001 && id == model2.getBookId())) {
                if (!TextUtils.isEmpty(track.getDownloadedSaveFilePath()) && track.getDataId() == id) {//下载的播放
                    view.hideLoading();
                    ToastUtils.messageToast(MainApplication.getInstance(), "您查看的" + (type == 1000 ? "课时" : "书籍") + "不存在，可能已下架", Toast.LENGTH_SHORT);
                } else {//其他播放
                    if (track.getDataId() != id) {
                        playerManager.pause();
                    }
                    view.showError(11, -1, MainApplication.getInstance().getString(R.string.text_error_resource_down), null);
                }
            }
        } else {
            view.showError(11, -1, MainApplication.getInstance().getString(R.string.text_error_resource_down), null);
        }
    }

    @Override
    public void playPrevious() {
        PlaybackHelper.playPrevious(MainApplication.getInstance());
    }

    @Override
    public void playNext() {
        // Makes the next loadBookDetail run the auth check for the newly loaded book.
        pendingAuthCheck = true;
        PlaybackHelper.playNext2(MainApplication.getInstance());
    }

    @Override
    public void playOrPause() {
        // Like playNext, arms the auth prompt for the next loadBookDetail. The view's state is
        // read from the player right after the toggle.
        pendingAuthCheck = true;
        PlaybackHelper.togglePlay(MainApplication.getInstance());
        view.showPlayState(XmPlayerManager.getInstance(MainApplication.getInstance()).isPlaying());
    }

    @Override
    public void playIndex(int page) {
        PlaybackHelper.playIndex(MainApplication.getInstance(), page, false);
    }

    @Override
    public void release() {
        // Without this call the presenter stays registered with the player singleton and keeps
        // forwarding events to the view.
        playerManager.removePlayerStatusListener(this);
    }

    /**
     * liked true sends a praise for the book and false cancels it. Only success gives a toast;
     * errors are only logged.
     */
    @Override
    public void setLiked(final long bookId, boolean liked) {
        if (liked) {//点赞
            // Both branches send the book id as a string with the same fixed arguments. The
            // request runs on io and the toast on the main thread.
            QxtRetrofitManager.Companion.getInstance().getServerApi()
                    .likeItemWithDate(String.valueOf(bookId), 7, 0, 0)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean result) throws Exception {
                            if (result.ret == 0) {
                                ToastUtils.successToast(MainApplication.getInstance(), "点赞成功", Toast.LENGTH_SHORT);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        } else {//取消点赞
            QxtRetrofitManager.Companion.getInstance().getServerApi()
                    .cancelLike(String.valueOf(bookId), 7, 0, 0)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean result) throws Exception {
                            if (result.ret == 0) {
                                ToastUtils.messageToast(MainApplication.getInstance(), "已取消点赞", Toast.LENGTH_SHORT);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Adds the current book to the collection, and only in play mode 1001. The shelf event is
     * recorded only when the model's book matches the id. On a non-zero ret or an error, the id
     * goes back to view.onAddCollectFailed.
     */
    @Override
    public void addCollect() {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager == null) return;
        int playMode = view.getPlayMode();
        if (playMode == 1001) {
            final long bookId = model2.getBookId();
            BookBean book = model2.getBook();
            String title = "";
            // The shelf event needs the model's book to match the id, because it uses that book's
            // vip and free flags; true marks an add. Otherwise the title falls back to the current
            // track when its id matches.
            if (book != null && book.bookId == bookId) {
                title = book.title;
                SimpleTrackHelper.Companion.getInstance().recordCollectBookIntoShelf(book.isVip == 1, book.isFree == 1, true);
            } else {
                Track current = (Track) XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound();
                if (current != null && current.getDataId() == bookId) {
                    title = current.getTrackTitle();
                }
            }

            // The item type 2 sent here is also sent by cancelCollect.
            manager.getServerApi()
                    .addCollectBean(bookId, 2)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean result) throws Exception {
                            if (result.ret == 0) {
                                ToastUtils.successToast(MainApplication.getInstance(), "收藏成功", Toast.LENGTH_SHORT);
                            } else {
                                view.onAddCollectFailed(bookId);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            view.onAddCollectFailed(bookId);
                        }
                    });
        } else {
            ToastUtils.messageToast(MainApplication.getInstance(), "错误的目标类别", Toast.LENGTH_LONG);
        }
    }

    @Nullable
    @Override
    public CourseBean getCourse() {
        // Returns null unless the model is a BookAudioPlayModel holding a lesson detail.
        if (model2 != null && model2 instanceof BookAudioPlayModel) {
            LessonDetailDataBean lessonDetail = ((BookAudioPlayModel) model2).getLessonDetail2();
            if (lessonDetail != null) {
                return lessonDetail.course;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public BookBean getCurrentBook() {
        if (model2 != null) {
            return model2.getBook();
        } else {
            return null;
        }
    }

    /**
     * Counterpart of addCollect for removing the collection. On failure the id goes back to
     * view.onCancelCollectFailed.
     */
    @Override
    public void cancelCollect() {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        int playMode = view.getPlayMode();
        if (playMode != 1001) {
            ToastUtils.messageToast(MainApplication.getInstance(), "错误的类型", Toast.LENGTH_LONG);
            return;
        }
        final long bookId = model2.getBookId();
        BookBean book = model2.getBook();
        String title = "";
        if (book != null && book.bookId == bookId) {
            title = book.title;
            // false here records a removal from the shelf, where addCollect records true.
            SimpleTrackHelper.Companion.getInstance().recordCollectBookIntoShelf(book.isVip == 1, book.isFree == 1, false);
        } else {
            Track current = (Track) XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound();
            if (current != null && current.getDataId() == bookId) {
                title = current.getTrackTitle();
            }
        }
        manager.getServerApi()
                .cancelCollect(bookId, (long) 2)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean result) throws Exception {
                        if (result.ret == 0) {
                            ToastUtils.messageToast(MainApplication.getInstance(), "已取消收藏", Toast.LENGTH_SHORT);
                        } else {
                            view.onCancelCollectFailed(bookId);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onCancelCollectFailed(bookId);
                    }
                });

    }

    @Override
    public void onPlayStart() {
        // Player callbacks from here down are passed to the view as they are. onSoundSwitch and
        // onError add their own handling.
        view.onPlayStart();
    }

    @Override
    public void onPlayPause() {
        view.onPlayPause();
    }

    @Override
    public void onPlayStop() {
        view.onPlayStop();
    }

    @Override
    public void onSoundPlayComplete() {
        view.onSoundPlayComplete();
    }

    @Override
    public void onSoundPrepared() {
        view.onSoundPrepared();
    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel currentModel) {
        view.onSoundSwitch(lastModel, currentModel);
        // Acts only when the view is not playing. A lesson id is stored before loadBooks, and a book
        // id before loadBookDetail. Both loads are posted so they run on the main thread after this
        // callback returns.
        if (currentModel != null && currentModel instanceof Track && !view.isPlaying()) {
            // A null kind, or a kind other than "lesson" and "book", causes no reload.
            String kind = currentModel.getKind();
            if (kind != null) {
                if ("lesson".equals(kind)) {
                    model2.setLessonId(currentModel.getDataId());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadBooks();
                        }
                    });
                } else if ("book".equals(kind)) {
                    model2.setBookId(currentModel.getDataId());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadBookDetail();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onBufferingStart() {
        view.onBufferingStart();
    }

    @Override
    public void onBufferingStop() {
        view.onBufferingStop();
    }

    @Override
    public void onBufferProgress(int position) {
        view.onBufferProgress(position);
    }

    @Override
    public void onPlayProgress(int currPos, int duration) {
        view.onPlayProgress(currPos, duration);
    }

    @Override
    public boolean onError(XmPlayerException e) {
        // A 404 from the player marks the view as not playing.
        if (e.getWhat() == 404) {
            view.setPlaying(false);
            view.getPlayMode();
        }
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeks only when the drag ends, to progress divided by max. For example, 30 of 120 gives
     * 0.25, a quarter of the track. The study time report runs after the seek call.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //调整进度
        PlaybackHelper.seekByPercent((float) seekBar.getProgress() / (float) seekBar.getMax());
        MainAudioService.getInstance().reportStudyTimeAndcurModelRecord();
    }

    @Override
    public boolean isPlaying() {
        return XmPlayerManager.getInstance(MainApplication.getInstance()).isPlaying();
    }

    /**
     * Play mode 1000 checks the course's auth code and 1001 the model's book. Any other mode, or a
     * missing course or book, gives false.
     */
    public boolean isAuthorized() {
        int playMode = view.getPlayMode();
        if (playMode == 1000) {
            CourseBean course = getCourse();
            if (course != null) {
                return VipTools.isAuthCodeOk(course.getAuthInfo().authCode);
            }
        } else if (playMode == 1001) {
            BookBean book = model2.getBook();
            if (book != null) {
                return VipTools.isAuthCodeOk(book.getAuthInfo().authCode);
            }
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
}
