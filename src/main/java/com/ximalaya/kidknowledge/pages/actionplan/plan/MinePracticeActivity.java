/*
 * Shows one stage's action plan as a passive view. MinePracticePresenter, built with the stage id,
 * fetches the data and calls back showStageDetail, showSelectedOption and showPractice. toggleLike
 * edits the shown practice before asking the presenter, and the failure callbacks only redraw from
 * that same object. onDeleted closes the screen.
 */
package com.ximalaya.kidknowledge.pages.actionplan.plan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.bean.actionplan.option.OptionBean;
import com.ximalaya.kidknowledge.bean.actionplan.practice.PracticeBean;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageDetailDataBean;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

/**
 * The user's own action plan (route actionplan_mineactionplan, extra "stageId"): the stage, the
 * option chosen and the practice posted, with like/unlike and deleting the plan, through
 * MinePracticePresenter.
 */
public class MinePracticeActivity extends BaseLoaderActivity2 implements PlanDoingContract.PracticeView {

    private PlanDoingContract.PracticePresenter presenter;
    /**
     * Null until showPractice arrives; the like button does nothing before then.
     */
    private PracticeBean practice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_practice);
        getCustomToolBar().setTitle("我的行动计划");
        // Set to -1 when the intent has no stageId; it is passed to the presenter as is.
        long stageId = getIntent().getLongExtra("stageId", -1);
        findViewById(R.id.textViewPracticeLike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });
        findViewById(R.id.textViewDeletePlan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deletePlan();
            }
        });
        // Listeners are in place before the presenter starts; the delete listener reads presenter
        // only when tapped.
        presenter = new MinePracticePresenter(this, stageId);
        presenter.start();
    }

    /**
     * The count changes at once; the presenter puts it back if the server refuses.
     */
    private void toggleLike() {
        if (practice == null) {
            return;
        }
        // Example: liked with 5 likes becomes not liked with 4 and sends unlike; tapping again
        // gives liked with 5 and sends like.
        if (practice.likeRel) {
            practice.likeRel = false;
            practice.likedCount = practice.likedCount - 1;
            presenter.unlikePractice();
        } else {
            practice.likeRel = true;
            practice.likedCount = practice.likedCount + 1;
            presenter.likePractice();
        }
        showLikes();
    }

    /**
     * The text comes only from practice's likeRel and likedCount; for example, liked with 4 gives
     * the liked prefix followed by 4.
     */
    private void showLikes() {
        ((TextView) findViewById(R.id.textViewPracticeLike)).setText(
                (practice.likeRel ? "已赞 " : "赞 ") + practice.likedCount);
    }

    @Override
    public void showStageDetail(StageDetailDataBean stageDetail) {
        ((TextView) findViewById(R.id.textViewStageName)).setText(stageDetail.name);
    }

    @Override
    public void showSelectedOption(OptionBean option) {
        ((TextView) findViewById(R.id.textViewOptionTitle)).setText(option.title);
        ((TextView) findViewById(R.id.textViewOptionDescription)).setText(option.description);
    }

    @Override
    public void showPractice(PracticeBean practiceBean) {
        // Keeps this very object, so toggleLike's edits and every later redraw act on it.
        practice = practiceBean;
        ((TextView) findViewById(R.id.textViewPracticeContent)).setText(practiceBean.content);
        ((TextView) findViewById(R.id.textViewPracticeTime)).setText(
                TextFormatUtils.formatDateWithPattern(practiceBean.createTime, "yy-MM-dd  HH:mm"));
        showLikes();
    }

    @Override
    public void onDeleted() {
        finish();
    }

    @Override
    public void showLikeFailed() {
        ToastUtils.messageToast(this, "点赞失败", Toast.LENGTH_SHORT);
        // Only redraws from practice, so the rolled-back values must already be in that object
        // when this is called.
        showLikes();
    }

    @Override
    public void showUnlikeFailed() {
        ToastUtils.messageToast(this, "取消点赞失败", Toast.LENGTH_SHORT);
        // Same rule as showLikeFailed: the label shows whatever practice holds now.
        showLikes();
    }

    @Override
    public void setPresenter(PlanDoingContract.PracticePresenter presenter) {
        // Replaces the presenter built in onCreate; later taps use whichever presenter was set
        // last.
        this.presenter = presenter;
    }

    @Override
    public void showLoadingDialog() {
        showLoading();
    }

    @Override
    public void hideLoadingDialog() {
        hideLoading();
    }
}
