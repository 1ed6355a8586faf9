/*
 * Fetches the course list for the logged-in user's enterprise through the Retrofit server API. The
 * RxJava streams subscribe on the io scheduler and deliver on the Android main thread. loadCourses
 * gets the first page (offset 0, up to 100), then either shows it, or shows an error screen whose
 * retry button calls start again. loadPage gets later pages for appendCourses and treats cached or
 * missing data as failure. Each subscription goes into one CompositeDisposable, which release
 * clears.
 */
package com.ximalaya.kidknowledge.pages.discover.inner;

import org.aspectj.runtime.reflect.Factory;
import android.view.View;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.aspectj.lang.JoinPoint;

public class InnerCoursePresenter implements InnerCourseContract.Presenter {

    /**
     * Called only from the main-thread callbacks, because every stream observes on
     * AndroidSchedulers.mainThread.
     */
    private InnerCourseContract.View view;
    /**
     * Receives the first-page data on each successful loadCourses that has a body.
     */
    private CourseDataHolder dataHolder;
    /**
     * Holds every request subscription, so release can cancel them together. clear() leaves the
     * composite usable afterwards.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public InnerCoursePresenter(InnerCourseContract.View view) {
        this.view = view;
        dataHolder = new CourseDataHolder();
    }

    /**
     * The retry buttons call start too, so a retry also shows the loading screen first.
     */
    @Override
    public void start() {
        //显示loading页面
        view.showLoading();
        loadCourses();
    }

    @Override
    public void loadCourses() {


            // The first page asks for offset 0, limit 100, so up to 100 courses show before the
            // fragment pages in steps of 5.
            Observable<TypeWrapper<ListCourseBean>> singlePageCards = requestCourses(0, 100);
            // Null when no Retrofit manager instance exists. In that case no request is made and
            // no callback runs.
            if (singlePageCards != null) {
                // With delayError true, an error does not cut ahead of items already emitted.
                // subscribeOn moves the network call onto the io scheduler.
                disposables.add(singlePageCards.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(
                        new Consumer<TypeWrapper<ListCourseBean>>() {
                            @Override
                            public void accept(TypeWrapper<ListCourseBean> TypeWrapper) throws Exception {
                                onSuccess(TypeWrapper);
                            }

                            public void onSuccess(TypeWrapper<ListCourseBean> listCourseBeanTypeWrapper) {
                                // 数据加载成功视为停止刷新
                                view.setRefreshing(false);
                                view.hideLoading();
                                //判空
                                ListCourseBean courseData = listCourseBeanTypeWrapper.getTypedValue();
                                // A null body from the network shows error type 10 with a retry
                                // button. A null body from the cache returns without changing the
                                // screen.
                                if (null == courseData) {
                                    if (!listCourseBeanTypeWrapper.isCache()) {
                                        view.showError(10, -1, null, new View.OnClickListener() {
                                            // 点击埋点所需的连接点
                                            private final JoinPoint.StaticPart clickJoinPoint;

                                            {
                                                // Builds the static part for this listener's onClick
                                                // join point, which is passed to PluginAgent for
                                                // click tracking.
                                                Factory factory = new Factory("InnerCoursePresenter.java", getClass());
                                                clickJoinPoint = factory.makeSJP("method-execution",
                                                        factory.makeMethodSig("1", "onClick",
                                                                "com.ximalaya.kidknowledge.pages.discover.inner.InnerCoursePresenter$1$1",
                                                                "android.view.View", "v", "", "void"), 56);
                                            }

                                            @Override
                                            public void onClick(View v) {
                                            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                                            // The click is reported to PluginAgent before the
                                            // retry runs.
                                            PluginAgent.aspectOf().onClick(joinPoint);
                                            view.hideError();
                                            // Hides the error and reruns start, which shows
                                            // loading and requests the first page again.
                                            start();
                                            }
                                        });
                                    }
                                    return;
                                }
                                // Stored before the view is updated, so the holder always has what
                                // is on screen.
                                dataHolder.courseData = courseData.data;
                                view.showCourses(courseData.data);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onError(throwable);
                            }

                            public void onError(Throwable e) {
                                // Cached data was delivered but the network failed, so only the
                                // network toast appears and the current content stays.
                                if (e instanceof CachedExceptionWrapper
                                        && ((CachedExceptionWrapper) e).isCacheSuccess()) {
                                    //处理cache成功，后台网络失败
                                    view.showLoginPrompt();
                                    return;
                                }
                                //错误的时候需要把 刷新的状态取消掉
                                view.setRefreshing(false);
                                view.showError(10, -1, null, new View.OnClickListener() {
                                    // 点击埋点所需的连接点
                                    private final JoinPoint.StaticPart clickJoinPoint;

                                    {
                                        Factory factory = new Factory("InnerCoursePresenter.java", getClass());
                                        clickJoinPoint = factory.makeSJP("method-execution",
                                                factory.makeMethodSig("1", "onClick",
                                                        "com.ximalaya.kidknowledge.pages.discover.inner.InnerCoursePresenter$2$1",
                                                        "android.view.View", "v", "", "void"), 78);
                                    }

                                    @Override
                                    public void onClick(View v) {
                                        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                                        PluginAgent.aspectOf().onClick(joinPoint);
                                        view.hideError();
                                        start();
                                    }
                                });
                            }
                        }));
            }

    }

    @Override
    public void loadPage(int offset, int limit) {
        Observable<TypeWrapper<ListCourseBean>> singlePageCards = requestCourses(offset, limit);
        if (singlePageCards != null) {
            disposables.add(singlePageCards.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(
                    new Consumer<TypeWrapper<ListCourseBean>>() {
                        @Override
                        public void accept(TypeWrapper<ListCourseBean> TypeWrapper) throws Exception {
                            onSuccess(TypeWrapper);
                        }

                        public void onSuccess(TypeWrapper<ListCourseBean> listCourseBeanTypeWrapper) {
                            // A cached response for a later page (offset > 0) counts as a failure,
                            // which gives the loading footer. At offset 0, cached data is handled
                            // like fresh data.
                            if (listCourseBeanTypeWrapper.isCache() && offset > 0) {
                                view.appendCourses(null);
                            } else {
                                ListCourseBean courseData = listCourseBeanTypeWrapper.getTypedValue();
                                if (null != courseData) {
                                    // courseData.data may itself be null; appendCourses treats
                                    // null as a failure.
                                    view.appendCourses(courseData.data);
                                }else{
                                    view.appendCourses(null);
                                }
                            }
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onError(throwable);
                        }

                        public void onError(Throwable e) {
                            if (e instanceof CachedExceptionWrapper
                                    && ((CachedExceptionWrapper) e).isCacheSuccess()) {
                                //处理cache成功，后台网络失败
                                view.showLoginPrompt();
                                return;
                            }
                            // Any other error sends null, which gives the loading footer.
                            view.appendCourses(null);
                        }
                    }));
        }
    }

    @Nullable
    private Observable<TypeWrapper<ListCourseBean>> requestCourses(int offset, int limit) {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (null != manager) {
            return manager.getServerApi().listCorpCourses(getEnterpriseId(), -1L, 1, offset, limit);
        }
        return null;
    }

    /**
     * Returns -1 when the account service is missing or nobody is logged in. Otherwise it returns
     * the enterprise id from the account's user info.
     */
    private long getEnterpriseId() {
        AccountService accountService = (AccountService) MainApplication.getInstance().getService("account");
        if (accountService != null && accountService.isLoggedIn()) {
            return ((Account) accountService.getAccount()).getUserInfo().enterpriseId;
        } else {
            return -1L;
        }
    }


    @Override
    public void release() {
        // Cancels pending requests so their callbacks never reach a view that is being destroyed.
        // The composite can still take new subscriptions.
        disposables.clear();
    }

}
