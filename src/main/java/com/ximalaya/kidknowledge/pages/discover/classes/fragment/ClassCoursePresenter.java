/*
 * Loads a class's courses from the server API and hands them to the view. Each request runs on the
 * io scheduler and delivers its results on the Android main thread. refresh clears the cached
 * response and fetches the first 10 courses. loadPage fetches any later range and passes each
 * result, or null on failure, to appendCourses. A failed first load shows an error whose retry
 * runs start again from the beginning.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.fragment;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ClassCoursePresenter implements ClassCourseContract.Presenter {

    private ClassCourseContract.View view;
    private ListCourseHolder cache;
    private long classId;

    public ClassCoursePresenter(ClassCourseContract.View view, @NonNull long classId) {
        this.view = view;
        cache = new ListCourseHolder();
        this.classId = classId;
    }

    @Override
    public void start() {
        // The loading UI is shown before the request, and both result paths hide it again.
        view.showLoading();
        refresh();
    }

    @Override
    public void refresh() {
        // Drops the previous first-page response so a failed reload leaves no stale value in the
        // cache.
        cache.clear();
        loadFirstPage();
    }

    private void loadFirstPage() {
        // Offset 0 and limit 10 match the fragment's PAGE_SIZE, so its next offset continues right
        // after this page.
        Single<ListCourseBean> request = fetchCourses(0, 10, classId);
        // With no retrofit manager nothing is requested, and the loading UI stays as it is.
        if (null == request) return;
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ListCourseBean>() {
                    @Override
                    public void accept(@Nullable ListCourseBean listCourseBean) throws Exception {
                        // Only a non-empty list is cached and shown; an empty response leaves the
                        // view's current items alone.
                        if (null != listCourseBean && null != listCourseBean.data
                                && null != listCourseBean.data.dataList && listCourseBean.data.dataList.size() > 0) {
                            cache.listCourse = listCourseBean;
                            view.showCourses(listCourseBean.data);
                        }
                        view.hideLoading();
                        view.setLoading(false);
                        // A response that reports zero courses triggers error code 17 with no
                        // retry listener.
                        if (null != listCourseBean && null != listCourseBean.data
                                && listCourseBean.data.totalCount == 0) {
                            view.showError(17,
                                    -1,
                                    null, null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // showCourses(null) is ignored by the fragment, so the items already on
                        // screen stay visible behind the error.
                        cache.listCourse = null;
                        view.showCourses(null);
                        view.hideLoading();
                        view.setLoading(false);
                        view.showError(10, -1, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry hides the error and repeats start, which shows loading,
                                // clears the cache and reloads from offset 0.
                                view.hideError();
                                start();
                            }
                        });
                    }
                });
    }

    @Override
    public void loadPage(int offset, int limit) {
        Single<ListCourseBean> request = fetchCourses(offset, limit, classId);
        if (null == request) return;
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ListCourseBean>() {
                    @Override
                    public void accept(@Nullable ListCourseBean listCourseBean) throws Exception {
                        // A null response and a thrown error both reach appendCourses as null,
                        // which the fragment shows as the error footer.
                        if (listCourseBean == null) {
                            view.appendCourses(null);
                        } else {
                            view.appendCourses(listCourseBean.data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.appendCourses(null);
                    }
                });
    }

    @Nullable
    private Single<ListCourseBean> fetchCourses(int offset, int limit, long classId) {
        // The singleton may be null, and that case is why callers check for a null Single.
        QxtRetrofitManager qxtRetrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (null != qxtRetrofitManager) {
            return qxtRetrofitManager.getServerApi().listClassCourses(classId, offset, limit);
        }
        return null;
    }

    @Override
    public void release() {

    }
}
