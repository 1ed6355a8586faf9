/*
 * Shows one training: showDetail fills the header, and the content list is a
 * TrainDetailListFragment given the same trainId in its arguments. The id arrives as an intent
 * extra, and a missing or non-positive id closes the screen before any click wiring, fragment or
 * presenter is set up. Tapping the members line opens TrainMemberActivity with the id.
 */
package com.ximalaya.kidknowledge.pages.train.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.bean.train.TrainDetailDataBean;
import com.ximalaya.kidknowledge.pages.train.member.TrainMemberActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A training (route train_detail, extra "trainId"): its title, time, progress and members from
 * TrainDetailPresenter, and its courses, books and exams in TrainDetailListFragment below.
 */
public class TrainDetailActivity extends BaseLoaderActivity2 implements TrainDetailContract.TrainCourseView {

    public static final String EXTRA_TRAIN_ID = "trainId";

    private long trainId;
    private TrainDetailContract.CoursePresenter presenter;

    public static void startTrainDetail(Context context, long trainId) {
        Intent intent = new Intent(context, TrainDetailActivity.class);
        intent.putExtra(EXTRA_TRAIN_ID, trainId);
        // Starting an activity from a non-Activity context, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_detail);
        getCustomToolBar().setTitle("培训详情");
        // -1 is the default when the extra is absent; it and 0 both fail the check below.
        trainId = getIntent().getLongExtra(EXTRA_TRAIN_ID, -1);
        if (trainId <= 0) {
            finish();
            return;
        }
        findViewById(R.id.textViewTrainMembers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TrainDetailActivity.this, TrainMemberActivity.class)
                        .putExtra(EXTRA_TRAIN_ID, trainId));
            }
        });
        // After a recreation the fragment manager restores the earlier fragment, so adding one
        // only on a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            TrainDetailListFragment fragment = new TrainDetailListFragment();
            Bundle args = new Bundle();
            args.putLong(EXTRA_TRAIN_ID, trainId);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutTrainContents, fragment).commit();
        }
        presenter = new TrainDetailPresenter(this, trainId);
        presenter.start();
    }

    @Override
    public void showDetail(TrainDetailDataBean detail) {
        // When tip is null the time line is built from beginTime and endTime in this pattern,
        // joined by 至; a non-null tip is shown as is. Progress 40 reads 已完成40%, and 3 completed of
        // 10 members reads 成员 3/10 已完成.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        ((TextView) findViewById(R.id.textViewTrainTitle)).setText(detail.title);
        ((TextView) findViewById(R.id.textViewTrainIntro)).setText(detail.intro);
        ((TextView) findViewById(R.id.textViewTrainTime)).setText(detail.tip != null ? detail.tip
                : format.format(new Date(detail.beginTime)) + " 至 " + format.format(new Date(detail.endTime)));
        ((TextView) findViewById(R.id.textViewTrainProgress)).setText("已完成" + detail.progress + "%");
        ((TextView) findViewById(R.id.textViewTrainContentCount)).setText(
                "课程" + detail.courseCount + "  书籍" + detail.bookCount + "  考试" + detail.examCount);
        ((TextView) findViewById(R.id.textViewTrainMembers)).setText(
                "成员 " + detail.completedMemberCount + "/" + detail.memberCount + " 已完成");
    }

    @Override
    public void setPresenter(TrainDetailContract.CoursePresenter presenter) {
        // Replaces the presenter made in onCreate with whatever is passed.
        this.presenter = presenter;
    }

    @Override
    public void showLoadingDialog() {
        // Maps the contract's dialog calls onto the base activity's loading view.
        showLoading();
    }

    @Override
    public void hideLoadingDialog() {
        hideLoading();
    }
}
