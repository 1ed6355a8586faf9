/*
 * Loads, pages and deletes a user's book play records for a study-history book view. start shows
 * loading and calls loadMoreBooks, which gets the first 100 records through requestBooks. It runs
 * StudyRecordMerger on a pool thread, then posts the result back to the main looper for the view.
 * handleBookLoadError fetches a page by offset and count and appends it. deleteBookRecord first
 * deletes every cached response for the book-list path, then asks the server to delete the record,
 * and updates the view from the reply's ret field. Each callback re-reads getView() and returns
 * when it is null, so results that arrive after the view is gone are dropped.
 */
package com.ximalaya.kidknowledge.pages.studyhistory;

import io.reactivex.schedulers.Schedulers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.record.BookRecordsBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.Cache;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.cache.manager.CacheManager;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;
import com.ximalaya.kidknowledge.placeholder.RequestFactory;
import com.ximalaya.kidknowledge.placeholder.UploadRequest;
import com.ximalaya.kidknowledge.utils.ThreadPoolHelper;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.clean.network.GetRequestHandler;
import com.ximalaya.ting.android.clean.remote.RemoteProvider;
import com.ximalaya.ting.android.http.CachePolicy;
import com.ximalaya.ting.android.http.cache.HttpRequest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.CompletableSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter that reaches its view and Model only through BasePresenter and keeps no fields of its
 * own, so each request's data lives only inside its callbacks.
 */
public class BookRecordsPresenter extends BasePresenter<StudyHistoryContract.BookView, Model>
        implements StudyHistoryContract.BookPresenter {

    public static final String TAG = "c";

    public BookRecordsPresenter(StudyHistoryContract.BookView view, Model model) {
        super(view, model);
    }

    @Override
    public void loadMoreBooks() {
        // Always asks for offset 0 with 100 items, the same limit later handed to the merger, so
        // this call reloads the first page instead of moving past earlier ones.
        Observable<TypeWrapper<BookRecordsBean>> observable = requestBooks(0, 100);
        // requestBooks returns null when there is no retrofit manager; then nothing is subscribed
        // and the view gets no further callback, so the loading state set in start stays.
        if (observable != null) {
            // observeOn with delayError true lets any value already emitted, such as a cached one,
            // reach the main thread before a later error does. subscribeOn moves the request
            // itself onto the io scheduler.
            observable.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<BookRecordsBean>>() {
                        @Override
                        public void accept(TypeWrapper<BookRecordsBean> bookRecordsBeanTypeWrapper) throws Exception {
                            handleBooksPage(bookRecordsBeanTypeWrapper);
                        }

                        public void handleBooksPage(TypeWrapper<BookRecordsBean> bookRecordsBeanTypeWrapper) throws Exception {
                            final StudyHistoryContract.BookView view = getView();
                            if (view == null) {
                                return;
                            }

                            final BookRecordsBean records = bookRecordsBeanTypeWrapper.getTypedValue();
                            // isCache is read here, before leaving the main thread, and captured
                            // by the runnables below, where it decides between error 12 and
                            // showing the list.
                            final boolean isCache = bookRecordsBeanTypeWrapper.isCache();
                            // A null body, null data or a non-zero ret clears refreshing and
                            // shows error code 10.
                            if (records != null && records.data != null && records.ret == 0) {
                                // The merge runs on a pool thread rather than the main thread;
                                // records.data is reassigned there and read afterwards by the
                                // runnable posted to the main looper.
                                ThreadPoolHelper.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        final StudyHistoryContract.BookView view = getView();
                                        if (view == null) {
                                            return;
                                        }
                                        StudyRecordMerger merger = new StudyRecordMerger();
                                        // The merged result replaces records.data in place with
                                        // the limit 100, so the posted runnable sees the merged
                                        // list, not the raw server list.
                                        records.data = merger.mergeBookRecords(records.data, 100);

                                        // View calls must happen on the Android main thread, so
                                        // the result is posted to the main looper; the view is
                                        // fetched again because it may have gone while the merge
                                        // ran.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                StudyHistoryContract.BookView bookView = getView();
                                                if (bookView == null) {
                                                    return;
                                                }
                                                // Only a network result that is empty after merging
                                                // shows error 12. An empty cached result still goes
                                                // through setRefreshing, showBookRecords and
                                                // hideLoading. For example, a cache hit with zero
                                                // items shows an empty list, while the same reply
                                                // from the network shows the error.
                                                if (!isCache && (records.data == null || records.data.dataList == null || records.data.dataList.size() == 0)) {
                                                    bookView.showError(12, -1, null, null);
                                                } else {
                                                    bookView.setRefreshing(false);
                                                    bookView.showBookRecords(records.data);
                                                    bookView.hideLoading();
                                                }
                                            }
                                        });
                                    }
                                });

                            } else {
                                view.setRefreshing(false);
                                view.showError(10, -1, null, null);
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            handleBooksError(e);
                        }

                        public void handleBooksError(Throwable e) throws Exception {
                            e.printStackTrace();
                            StudyHistoryContract.BookView view = getView();
                            if (view == null) {
                                return;
                            }

                            // An error that the cache layer wraps with isCacheSuccess true leaves
                            // the view's content as it is and only shows a failure toast. Any
                            // other error replaces the content with error 10 without clearing
                            // refreshing.
                            if (e instanceof CachedExceptionWrapper
                                    && ((CachedExceptionWrapper) e).isCacheSuccess()) {
                                ToastUtils.failToast(MainApplication.getInstance(), "网络异常，请稍后再试", Toast.LENGTH_SHORT);
                            } else {
                                view.showError(10, -1, null, null);
                            }
                        }
                    });
        }
    }

    @Override
    public void handleBookLoadError(final int offset, int count) {
        // Fetches one page at the caller's offset and count. Every branch below that reaches a
        // live view calls appendBookRecords, with null meaning no new records.
        Observable<TypeWrapper<BookRecordsBean>> observable = requestBooks(offset, count);
        if (observable != null) {
            observable.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<BookRecordsBean>>() {
                        @Override
                        public void accept(TypeWrapper<BookRecordsBean> bookRecordsBeanTypeWrapper) throws Exception {
                            handleBooksPage(bookRecordsBeanTypeWrapper);
                        }

                        public void handleBooksPage(TypeWrapper<BookRecordsBean> bookRecordsBeanTypeWrapper) throws Exception {
                            StudyHistoryContract.BookView view = getView();
                            if (view == null) {
                                return;
                            }

                            // A cached page past the start is not trusted. For example, at offset
                            // 20 a cache hit appends null, while at offset 0 the cached value is
                            // checked like a network one.
                            if (bookRecordsBeanTypeWrapper.isCache() && offset > 0) {
                                view.appendBookRecords(null);
                                return;
                            }

                            BookRecordsBean records = bookRecordsBeanTypeWrapper.getTypedValue();
                            // A non-zero ret, a null body or null data also end in
                            // appendBookRecords(null), so the view gets exactly one append call
                            // for this page.
                            if (records != null && records.data != null && records.ret == 0) {
                                view.appendBookRecords(records.data);

                            } else {
                                view.appendBookRecords(null);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            handleBooksError(e);
                        }

                        public void handleBooksError(Throwable e) throws Exception {
                            e.printStackTrace();

                            // A cached-success error returns before looking up the view, so the
                            // view gets no append call at all, unlike other errors, which append
                            // null.
                            if (e instanceof CachedExceptionWrapper
                                    && ((CachedExceptionWrapper) e).isCacheSuccess()) {
                                return;
                            }

                            StudyHistoryContract.BookView view = getView();
                            if (view == null) {
                                return;
                            }

                            view.appendBookRecords(null);
                        }
                    });
        }
    }

    @Override
    public void refreshBookRecords() {

    }

    /**
     * 执行删除书籍播放记录
     *
     * @param bookId 书籍ID
     */
    @Override
    public void deleteBookRecord(final long bookId) {
        /// 显示loading
        StudyHistoryContract.BookView view = getView();
        if (view != null) {
            view.showLoadingDialog();
        }

        // The loading dialog is already up at this point; a null manager returns here before any
        // request is made.
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager == null) {
            Log.e(getClass().getSimpleName(), "CommonRetrofitManager is null!!");
            return;
        }

        final CacheManager cacheManager = CacheManager.Companion.getINSTANCE();

        // The chain deletes cached responses for the book-list path, then sends the delete
        // request, so the next listing has no cached copy holding the deleted book. andThen
        // subscribes to deleteRecords only after the cache deletion completes. The id is wrapped
        // as a one-element list, for example 42 becomes "[42]", and books pass type 2 where
        // courses pass 1.
        cacheManager.getCaches("/api/playrecord/v1/listBooks")
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(new Function<List<Cache<?>>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(List<Cache<?>> caches) throws Exception {
                        // delete is called even when the list is empty; the course presenter
                        // checks for that case first.
                        return cacheManager.delete(caches);
                    }
                })
                .andThen(retrofitManager.getServerApi().deleteRecords("[" + bookId + "]", 2))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        handleDeleteBookResult(jsonObject);
                    }

                    // ret 0 removes the row; any other value shows the failure message. The dialog
                    // is hidden in both branches. If the reply has no ret field, the exception
                    // thrown here is sent to the error consumer by RxJava, which then reports a
                    // failed delete.
                    public void handleDeleteBookResult(JsonObject jsonObject) throws Exception {
                        StudyHistoryContract.BookView view = getView();
                        if (view != null) {
                            if (jsonObject.get("ret").getAsInt() == 0) {
                                view.removeBookRecord(bookId);
                                view.hideLoadingDialog();
                            } else {
                                view.showDeleteFailed();
                                view.hideLoadingDialog();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        handleBooksError(e);
                    }

                    // Errors from either the cache deletion or the server request end up here and
                    // are shown as a failed delete with the dialog closed.
                    public void handleBooksError(Throwable e) throws Exception {
                        StudyHistoryContract.BookView view = getView();
                        if (view != null) {
                            view.showDeleteFailed();
                            view.hideLoadingDialog();
                        }
                    }
                });
    }

    @Override
    public void start() {
        // start must be called with a view attached; it shows the full-page loading, which is
        // hidden only on the successful, non-empty branch of loadMoreBooks.
        final StudyHistoryContract.BookView bookView = getView();
        if (bookView == null) {
            return;
        }

        bookView.showLoading();
        loadMoreBooks();
    }

    @Nullable
    private Observable<TypeWrapper<BookRecordsBean>> requestBooks(int offset, int count) {
        final QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager == null) {
            return null;
        }

        return retrofitManager.getServerApi().listBookRecords(offset, count);
    }

    /**
     * Builds a cached GET request named syncCountBook with offset 0 and count 100 under the RIVAL
     * cache policy, then writes a persistent local-store entry keyed by that request's cached
     * value, stamped with the current time and an empty byte payload.
     */
    private void syncBookCount() {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", 0);
        params.put("count", 100);
        HttpRequest request = UploadRequest.createCachedRequest(RequestFactory.getWithParams("syncCountBook", params), CachePolicy.RIVAL);
        GetRequestHandler.GetRequest getRequest = new GetRequestHandler.GetRequest(request.getUrl(), request.getResponseType());
        getRequest.setMode(request.getCachePolicy());
        getRequest.buildRequest();

        RemoteProvider.getLocalStore().putPersistent(getRequest.getCachedValue(), true, getRequest.getLocalValue(), System.currentTimeMillis(), new byte[0], false);
    }
}
