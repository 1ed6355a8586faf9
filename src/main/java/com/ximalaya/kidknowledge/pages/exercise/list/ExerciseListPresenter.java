/*
 * Runs the network calls for an exercise session: fetching a question paper, submitting answers,
 * and fetching a finished result's detail. Each call runs on the RxJava io scheduler and delivers
 * its ExerciseListBean or error to the given ResultCallback2 on the Android main thread. A failure
 * is reported with code -1 and the throwable's localized message. When no Retrofit manager
 * instance is available, the call does nothing and the callback is never invoked.
 */
package com.ximalaya.kidknowledge.pages.exercise.list;

import com.ximalaya.kidknowledge.bean.exercise.ExerciseListBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.login.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class ExerciseListPresenter extends ApiClient implements ExerciseListContract.Model {

    @Override
    public void requestExerciseList(long examId, final ResultCallback2<ExerciseListBean> callback) {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        // If this is null, no request is made and neither onSuccess nor onError fires, so the
        // caller gets no reply.
        if (retrofitManager != null) {
            retrofitManager.getServerApi().getExamPaper(examId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ExerciseListBean>() {
                        @Override
                        public void accept(ExerciseListBean bean) throws Exception {
                            callback.onSuccess(bean);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            // Every transport or parsing failure is reported with the same code,
                            // -1, so callers can't tell the causes apart by code.
                            callback.onError(-1, e.getLocalizedMessage());
                        }
                    });
        }
    }

    /**
     * Nothing is kept here; results flow only through the callbacks passed to each request.
     */
    @Override
    public void attachPresenter(ExerciseListContract.Presenter presenter) {
    }

    @Override
    public void submitAnswerList(long examId, String answers, final ResultCallback2<ExerciseListBean> callback) {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            // Sends the answers as one pre-encoded string field, with the exam id converted to
            // text next to it.
            Map<String, String> params = new HashMap<>();
            params.put("answers", answers);
            params.put("examId", String.valueOf(examId));
            retrofitManager.getServerApi().getExerciseSubmit(params)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ExerciseListBean>() {
                        @Override
                        public void accept(ExerciseListBean bean) throws Exception {
                            callback.onSuccess(bean);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            callback.onError(-1, e.getLocalizedMessage());
                        }
                    });
        }
    }

    @Override
    public void requestFinishExercise(long userExamId, final ResultCallback2<ExerciseListBean> callback) {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            // Looks up the detail by the user exam id returned from an earlier submit, not by the
            // paper's exam id.
            retrofitManager.getServerApi().getExamResultDetail(userExamId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ExerciseListBean>() {
                        @Override
                        public void accept(ExerciseListBean bean) throws Exception {
                            callback.onSuccess(bean);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            callback.onError(-1, e.getLocalizedMessage());
                        }
                    });
        }
    }
}
