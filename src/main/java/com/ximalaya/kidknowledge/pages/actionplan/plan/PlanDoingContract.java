/*
 * Defines both sides of the practice screen. PracticeView receives the stage detail, chosen
 * option, practice, the deletion result and like or unlike failures. PracticePresenter exposes the
 * load, delete, like and unlike actions the view triggers. MinePracticePresenter implements the
 * presenter.
 */
package com.ximalaya.kidknowledge.pages.actionplan.plan;

import com.ximalaya.kidknowledge.LoadingView;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.actionplan.option.OptionBean;
import com.ximalaya.kidknowledge.bean.actionplan.practice.PracticeBean;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageDetailDataBean;

public interface PlanDoingContract {

    interface PracticeView extends LoadingView<PracticePresenter> {

        void onDeleted();

        void showSelectedOption(OptionBean option);

        void showPractice(PracticeBean practiceBean);

        void showStageDetail(StageDetailDataBean stageDetail);

        void showLikeFailed();

        void showUnlikeFailed();
    }

    interface PracticePresenter extends Presenter {

        void loadDetail();

        void deletePlan();

        void likePractice();

        void unlikePractice();
    }
}
