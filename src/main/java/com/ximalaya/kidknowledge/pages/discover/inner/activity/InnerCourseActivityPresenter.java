/*
 * Loads the inner course category list for the activity and feeds it to the view. start shows
 * loading and subscribes to the server call on the io scheduler, with results delivered on the
 * main thread. Success stores the categories and shows them; a real failure clears them and shows
 * an error whose retry button hides the error and calls start again.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.activity;

import android.view.View;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.category.InnerCourseCategoriesBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class InnerCourseActivityPresenter implements InnerCourseContract.InnerCoursePresenter {

    /**
     * Join point for the retry button's onClick, used to report those clicks to the tracking
     * agent.
     */
    private static final JoinPoint.StaticPart RETRY_CLICK_JOIN_POINT;

    // AspectJ join point for the retry button click
    static {
        Factory factory = new Factory("InnerCourseActivityPresenter.java", InnerCourseActivityPresenter.class);
        RETRY_CLICK_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.ximalaya.kidknowledge.pages.discover.inner.activity.InnerCourseActivityPresenter$2$1",
                "android.view.View", "v", "", "void"), 63);
    }

    private InnerCourseContract.InnerCourseView innerCourseView;
    /**
     * Holds the latest category list: set on success, cleared on a real failure.
     */
    private CategorySelection cache;

    public InnerCourseActivityPresenter(InnerCourseContract.InnerCourseView view) {
        this.innerCourseView = view;
        cache = new CategorySelection();
    }

    @Override
    public void start() {
        innerCourseView.showLoading();
        loadCategories();
    }

    private void loadCategories() {
        Observable<TypeWrapper<InnerCourseCategoriesBean>> observable = createCategoriesObservable();
        // When no retrofit manager exists the request is skipped and the view keeps the loading
        // state set by start.
        if (observable == null)
            return;

        // delayError true lets items queued ahead of an error reach the main thread before the
        // error.
        observable.observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<TypeWrapper<InnerCourseCategoriesBean>>() {
                               @Override
                               public void accept(TypeWrapper<InnerCourseCategoriesBean> typeWrapper) throws Exception {
                                   //保存状态
                                   InnerCourseCategoriesBean bean = typeWrapper.getTypedValue();
                                   // Stored before the view is touched, so the cache holds the
                                   // newest bean even if showing it fails.
                                   cache.categories = bean;

                                   //刷到view
                                   innerCourseView.showCategories(bean);
                                   innerCourseView.hideLoading();
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                // An error flagged as a successful cache hit ends here: no error
                                // screen and no clearing.
                                if (throwable instanceof CachedExceptionWrapper) {
                                    if (((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                                        return;
                                    }
                                }

                                cache.categories = null;
                                // The activity ignores null, so existing pages stay and only the
                                // loading indicator and error view change.
                                innerCourseView.showCategories(null);
                                innerCourseView.hideLoading();
                                innerCourseView.showError(10,
                                        -1,
                                        null,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Reports the click first, then hides the error and
                                                // restarts, which shows loading again and sends a
                                                // fresh request.
                                                JoinPoint joinPoint = Factory.makeJP(RETRY_CLICK_JOIN_POINT, this, this, view);
                                                PluginAgent.getInstance().onClickAdvice(joinPoint);
                                                innerCourseView.hideError();
                                                start();
                                            }
                                        });
                            }
                        });
    }

    /**
     * Returns null when no manager instance exists; otherwise the server call for the category
     * list.
     */
    @Nullable
    private Observable<TypeWrapper<InnerCourseCategoriesBean>> createCategoriesObservable() {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager == null)
            return null;

        return manager.getServerApi().listInnerCourseCategories();
    }
}
