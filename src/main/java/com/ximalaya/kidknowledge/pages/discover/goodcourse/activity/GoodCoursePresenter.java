/*
 * Loads course categories on an IO thread and delivers them on the main thread to the view,
 * between showLoading and hideLoading calls. start() is the entry point, and the retry listener
 * attached to the error screen calls start() again. Each successful result is stored in a
 * CategoriesHolder and then passed to showCategories. On failure the holder is cleared and an
 * error screen is shown, unless the error is a CachedExceptionWrapper whose cache load succeeded;
 * in that case the handler returns without changing the view.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.activity;

import android.view.View;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.category.CourseCategoriesBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.invoke.MethodHandles;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GoodCoursePresenter implements GoodCourseContract.Presenter {

    private GoodCourseContract.View view;
    /**
     * Holds the last successful result; an error that is not cache-backed sets it to null.
     */
    private CategoriesHolder categoriesHolder;

    public GoodCoursePresenter(GoodCourseContract.View view) {
        this.view = view;
        this.categoriesHolder = new CategoriesHolder();
    }

    @Override
    public void start() {
        // Loading shows first; the success path and the non-cached error path both hide it later.
        this.view.showLoading();
        loadCategories();
    }

    private void loadCategories() {
        Observable<CourseCategoriesBean> observable = fetchCategoriesObservable();

        if (observable == null) {
            return;
        }

        // The true argument to observeOn delays errors, so a value emitted before an error still
        // reaches the success consumer first. subscribeOn runs the request on the IO scheduler.
        observable.observeOn(AndroidSchedulers.mainThread(), true).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<CourseCategoriesBean>() {
                    @Override
                    public void accept(CourseCategoriesBean categoriesBean) throws Exception {
                        handleCategories(categoriesBean);
                    }

                    public void handleCategories(CourseCategoriesBean categories) throws Exception {
                        // The result is stored before the view is updated, then loading is hidden.
                        categoriesHolder.categories = categories;
                        view.showCategories(categories);
                        view.hideLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable error) throws Exception {
                        error.printStackTrace();
                        // When a wrapped error reports that the cache load succeeded, the handler
                        // returns early: no error screen, no clearing of the holder and no
                        // hideLoading call.
                        if (error instanceof CachedExceptionWrapper) {
                            CachedExceptionWrapper obj = (CachedExceptionWrapper) error;
                            if (obj.isCacheSuccess()) {
                                return;
                            }
                        }
                        // Passing null to showCategories changes nothing in the activity, so tabs
                        // built earlier stay on screen under the error state.
                        categoriesHolder.categories = null;
                        view.showCategories((CourseCategoriesBean) null);
                        view.hideLoading();
                        // The listener's click hides the error and restarts loading.
                        view.showError(10, -1, null, new View.OnClickListener() {

                            private static JoinPoint.StaticPart joinPoint = null;

                            /**
                             * AOP切面，用于埋点
                             */
                            static {
                                initJoinPoint();
                            }

                            private static void initJoinPoint() {
                                // MethodHandles.lookup().lookupClass() gives this anonymous
                                // listener class, so the descriptor is bound to it once, when the
                                // class loads.
                                Factory factory = new Factory("GoodCourseActivityPresenter.java", MethodHandles.lookup().lookupClass());

                                joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                                        "onClick",
                                        "com.ximalaya.kidknowledge.pages.discover" +
                                                ".goodcourse.activity.GoodCourseActivityPresenter$2$1",
                                        "android.view.View",
                                        "v",
                                        "",
                                        "void"), 62);
                            }

                            @Override
                            public void onClick(View v) {
                                JoinPoint clickJoinPoint = Factory.makeJP(joinPoint, this, this, v);
                                PluginAgent.getInstance().onClickAdvice(clickJoinPoint);
                                view.hideError();
                                // Retrying through start() shows the loading indicator again
                                // before the new request is made.
                                start();
                            }
                        });
                    }
                });
    }

    @Nullable
    private Observable<CourseCategoriesBean> fetchCategoriesObservable() {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            return retrofitManager.getServerApi().getCourseCategories();
        }
        return null;
    }

}
