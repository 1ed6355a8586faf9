/*
 * Keeps the ids, counts and book that the book player presenter stores and reads, and fetches data
 * for it. It loads a book's detail either from local download records or from the server, and
 * loads a random list of books from the server. Loads report back through ResultCallback2. Server
 * loads deliver on the Android main thread. The offline branch calls back synchronously on the
 * caller's thread. The static playMode is shared by every instance and picks the detail source.
 */
package com.ximalaya.kidknowledge.pages.book;

import android.util.LongSparseArray;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.kidknowledge.bean.book.listbooks.BooksBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.service.download.DownloadRecordManager;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.track.TrackConverter;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.utils.LocationHelper;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

import retrofit2.Response;

/**
 * Holds the book player screen's state.
 */
public class BookAudioPlayModel implements BookPlayContract.BookPlayPresenter {
    /**
     * Static, so one value holds for all instances. Only 1002 can turn loadBookDetail to the
     * offline branch; any other value always goes to the server.
     */
    public static int playMode = 1001;
    private BookBean book;
    private long bookId;
    private int bookCount;
    private long currentId;
    @Nullable
    private LessonDetailDataBean lessonDetail;//课程详情
    private long lessonId;//课程播放id
    private LongSparseArray<ContentItem> storageRecords = new LongSparseArray<>();
    private LongSparseArray<Integer> progressMap = new LongSparseArray<>();
    private DownloadRecordManager.DownloadBatch downloadStorage;

    @Nullable
    public LessonDetailDataBean getLessonDetail2() {
        return lessonDetail;
    }

    @Override
    public void setBook(BookBean book) {
        this.book = book;
    }

    @Override
    public BookBean getBook() {
        return book;
    }

    @Override
    public long getCurrentId() {
        return currentId;
    }

    @Override
    public void setCurrentId(long currentId) {
        this.currentId = currentId;
    }

    @Override
    public long getBookId() {
        // Returns the book id last passed to setBookId. The presenter loads, collects and uncollects
        // that book.
        return bookId;
    }

    @Override
    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    @Override
    public long getLessonId() {
        return lessonId;
    }

    @Override
    public void setLessonId(long id) {
        lessonId = id;
    }

    /**
     * Stores nothing on the model. The books are converted to player tracks and handed straight to
     * the shared player, starting at index.
     */
    @Override
    public void setBookList(List<BookBean> books, int index) {
        List<Track> track = TrackConverter.booksToTracks(books);
        XmPlayerManager player = XmPlayerManager.getInstance(MainApplication.getInstance());
        player.playList(track, index);
    }

    @Override
    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    @Override
    public int getBookCount() {
        return bookCount;
    }

    @Override
    public void loadBookDetail(final long id, final ResultCallback2<BookBean> callback) {
        // The offline branch needs both play mode 1002 and no network; mode 1002 with a network
        // still goes to the server. The download record is looked up by content id and passed
        // through TrackConverter, and the callback fires synchronously.
        if (playMode == 1002 && !NetworkType.isConnectTONetWork(MainApplication.getInstance())) {
            CourseDownloadManager downloadService = (CourseDownloadManager) MainApplication.getInstance().getService("download");
            BookBean bean = TrackConverter.downloadToBook(downloadService.queryRecordForContent(id, 4));
            callback.onSuccess(bean);
        } else {
            QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
            // When no Retrofit manager instance exists, no request is made and the callback is not
            // called.
            if (manager != null) {
                // Longitude and latitude are AES-encrypted before they are sent. The request runs
                // on the io scheduler and the callbacks on the main thread.
                manager.getServerApi().getBookDetail(id,
                        AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLongitude()),
                        AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLatitude())
                )
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Response<BookDetailBean>>() {
                            @Override
                            public void accept(Response<BookDetailBean> result) throws Exception {
                                // Retrofit gives a null body for unsuccessful HTTP responses, so
                                // those report -1 with the generic error text. A body that is
                                // present is judged by its ret and data.
                                BookDetailBean detail = result.body();
                                if (detail != null) {
                                    if (detail.ret == 0 && detail.data != null) {
                                        // Saved AI speaker sound state is reset from the fresh
                                        // detail before the caller sees the book.
                                        AppUtils.resetSavedSoundId(detail.data.getAiSpeakers());
                                        callback.onSuccess(detail.data);
                                    } else {
                                        callback.onError(detail.ret, detail.msg);
                                    }
                                } else {
                                    callback.onError(-1, "系统错误");
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Transport failures and parse failures both map to ret -1, the
                                // same code as a missing body.
                                throwable.printStackTrace();
                                callback.onError(-1, "系统错误");
                            }
                        });
            }
        }
    }


    @Override
    public LessonDetailDataBean getLessonDetail() {
        return lessonDetail;
    }

    @Override
    public void loadBooks(final ResultCallback2 callback2) {
        // Asks for 10 random books. As in loadBookDetail, a missing manager means the callback is
        // never called. With subscribeOn and observeOn in this order, the request still runs on io
        // and the callbacks on the main thread.
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null) {
            manager.getServerApi()
                    .listRandomBooks(10)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<BooksBean>() {
                        @Override
                        public void accept(final BooksBean result) throws Exception {
                            // A non-zero ret is reported through onError with the server's ret.
                            if (result.ret == 0) {
                                callback2.onSuccess(result);
                            } else {
                                callback2.onError(result.ret, "系统错误");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Any thrown error becomes ret -1, so the caller cannot tell a network
                            // failure from a server failure.
                            callback2.onError(-1, "系统错误");
                        }
                    });
        }
    }


    /**
     * Empty: the model keeps no reference to the view it is given.
     */
    @Override
    public void attachPresenter(BookPlayContract.BookPlayView presenter) {

    }
}
