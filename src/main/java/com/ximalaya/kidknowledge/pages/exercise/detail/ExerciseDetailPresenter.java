/*
 * Drives the exam detail screen: loadDetail shows loading, asks the model for the bean, and maps
 * the outcome to the view. A bean with ret 0 shows its data. Any other ret, or a transport
 * failure, goes through onError, which shows either a deleted notice or a generic error with a
 * retry.
 */
package com.ximalaya.kidknowledge.pages.exercise.detail;

import android.view.View;

import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseDetailBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;

public class ExerciseDetailPresenter extends BasePresenter<ExerciseDetailContract.DetailView, ExerciseDetailContract.DetailModel> implements ExerciseDetailContract.DetailPresenter {

    public ExerciseDetailPresenter(ExerciseDetailContract.DetailView view, ExerciseDetailContract.DetailModel model) {
        super(view, model);
    }

    @Override
    public void start() {

    }

    @Override
    public void loadDetail(long examId) {
        {
            // Returns early when no view is attached, so nothing is requested.
            final ExerciseDetailContract.DetailView view = getView();
            if (null == view) {
                return;
            }
            view.showLoading();
            getModel().loadDetail(examId, new ResultCallback2<ExerciseDetailBean>() {
                @Override
                public void onSuccess(ExerciseDetailBean bean) {
                    // The view is fetched again because it may have detached while the request was
                    // running.
                    ExerciseDetailContract.DetailView view = getView();

                    if (null == view) {
                        return;
                    }
                    // A non-zero ret is routed through onError, so server codes -2006 and -2007
                    // reach showDeletedMessage the same way transport failures reach the generic error.
                    if (bean.ret != 0) {
                        onError(bean.ret, bean.msg);
                    } else {
                        view.showDetail(bean.data);
                        view.hideLoading();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    ExerciseDetailContract.DetailView view = getView();
                    if (null == view) {
                        return;
                    }
                    // Loading is hidden before either error path is shown.
                    view.hideLoading();
                    switch (code) {
                        // For example, a bean with ret -2007 lands here and shows the server's
                        // msg, while a network failure arrives as -1 and falls through to the
                        // default branch.
                        case -2006:
                        case -2007:
                            view.showDeletedMessage(message);
                            break;
                        default:
                            // The retry listener calls loadDetail again with the same examId,
                            // which shows loading and repeats the whole request.
                            view.showError(10, -1, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadDetail(examId);
                                }
                            });
                            break;
                    }
                }
            });
        }
    }
}
