/*
 * Loads a train's content list page by page from the server and feeds the parsed lessons to the
 * list view. start shows loading and asks for page 0 with 10 items. loadPage runs the request on
 * an IO thread and handles the result on the main thread. Page 0 either shows the lessons, shows
 * the empty state or shows an error whose retry calls start again. Later pages append their
 * result, or append null when the request fails. The train id given to the constructor is used for
 * every request.
 */
package com.ximalaya.kidknowledge.pages.train.detail;

import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils;

import java.util.Objects;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class TrainDetailListPresenter extends BasePresenter<TrainDetailContract.TrainDetailListView, Model> implements
        TrainDetailContract.TrainDetailPresenter {

    private long trainId = -1;


    public TrainDetailListPresenter(TrainDetailContract.TrainDetailListView view, long trainId) {
        super(view, null);
        this.trainId = trainId;
    }

    @Override
    public void start() {
        // Nothing is loaded while no view is attached, so no request is made before the view
        // exists.
        TrainDetailContract.TrainDetailListView rootView = getView();
        if (rootView != null) {
            rootView.showLoading();
            loadFirstPage();
        }

    }

    public void loadFirstPage() {
        loadPage(0, 10);
    }

    /**
     * Passing null to appendLessons is how a failed later page is reported to the view.
     */
    private void loadMoreFailed() {
        Objects.requireNonNull(getView()).appendLessons(null);
    }

    @Override
    public void loadPage(int pageId, int pageSize) {
        // This throws at once if the view is gone; otherwise the view is captured here and used by
        // both callbacks when the response arrives.
        TrainDetailContract.TrainDetailListView view = Objects.requireNonNull(getView());
        // Page 0 is treated as a fresh load and any other page id as a load-more, which decides
        // how success and failure are shown.
        final boolean isFirstPage = pageId == 0;
        QxtRetrofitManager.Companion.getInstance().getServerApi().listTrainContents(trainId, pageId, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        ListLessonFeedDataBean feedDataBean = KidUtils.parseListLessonFeed(jsonObject.toString());
                        if (isFirstPage) {
                            // A missing bean, a missing list and an empty list all count as empty
                            // for the first page.
                            if (feedDataBean == null || feedDataBean.dataList == null || feedDataBean.dataList.isEmpty()) {
                                view.showEmpty();
                            } else {
                                view.showLessons(feedDataBean);
                                view.hideLoading();
                            }
                        } else {
                            view.appendLessons(feedDataBean);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.error(getClass().getSimpleName(), Log.getStackTraceString(throwable));
                        if (isFirstPage) {
                            // Retrying from the error view goes through start, so loading is shown
                            // again and the list restarts from page 0.
                            view.showError(10, -1, "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    start();
                                }
                            });
                        } else {
                            loadMoreFailed();
                        }

                    }
                });


    }
}
