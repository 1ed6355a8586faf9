package com.ximalaya.kidknowledge.pages.actionplan.options;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.actionplan.option.OptionBean;

/**
 * The options of a stage (route actionplan_plan_options, extra "stageId"): the option list of the stage's
 * choosing screen, where each option opens everyone's practices on it (actionplan_practice_list).
 */
public class PlanOptionsActivity extends SelectOptionsActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomToolBar().setTitle("行动计划");
    }

    @Override
    protected void choose(OptionBean option) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_practice_list"));
        intent.putExtra("optionId", option.optionId);
        intent.putExtra("title", option.title);
        intent.putExtra("description", option.description);
        startActivity(intent);
    }
}
