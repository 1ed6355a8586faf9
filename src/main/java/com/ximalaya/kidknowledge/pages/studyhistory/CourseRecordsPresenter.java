/*
 * Loads, pages and deletes course play records for a study-history course view, following the same
 * flow as the book presenter. start shows loading and calls refreshCourseRecords, which gets the
 * first 100 records, merges them on a pool thread and posts them to the main looper.
 * handleCourseLoadError appends a page by offset and count. deleteCourseRecord clears cached
 * course-list responses when there are any, calls the server, and on success also deletes the
 * course's local progress row on a pool thread. Each callback re-checks getView() so that results
 * for a vanished view are dropped.
 */
package com.ximalaya.kidknowledge.pages.studyhistory;

import io.reactivex.schedulers.Schedulers;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.record.CourseRecordsBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.Cache;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.cache.manager.CacheManager;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;
import com.ximalaya.kidknowledge.placeholder.RequestFactory;
import com.ximalaya.kidknowledge.placeholder.UploadRequest;
import com.ximalaya.kidknowledge.storage.LocalStorage;
import com.ximalaya.kidknowledge.storage.dao.ProgressRecord;
import com.ximalaya.kidknowledge.storage.databases.CourseDbRecordDao;
import com.ximalaya.kidknowledge.utils.ThreadPoolHelper;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.clean.network.GetRequestHandler;
import com.ximalaya.ting.android.clean.remote.RemoteProvider;
import com.ximalaya.ting.android.http.CachePolicy;
import com.ximalaya.ting.android.http.cache.HttpRequest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.CompletableSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter bound to a course view and Model through BasePresenter; it holds no state of its own,
 * so request results exist only in its callbacks.
 */
public class CourseRecordsPresenter extends BasePresenter<StudyHistoryContract.CourseView, Model>
        implements StudyHistoryContract.CoursePresenter {

    public static final String TAG = "d";

    public CourseRecordsPresenter(StudyHistoryContract.CourseView courseView, Model model) {
        super(courseView, model);
    }

    @Override
    public void refreshCourseRecords() {
        // Always requests offset 0 with 100 items, matching the merge limit below, so each call
        // reloads the first page.
        Observable<TypeWrapper<CourseRecordsBean>> observable = requestCourses(0, 100);
        // A null observable, meaning no retrofit manager, leaves the view in its loading state
        // with no callback.
        if (observable != null) {
            // delayError true lets an emitted value, such as a cached page, reach the main thread
            // before a following error. subscribeOn places the request on the io scheduler.
            observable.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<CourseRecordsBean>>() {
                        @Override
                        public void accept(TypeWrapper<CourseRecordsBean> courseRecordsBeanTypeWrapper) throws Exception {
                            handleCoursesPage(courseRecordsBeanTypeWrapper);
                        }

                        public void handleCoursesPage(TypeWrapper<CourseRecordsBean> courseRecordsBeanTypeWrapper) throws Exception {
                            final StudyHistoryContract.CourseView view = getView();
                            if (view == null)
                                return;

                            final CourseRecordsBean records = courseRecordsBeanTypeWrapper.getTypedValue();
                            // A null body, null data or a non-zero ret clears refreshing and
                            // shows error code 10.
                            if (records != null && records.data != null && records.ret == 0) {
                                // isCache is captured only on the success branch, because only the
                                // posted runnable uses it to choose between error 12 and showing
                                // the list.
                                final boolean isCache = courseRecordsBeanTypeWrapper.isCache();
                                ThreadPoolHelper.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        final StudyHistoryContract.CourseView view = getView();
                                        if (view == null) {
                                            return;
                                        }
                                        StudyRecordMerger merger = new StudyRecordMerger();
                                        // The merge runs off the main thread and overwrites
                                        // records.data, which the runnable posted below then reads
                                        // as the merged list.
                                        records.data = merger.mergeCourseRecords(records.data, 100);

                                        // The result goes back to the main looper because view
                                        // calls must run on the Android main thread. The view is
                                        // looked up again, since it may have been released during
                                        // the merge.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                StudyHistoryContract.CourseView courseView = getView();
                                                if (courseView == null) {
                                                    return;
                                                }

                                                // Error 12 appears only for a network reply that is
                                                // empty after merging. A cached empty reply still
                                                // clears refreshing, calls showCourseRecords and
                                                // hides loading.
                                                if (!isCache && (records.data == null || records.data.dataList == null || records.data.dataList.size() == 0)) {
                                                    courseView.showError(12, -1, null, null);
                                                } else {
                                                    courseView.setRefreshing(false);
                                                    courseView.showCourseRecords(records.data);
                                                    courseView.hideLoading();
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
                            handleCoursesError(e);
                        }

                        public void handleCoursesError(Throwable e) throws Exception {
                            e.printStackTrace();
                            if (e instanceof CachedExceptionWrapper
                                    && ((CachedExceptionWrapper) e).isCacheSuccess()) {
                                // 如果有缓存，已经显示了缓存数据，不需要给出提示
                            } else {
                                StudyHistoryContract.CourseView view = getView();
                                if (view == null) {
                                    return;
                                }

                                // For errors not marked cache-successful, refreshing is cleared,
                                // error 10 is shown and a message toast is raised as well.
                                view.setRefreshing(false);
                                view.showError(10, -1, null, null);
                                ToastUtils.messageToast(MainApplication.getInstance(), "网络异常，已为您展示缓存数据", Toast.LENGTH_SHORT);
                            }

                        }
                    });
        }
    }

    @Override
    public void handleCourseLoadError(final int offset, int count) {
        // Fetches one page at the given offset and count and reports it to the view through
        // appendCourseRecords.
        Observable<TypeWrapper<CourseRecordsBean>> observable = requestCourses(offset, count);
        if (observable != null) {
            observable.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<CourseRecordsBean>>() {
                        @Override
                        public void accept(TypeWrapper<CourseRecordsBean> courseRecordsBeanTypeWrapper) throws Exception {
                            handleCoursesPage(courseRecordsBeanTypeWrapper);
                        }

                        public void handleCoursesPage(TypeWrapper<CourseRecordsBean> courseRecordsBeanTypeWrapper) throws Exception {
                            StudyHistoryContract.CourseView view = getView();
                            if (view == null)
                                return;

                            // A cached page at an offset above zero is replaced by an append of
                            // null. For example, at offset 100 a cache hit adds nothing, while at
                            // offset 0 it is treated like network data.
                            if (courseRecordsBeanTypeWrapper.isCache() && offset > 0) {
                                view.appendCourseRecords(null);
                                return;
                            }

                            CourseRecordsBean records = courseRecordsBeanTypeWrapper.getTypedValue();
                            // A null body, null data or a non-zero ret make no append call at all,
                            // so for that page the view receives nothing.
                            if (records != null && records.data != null && records.ret == 0) {
                                view.appendCourseRecords(records.data);

                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleCoursesError(throwable);
                        }

                        public void handleCoursesError(Throwable e) throws Exception {
                            e.printStackTrace();
                            // A cached-success error leaves the view untouched. Any other error
                            // appends null when a view is present.
                            if (e instanceof CachedExceptionWrapper
                                    && ((CachedExceptionWrapper) e).isCacheSuccess()) {
                                // 如果有缓存，已经显示了缓存数据，不需要给出提示
                            } else {
                                StudyHistoryContract.CourseView view = getView();
                                if (view == null) {
                                    return;
                                }

                                view.appendCourseRecords(null);
                            }
                        }
                    });
        }
    }

    @Override
    public void deleteCourseRecord(final long courseId) {
        // With no manager, this throws before the loading dialog is shown and before any cache is
        // touched.
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager == null) {
            throw new IllegalArgumentException();
        }

        /// 显示loading
        final StudyHistoryContract.CourseView view = getView();
        if (view != null) {
            view.showLoadingDialog();
        }

        // Wraps the single id as a one-element list, for example 7 becomes "[7]", which is sent
        // with type 1 for courses.
        final String api = "[" + courseId + "]";
        final CacheManager cacheManager = CacheManager.Companion.getINSTANCE();

        // The subscribeOn below applies to the whole upstream chain, so the cache lookup and
        // deletion also run on io. andThen subscribes to the server delete only after the cache
        // step completes.
        cacheManager.getCaches("/api/playrecord/v1/listCourses")
                .flatMapCompletable(new Function<List<Cache<?>>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(List<Cache<?>> caches) throws Exception {
                        // An empty cache list skips cacheManager.delete and returns Completable.complete()
                        // instead.
                        if (!caches.isEmpty()) {
                            return cacheManager.delete(caches);
                        } else {
                            return Completable.complete();
                        }
                    }
                })
                .andThen(retrofitManager.getServerApi().deleteRecords(api, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        handleDeleteCourseResult(jsonObject);
                    }

                    // ret 0 removes the row from the view and then deletes the local progress
                    // record; any other value shows the failure message. The dialog is hidden
                    // after either branch. A reply without ret throws here, and RxJava routes that
                    // exception to the error consumer.
                    public void handleDeleteCourseResult(JsonObject jsonObject) throws Exception {
                        StudyHistoryContract.CourseView view = getView();
                        if (view != null) {
                            if (jsonObject.get("ret").getAsInt() == 0) {
                                view.removeCourseRecord(courseId);
                                deleteLocalRecord(courseId);

                            } else {
                                view.showDeleteFailed();
                            }
                            view.hideLoadingDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    public void accept(Throwable throwable) throws Exception {
                        handleCoursesError(throwable);
                    }

                    // Failures in the cache step or the server call show a failed delete and close
                    // the dialog when a view is present.
                    public void handleCoursesError(Throwable e) throws Exception {
                        StudyHistoryContract.CourseView view = getView();
                        if (view != null) {
                            view.showDeleteFailed();
                            view.hideLoadingDialog();
                        }
                    }
                });
    }

    /**
     * Runs only after the server has confirmed the delete. It fetches the storage service, takes
     * the DAO registered for ProgressRecord as a CourseDbRecordDao, and deletes the row keyed by
     * courseId on a pool thread, so the database write never runs on the main thread.
     */
    private void deleteLocalRecord(final long courseId) {
        ThreadPoolHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CourseDbRecordDao courseDbRecordDao = (CourseDbRecordDao) ((LocalStorage) MainApplication.getInstance().getService("storage")).getDao(ProgressRecord.class);
                courseDbRecordDao.deleteByKey(courseId);
            }
        });
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void start() {
        // Needs an attached view; it shows the full-page loading, which only the successful branch
        // of refreshCourseRecords hides.
        final StudyHistoryContract.CourseView view = getView();
        if (view == null) {
            return;
        }

        view.showLoading();
        refreshCourseRecords();
    }

    @Nullable
    private Observable<TypeWrapper<CourseRecordsBean>> requestCourses(int offset, int count) {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager == null) {
            return null;
        }

        return retrofitManager.getServerApi().listCourseRecords(offset, count);
    }

    /**
     * Creates a cached GET request named syncCountCourse with offset 0 and count 100 under RIVAL
     * policy, then stores a persistent local entry keyed by its cached value with the current time
     * and an empty byte payload.
     */
    private void syncCourseCount() {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", 0);
        params.put("count", 100);
        HttpRequest request = UploadRequest.createCachedRequest(RequestFactory.getWithParams("syncCountCourse", params), CachePolicy.RIVAL);
        GetRequestHandler.GetRequest getRequest = new GetRequestHandler.GetRequest(request.getUrl(), request.getResponseType());
        getRequest.setMode(request.getCachePolicy());
        getRequest.buildRequest();

        RemoteProvider.getLocalStore().putPersistent(getRequest.getCachedValue(), true, getRequest.getLocalValue(), System.currentTimeMillis(), new byte[0], false);
    }
}
