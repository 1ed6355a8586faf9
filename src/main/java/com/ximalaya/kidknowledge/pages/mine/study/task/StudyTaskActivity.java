/*
 * Runs the study-task screen. open() puts a task type code in the Intent, and beforeView reads it
 * back into taskType. initViews then picks a toolbar title for that type and fills the ViewPager
 * with StudyTaskPagerAdapter tabs that all share the type. initViews depends on beforeView having
 * run first; otherwise taskType is still 0 and the screen shows the all-tasks title and lists.
 */
package com.ximalaya.kidknowledge.pages.mine.study.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity;
import com.ximalaya.kidknowledge.databinding.ActivityStudyTaskBinding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StudyTaskActivity extends BaseBindingActivity<ActivityStudyTaskBinding> {

    /**
     * Type codes travel through the Intent extra and on to the pager adapter. 0 also serves as the
     * fallback for a missing extra.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_PX = 1;
    public static final int TYPE_KS = 2;
    public static final int TYPE_ZY = 3;

    public static final int TYPE_WQ = 4;
    public static final int TYPE_XM = 5;


    public static final String EXTERNAL_TASK_TYPE = "external_task_type";

    /**
     * Holds TYPE_ALL until beforeView replaces it with the extra's value.
     */
    private int taskType = 0;

    /**
     * The only data carried is the type under EXTERNAL_TASK_TYPE. Any int is accepted here;
     * unknown codes are handled in initViews.
     */
    public static void open(Context context, int type) {
        Intent intent = new Intent(context, StudyTaskActivity.class);
        intent.putExtra(EXTERNAL_TASK_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_study_task;
    }

    @Override
    public void beforeView(Bundle savedInstanceState) {
        // An Intent without the extra gives 0, which is the same as TYPE_ALL.
        taskType = getIntent().getIntExtra(EXTERNAL_TASK_TYPE, 0);
    }

    @Override
    public void initViews() {
        // A code with no case, for example 7, reaches default and gets the same title as TYPE_ALL.
        // It is still passed unchanged to the adapter.
        switch (taskType) {
            case TYPE_ALL:
                setupToolbar("学习任务");
                break;
            case TYPE_PX:
                setupToolbar("培训");
                break;
            case TYPE_KS:
                setupToolbar("考试");
                break;
            case TYPE_ZY:
                setupToolbar("作业");
                break;
            case TYPE_WQ:
                setupToolbar("问卷");
                break;
            case TYPE_XM:
                setupToolbar("项目");
                break;
            default:
                setupToolbar("学习任务");
                break;
        }

        // Every tab receives the same taskType. The tab labels come from the adapter's
        // getPageTitle when the TabLayout is linked to the pager.
        mBinding.viewPager.setAdapter(new StudyTaskPagerAdapter(getSupportFragmentManager(), taskType));
        mBinding.tabLayout.setupWithViewPager(mBinding.viewPager);
    }


    /**
     * Because it has source retention, this annotation is dropped at compile time and leaves
     * nothing in the built class.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TaskType {
    }
}
