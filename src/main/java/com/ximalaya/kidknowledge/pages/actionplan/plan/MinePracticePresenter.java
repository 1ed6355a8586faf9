/*
 * Drives the practice screen for one stage. It loads the stage detail, deletes the user's stage,
 * and likes or unlikes the user's practice. Each request runs on an io thread and reports to the
 * PracticeView on the main thread. loadDetail sets stageDetail and, when the user status is 2 and
 * practices exist, sets practice. likePractice and unlikePractice read practice, so they depend on
 * that load having set it. When the network manager singleton is null, each operation sends no
 * request, and any loading indicator it already showed stays up.
 */
package com.ximalaya.kidknowledge.pages.actionplan.plan;

import android.view.View;
import android.widget.Toast;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.actionplan.option.OptionBean;
import com.ximalaya.kidknowledge.bean.actionplan.practice.PracticeBean;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageDetailBean;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageDetailDataBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.service.error.ServiceException;
import com.ximalaya.kidknowledge.widgets.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class MinePracticePresenter implements PlanDoingContract.PracticePresenter {

    private PlanDoingContract.PracticeView view;

    /**
     * Used as the id for both the stage-detail request and the stage deletion.
     */
    private long planId;
    private StageDetailDataBean stageDetail;
    private PracticeBean practice;
    private OptionBean selectedOption;

    public MinePracticePresenter(PlanDoingContract.PracticeView view, long planId) {
        this.view = view;
        this.planId = planId;
    }

    @Override
    public void start() {
        loadDetail();
    }

    @Override
    public void loadDetail() {
        // On success, hideLoading is called only after every view update. On failure, showError is
        // called instead.
        view.showLoading();

        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            retrofitManager.getServerApi()
                    .getStageDetail(planId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<StageDetailBean>() {
                        @Override
                        public void accept(StageDetailBean stageDetailBean) throws Exception {
                            handleDetail(stageDetailBean);
                        }

                        // Pushes the detail to the view first, then the chosen option, then the
                        // practice, so later updates can rely on the detail already being shown.
                        void handleDetail(StageDetailBean stageDetailBean) throws Exception {
                            if (stageDetailBean != null && stageDetailBean.data != null) {
                                stageDetail = stageDetailBean.data;
                                view.showStageDetail(stageDetail);
                                // A userOptionId of 0 is treated as no choice. Otherwise the first
                                // option with a matching id is shown, and if no option matches, no
                                // option is shown.
                                if(stageDetail.userOptionId != 0 && stageDetail.options != null) {
                                    for(OptionBean option : stageDetail.options) {
                                        if(option.optionId == stageDetail.userOptionId) {
                                            view.showSelectedOption(option);
                                            break;
                                        }
                                    }
                                }

                                // Only the first practice is used, and only when userStatus is 2.
                                // Otherwise practice keeps whatever value it had before.
                                if(stageDetail.userStatus == 2 && stageDetail.userPractices != null && stageDetail.userPractices.size() > 0) {

                                    practice = stageDetail.userPractices.get(0);
                                    view.showPractice(practice);
                                }
                                view.hideLoading();
                            } else {
                                // In RxJava an exception thrown by the success consumer is routed
                                // to the error consumer, so a missing body or missing data ends in
                                // handleDetailError.
                                throw new Exception();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleDetailError(throwable);
                        }

                        void handleDetailError(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // Service codes -2501 and -2502 get error type 16 with no retry
                            // action. Every other failure gets type 13 with a retry action.
                            if(throwable instanceof ServiceException) {
                                ServiceException e = (ServiceException) throwable;
                                if (e.getCode() == -2501 || e.getCode() == -2502) {

                                    view.showError(16, -1, null, null);
                                    return;
                                }
                            }
                            view.showError(13, -1, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // start() calls loadDetail again, so a retry shows the loading
                                    // state and repeats the whole request.
                                    start();
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void deletePlan() {
        // The dialog is hidden on both paths. On success, onDeleted runs before the dialog is
        // hidden.
        view.showLoadingDialog();
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            retrofitManager.getServerApi()
                    .deleteUserStage(planId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean baseBean) throws Exception {
                            handleDeleteSuccess(baseBean);
                        }

                        void handleDeleteSuccess(BaseBean baseBean) throws Exception {
                            view.onDeleted();
                            view.hideLoadingDialog();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleDeleteError(throwable);
                        }

                        void handleDeleteError(Throwable throwable) throws Exception {
                            view.hideLoadingDialog();
                            if(throwable instanceof ServiceException) {
                                ServiceException e = (ServiceException) throwable;
                                // Handles the same two codes as loadDetail. Any other failure
                                // shows a short toast asking the user to try again later.
                                if (e.getCode() == -2501 || e.getCode() == -2502) {

                                    view.showError(16, -1, null, null);
                                    return;
                                }
                            }
                            ToastUtils.messageToast(MainApplication.getInstance(), "删除失败, 请稍后重试", Toast.LENGTH_SHORT);
                        }
                    });
        }
    }

    @Override
    public void likePractice() {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            retrofitManager.getServerApi()
                    .likePractice(practice.practiceId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean baseBean) throws Exception {
                            handleLikeSuccess(baseBean);
                        }

                        // Success changes nothing; the practice fields keep their current values.
                        void handleLikeSuccess(BaseBean baseBean) throws Exception {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleLikeError(throwable);
                        }

                        void handleLikeError(Throwable throwable) throws Exception {
                            view.showLikeFailed();

                            // On failure the flag is set to false and the count drops by one, for
                            // example from 5 to 4.
                            practice.likeRel = false;
                            practice.likedCount = practice.likedCount - 1;
                        }
                    });
        }
    }

    @Override
    public void unlikePractice() {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            retrofitManager.getServerApi()
                    .cancelLikePractice(practice.practiceId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean baseBean) throws Exception {
                            handleUnlikeSuccess(baseBean);
                        }

                        void handleUnlikeSuccess(BaseBean baseBean) throws Exception {
                            // Only the unlike path shows a toast on success.
                            ToastUtils.successToast(MainApplication.getInstance(), "取消点赞成功", Toast.LENGTH_SHORT);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleUnlikeError(throwable);
                        }

                        void handleUnlikeError(Throwable throwable) throws Exception {
                            view.showUnlikeFailed();

                            // On failure the flag is set to true and the count rises by one, for
                            // example from 4 to 5.
                            practice.likeRel = true;
                            practice.likedCount = practice.likedCount + 1;
                        }
                    });
        }
    }
}
