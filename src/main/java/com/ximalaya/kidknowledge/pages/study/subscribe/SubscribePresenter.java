/*
 * Loads the study page's subscription list and, when that comes back empty, a recommendation list
 * instead, pushing results and loading, refresh and error states to the view. start and refresh
 * clear the held data and request the first page of subscriptions. A non-empty reply is shown and
 * stored in the holder, while an empty reply or a null parse result chains into the recommendation
 * request. loadMore later fetches further pages of either list by offset, and cached pages past
 * the first are dropped. Requests subscribe on the io scheduler and deliver on the main thread; a
 * failure that a cache wrapper marks as cache success opens the view's default page instead of the
 * error state.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.bean.recommend.ListRecommendBean;
import com.ximalaya.kidknowledge.bean.recommend.ListRecommendDataBean;
import com.ximalaya.kidknowledge.bean.subscribe.ListSubscribeDataBean;
import com.ximalaya.kidknowledge.bean.subscribe.SubscribeCourseDataBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;
import com.ximalaya.kidknowledge.service.error.ServiceException;
import com.ximalaya.kidknowledge.utils.BeanParser;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * 学习页面Presenter
 */

public class SubscribePresenter implements SubscribeContract.SubscribePresenter {

    /**
     * Receives every result and state change, and is also read for the sort order of each
     * subscription request.
     */
    private SubscribeContract.SubscribeView view;
    /**
     * Holds what the first page shows: the subscription data, or the recommendation data when
     * there were no subscriptions.
     */
    private SubscribeDataHolder model;

    public SubscribePresenter(SubscribeContract.SubscribeView view) {
        this.view = view;
        model = new SubscribeDataHolder();
    }

    @Override
    public void start() {
        // The full-page loading state comes first; both retry listeners call start, so a retry
        // shows it again.
        view.showLoading();
        refresh();
    }

    @Override
    public void refresh() {
        // Drop the held data before the reload refills one of its two parts.
        model.clear();
        loadSubscribeList();
    }

    /**
     * 加载关注列表
     */
    private void loadSubscribeList() {
        // First page is offset 0 with 10 items. A null observable means there was no network
        // manager instance, and the method returns with no view update at all.
        Observable<TypeWrapper<JsonObject>> wrapperObservable = fetchSubscribeList(0, 10);
        if (wrapperObservable == null) {
            return;
        }
        // observeOn is given delayError true, so an upstream error is delivered only after items
        // already queued for the main thread.
        wrapperObservable
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<TypeWrapper<JsonObject>>() {
                               @Override
                               public void accept(TypeWrapper<JsonObject> jsonArray) throws Exception {
                                   // The reply is reparsed with org.json. A missing "ret" reads as
                                   // -1 and, like any non-zero code, is thrown; RxJava routes an
                                   // exception from this consumer to the error consumer below.
                                   JSONObject json = new JSONObject(jsonArray.getTypedValue().toString());
                                   int ret = json.optInt("ret", -1);
                                   if (ret != 0) {
                                       throw ServiceException.fromCode(ret);
                                   }
                                   ListSubscribeDataBean subscribeData = BeanParser.parseSubscribeList(json);
                                   // No parsed data or zero items: hand over to the recommendation
                                   // request, which then clears the loading and refreshing states
                                   // itself.
                                   if (subscribeData == null || subscribeData.dataList.size() < 1) {
                                       loadRecommendList();
                                       return;
                                   }
                                   // Courses are flagged before the view renders them.
                                   markSubscribed(subscribeData);
                                   // Load-more stays off while subscriptions are shown; only the
                                   // recommendation path turns it on.
                                   view.setLoadMoreEnabled(false);
                                   view.setRefreshing(false);
                                   view.showSubscribeData(subscribeData);
                                   model.subscribeData = subscribeData;
                                   view.hideLoading();
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                // A cache wrapper that reports cache success opens the default
                                // page and skips the error view.
                                if (throwable instanceof CachedExceptionWrapper) {
                                    CachedExceptionWrapper wrapper = (CachedExceptionWrapper) throwable;
                                    if (wrapper.isCacheSuccess()) {
                                        view.openDefaultPage();
                                        return;
                                    }
                                }

                                // Otherwise clear loading and any earlier error, then show a new
                                // error whose retry runs start, bringing back the loading state.
                                view.hideLoading();
                                view.hideError();

                                view.setRefreshing(false);
                                view.showError(21, -1, null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        view.hideError();
                                        start();
                                    }
                                });
                            }
                        });
    }

    /**
     * 标记订阅课程为订阅状态
     */
    private void markSubscribed(@NonNull ListSubscribeDataBean subscribeData) {
        // Every SubscribeCourseDataBean item gets subRel set true because these items came from
        // the subscription request; items of other types are left unchanged.
        int count = subscribeData.dataList.size();
        for (int i = 0; i < count; i++) {
            if (subscribeData.dataList.get(i).item instanceof SubscribeCourseDataBean) {
                SubscribeCourseDataBean bean = (SubscribeCourseDataBean) subscribeData.dataList.get(i).item;
                bean.subRel = true;
            }
        }
    }

    /**
     * 加载推荐列表
     */
    private void loadRecommendList() {
        // Same first-page size as the subscription request: offset 0, 10 items. A null observable
        // again ends the load without touching the view.
        Observable<TypeWrapper<ListRecommendBean>> wrapperObservable = fetchRecommendList(0, 10);
        if (wrapperObservable == null) {
            return;
        }
        wrapperObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Consumer<TypeWrapper<ListRecommendBean>>() {
                    @Override
                    public void accept(TypeWrapper<ListRecommendBean> listRecommendBeanTypeWrapper) throws Exception {
                        view.setRefreshing(false);
                        ListRecommendDataBean recommendData = listRecommendBeanTypeWrapper.getTypedValue().data;
                        // Recommendations can page, so load-more is switched on here, unlike on
                        // the subscription path.
                        view.setLoadMoreEnabled(true);
                        model.recommendData = recommendData;
                        view.showRecommendData(recommendData);
                        view.hideLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Same cache-success shortcut and the same retry error as in
                        // loadSubscribeList.
                        if (throwable instanceof CachedExceptionWrapper) {
                            CachedExceptionWrapper wrapper = (CachedExceptionWrapper) throwable;
                            if (wrapper.isCacheSuccess()) {
                                view.openDefaultPage();
                                return;
                            }
                        }
                        view.hideLoading();
                        view.setRefreshing(false);
                        view.showError(21, -1, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.hideError();
                                start();
                            }
                        });
                    }
                });
    }

    @Override
    public void loadMore(final int offset, int count, boolean isRecommend) {
        // isRecommend picks which list the view is paging; for example loadMore(10, 10, true)
        // requests recommendations from offset 10 with 10 items.
        if (isRecommend) {
            loadRecommendPage(offset, count);
        } else {
            loadSubscribePage(offset, count);
        }
    }

    private void loadRecommendPage(int offset, int count) {
        Observable<TypeWrapper<ListRecommendBean>> wrapperObservable = fetchRecommendList(offset, count);
        if (wrapperObservable == null) {
            return;
        }
        wrapperObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Consumer<TypeWrapper<ListRecommendBean>>() {
                    @Override
                    public void accept(TypeWrapper<ListRecommendBean> wrapperData) throws Exception {
                        // With offset 10 a cached reply is dropped and null appended so the view
                        // can end its pending load; at offset 0 cached data is still used.
                        if (offset > 0 && wrapperData.isCache()) {
                            // 分页时忽略缓存数据
                            view.appendRecommendData(null);
                            return;
                        }
                        ListRecommendBean resultData = wrapperData.getTypedValue();
                        // A null body makes no append call at all.
                        if (resultData != null) {
                            view.appendRecommendData(resultData.data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // A cache-success wrapper opens the default page and skips the null append
                        // below.
                        if (throwable instanceof CachedExceptionWrapper) {
                            CachedExceptionWrapper wrapper = (CachedExceptionWrapper) throwable;
                            if (wrapper.isCacheSuccess()) {
                                view.openDefaultPage();
                                return;
                            }
                        }
                        // A paging failure stops the refresh indicator and appends null so the view
                        // can end the pending load.
                        view.setRefreshing(false);
                        view.appendRecommendData(null);
                    }
                });
    }

    private void loadSubscribePage(final int offset, int count) {
        Observable<TypeWrapper<JsonObject>> wrapperObservable = fetchSubscribeList(offset, count);
        if (wrapperObservable == null) {
            return;
        }
        wrapperObservable.observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<TypeWrapper<JsonObject>>() {
                               @Override
                               public void accept(TypeWrapper<JsonObject> wrapperData) throws Exception {
                                   // A cached page past the first is dropped: load-more is
                                   // switched off and null is appended at this offset.
                                   if (wrapperData.isCache() && offset > 0) {
                                       // 分页时忽略缓存数据
                                       view.setLoadMoreEnabled(false);
                                       view.appendSubscribeData(null, offset);
                                       return;
                                   }
                                   // Same "ret" check as the first page; a thrown ServiceException
                                   // reaches the error consumer, which appends null.
                                   JSONObject json = new JSONObject(wrapperData.getTypedValue().toString());
                                   int ret = json.optInt("ret", -1);
                                   if (ret != 0) {
                                       throw ServiceException.fromCode(ret);
                                   }
                                   ListSubscribeDataBean resultData = BeanParser.parseSubscribeList(json);
                                   // A null parse result is passed on unmarked, so the view
                                   // receives a null append with the offset.
                                   if (resultData != null) {
                                       markSubscribed(resultData);
                                   }
                                   view.setLoadMoreEnabled(false);
                                   view.appendSubscribeData(resultData, offset);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                if (throwable instanceof CachedExceptionWrapper) {
                                    CachedExceptionWrapper wrapper = (CachedExceptionWrapper) throwable;
                                    if (wrapper.isCacheSuccess()) {
                                        view.openDefaultPage();
                                        return;
                                    }
                                }
                                // Any other failure appends null at this offset, with no error
                                // view and no change to load-more.
                                view.appendSubscribeData(null, offset);
                            }
                        });

    }

    @Override
    public void cancelRequest() {

    }

    /**
     * The list ran out of subscriptions (the last one was cancelled): load again, so the empty
     * state and the recommendations show.
     */
    @Override
    public void onEmpty() {
        refresh();
    }

    @Nullable
    private Observable<TypeWrapper<JsonObject>> fetchSubscribeList(int offset, int count) {
        // getInstance may return null; both callers treat the resulting null observable as no
        // request.
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null) {
            // Sort order sent with the request: 1 when the view orders by time, otherwise 2.
            return manager.getServerApi().listSubs(offset, count, view.isOrderByTime() ? 1 : 2);
        }
        return null;
    }

    @Nullable
    private Observable<TypeWrapper<ListRecommendBean>> fetchRecommendList(int offset, int count) {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null) {
            // Recommendations are requested by offset and count only, with no sort order.
            return manager.getServerApi().listRecommends(offset, count);
        }
        return null;
    }

}
