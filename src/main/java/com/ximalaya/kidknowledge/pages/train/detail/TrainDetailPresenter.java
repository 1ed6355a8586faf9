/*
 * Fetches one train's detail and shows it in the course view. The request always passes the fixed
 * arguments 1 and 3. start shows loading and calls loadDetail, which runs the call on an IO thread
 * and handles the result on the main thread. A reply whose ret is 0 shows its data, and any other
 * ret shows an error with the server's code and message. A thrown error shows an error view whose
 * retry calls start, unless it is a cache wrapper that reports cache success.
 */
package com.ximalaya.kidknowledge.pages.train.detail;

import android.view.View;

import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.bean.train.TrainDetailBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;

import java.util.Objects;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class TrainDetailPresenter extends BasePresenter<TrainDetailContract.TrainCourseView, Model>
        implements TrainDetailContract.CoursePresenter {

    private long trainId;

    public TrainDetailPresenter(TrainDetailContract.TrainCourseView view, long trainId) {
        super(view, null);
        this.trainId = trainId;
    }

    @Override
    public void start() {
        TrainDetailContract.TrainCourseView rootView = getView();
        if (rootView != null) {
            rootView.showLoading();
            loadDetail();
        }
    }

    /**
     * The retry listener reruns start, so loading is shown again and the detail is fetched again.
     */
    private void showErrorView() {
        Objects.requireNonNull(getView()).showError(10, -1, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrainDetailPresenter.this.start();
            }
        });
    }

    @Override
    public void loadDetail() {
        // Throws if no view is attached; the captured view is used later by the success callback.
        TrainDetailContract.TrainCourseView view = Objects.requireNonNull(getView());
        QxtRetrofitManager.Companion.getInstance().getServerApi().getTrainDetail(trainId, 1, 3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<TrainDetailBean>() {
                    @Override
                    public void accept(TrainDetailBean trainDetailBean) throws Exception {
                        handleDetail(trainDetailBean);
                    }

                    private void handleDetail(TrainDetailBean trainDetailBean) {
                        // Loading is hidden before the result is checked, so it is hidden whether
                        // the detail or the server error is shown next.
                        view.hideLoading();
                        // A reply counts as failed whenever ret is not 0, even though the HTTP
                        // call itself succeeded.
                        if (trainDetailBean == null || trainDetailBean.ret != 0) {
                            view.showError(trainDetailBean.ret, 0, trainDetailBean.msg, null);
                        } else {
                            view.showDetail(trainDetailBean.data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable){
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable){
                        throwable.printStackTrace();
                        // When the wrapper reports that the cache step succeeded, the error is
                        // dropped and no error view or retry is shown.
                        if (throwable instanceof CachedExceptionWrapper){
                            CachedExceptionWrapper wrapper = (CachedExceptionWrapper) throwable;
                            if (wrapper.isCacheSuccess()){
                                return;
                            }
                        }
                        showErrorView();
                    }
                });
    }
}
