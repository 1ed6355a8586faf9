/*
 * Loads the good course page for a view. start shows a loading state, then loadData fetches the
 * first ten courses and the category list together on the io scheduler. It stores both in the
 * shared GoodCourseData and hands them to the view on the main thread. loadMore fetches later
 * pages by offset and limit and appends them. A failure wrapped as a cache success makes the view
 * show its cache, while other loadData failures show an error whose retry calls start again. Every
 * subscription goes into one CompositeDisposable that release clears.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment;

import android.view.View;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.category.CourseCategoriesBean;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

public class GoodCourseFragmentPresenter implements GoodCourseContract.Presenter{

    private GoodCourseData data;


    private static final String TAG = "h";

    private GoodCourseContract.View2 view;
    /**
     * Collects the subscriptions from loadData and loadMore so release can dispose them in one
     * call.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean errorShown;
    private boolean listCacheStale = true;
    private boolean categoryCacheStale = true;

    public GoodCourseFragmentPresenter(GoodCourseContract.View2 view) {
        this.view = view;
        data = new GoodCourseData();
    }

    @Override
    public void start() {
        // Retry listeners call start, so a retry shows the loading state again before reloading.
        view.showLoading();
        loadData();
    }

    @Override
    public void loadData() {
        // Marks both cached results stale before a fresh load begins.
        resetCacheFlags();

        Observable<TypeWrapper<ListCourseBean>> coursesSource = fetchFirstPage();
        Observable<CourseCategoriesBean> categoriesSource = fetchCategories();

        // Either source is null only when the Retrofit manager singleton is unavailable; the error
        // then shows at once with the same retry listener used on failure.
        if (coursesSource == null || categoriesSource == null) {
            view.hideLoading();
            view.showError(10, -1, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.hideError();
                    start();
                }
            });
            return;
        }

        // Loads the first course page and the categories together
        disposables.add(Observable.zip(coursesSource, categoriesSource, new BiFunction<TypeWrapper<ListCourseBean>, CourseCategoriesBean, Object>(){
            @Override
            public Object apply(TypeWrapper<ListCourseBean> coursesTw, CourseCategoriesBean categoriesTw) throws Exception {
                // Runs on the io thread and writes both results into the shared data object, which
                // the main-thread consumer reads back, so the returned Object is only a signal.
                // The trailing true passed to zip delays an error from one source until the other
                // has finished.
                data.categories = categoriesTw;

                ListCourseBean courses = coursesTw.getTypedValue();
                data.courses = courses;
                return new Object();
            }
        }, true)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread(), true)
        .subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Runs on the main thread via observeOn, whose delayError flag keeps an error from
                // cutting ahead of this result; categories are passed even if null, and courses
                // become null when the page value is null.
                view.showCategories(data.categories);
                ListCourseBean courses = data.courses;
                view.showCourses(courses == null ? null : courses.data);
                finishLoading();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();

                // A CachedExceptionWrapper reporting cache success leads only to
                // showCachedContent; no error screen is shown and hideLoading is not called on
                // this path.
                if (throwable instanceof CachedExceptionWrapper
                        && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                    view.showCachedContent();
                    return;
                }
                view.hideLoading();
                view.showError(10, -1, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.hideError();
                        start();
                    }
                });
            }
        }));
    }

    private void resetCacheFlags() {
        listCacheStale = true;
        categoryCacheStale = true;
    }

    @Override
    public void loadMore(int offset, int limit) {
        Observable<TypeWrapper<ListCourseBean>> coursesSource = fetchCoursePage(offset, limit);
        if (coursesSource == null) {
            return;
        }
        // subscribeOn still moves the request to the io scheduler although it comes after
        // observeOn, and results are delivered on the main thread.
        disposables.add(coursesSource.observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<TypeWrapper<ListCourseBean>>() {
                    @Override
                    public void accept(TypeWrapper<ListCourseBean> coursesTw) throws Exception {
                        // Past the first page a cached response is not appended; for example,
                        // offset 10 served from cache gives the view null instead of the cached
                        // items. At offset 0 a cached page is appended like fresh data.
                        if (offset > 0 && coursesTw.isCache()) {
                            view.appendCourses(null);
                            finishLoading();
                            return;
                        }
                        ListCourseBean courses = coursesTw.getTypedValue();
                        // A null page value skips the append, but loading is still finished.
                        if (courses != null) {
                            view.appendCourses(courses.data);
                        }
                        finishLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (throwable instanceof CachedExceptionWrapper
                                && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                            view.showCachedContent();
                            return;
                        }
                        // Other paging failures give the view null; finishLoading is not called
                        // here.
                        view.appendCourses(null);
                    }
                }));
    }

    @Nullable
    private Observable<TypeWrapper<ListCourseBean>> fetchCoursePage(int offset, int limit) {
        // Returns null when the manager singleton is unavailable: loadData reacts by showing an
        // error, while loadMore just returns.
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null) {
            // The cast gives the null third argument the Long type the API method expects.
            return manager.getServerApi().listCoursesPaged(offset, limit, (Long) null);
        }
        return null;
    }

    @Nullable
    private Observable<CourseCategoriesBean> fetchCategories() {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null) {
            return manager.getServerApi().getCourseCategories();
        }
        return null;
    }

    @Nullable
    private Observable<TypeWrapper<ListCourseBean>> fetchFirstPage() {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null) {
            // Same request as fetchCoursePage(0, 10): the first page always starts at offset 0
            // with ten items.
            return manager.getServerApi().listCoursesPaged(0, 10, (Long) null);
        }
        return null;
    }

    private void handleCacheState(boolean isCache) {
        if (hasFreshCategories() || hasFreshCourses()) {
            finishLoading();
            return;
        }
        if (!isCache || !isListStale()) {
            return;
        }
        view.hideLoading();
        view.showError(
                10,
                -1,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.hideError();
                        start();
                    }
                }
        );
    }

    private boolean hasFreshCategories() {
        return data.categories != null && !listCacheStale;
    }

    private boolean hasFreshCourses() {
        return data.courses != null && !categoryCacheStale;
    }

    private boolean isListStale() {
        return listCacheStale && listCacheStale;
    }

    /**
     * Stops both the refresh indicator and the loading view after a load; the error view is hidden
     * only when errorShown is set.
     */
    private void finishLoading() {
        if (errorShown) {
            view.hideError();
            errorShown = false;
        }
        view.setRefreshing(false);
        view.hideLoading();
    }

    @Override
    public void release() {
        // Disposes pending requests so no callback reaches the view afterwards; clear, unlike
        // dispose, keeps the container usable for later loads.
        disposables.clear();
    }
}
