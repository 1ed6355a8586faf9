/*
 * Fetches an exam's detail from the server API on an IO thread and delivers either the raw bean or
 * a failure to the callback on the main thread.
 */
package com.ximalaya.kidknowledge.pages.exercise.detail;

import com.ximalaya.kidknowledge.bean.exercise.ExerciseDetailBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.login.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ExerciseDetailModel extends ApiClient implements ExerciseDetailContract.DetailModel {

    ExerciseDetailContract.DetailPresenter presenter;

    @Override
    public void attachPresenter(ExerciseDetailContract.DetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadDetail(long exerciseId, final ResultCallback2<ExerciseDetailBean> callback) {

        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        // If no manager instance is available, the request is skipped and the callback is never
        // invoked, so the caller receives neither result.
        if (manager != null) {
            // subscribeOn moves the network call to the IO scheduler, and observeOn delivers both
            // callbacks on the Android main thread, so the callbacks can touch views.
            manager.getServerApi()
                    .getExamDetail(exerciseId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ExerciseDetailBean>() {
                        @Override
                        public void accept(ExerciseDetailBean t) throws Exception {
                            callback.onSuccess(t);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Transport and parsing failures all arrive as code -1 with the
                            // throwable's localized message, which may be null. Server error codes
                            // come only inside a successful bean.
                            callback.onError(-1, throwable.getLocalizedMessage());
                        }
                    });
        }
    }

}
