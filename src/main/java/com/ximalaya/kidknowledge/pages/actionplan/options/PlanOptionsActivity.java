package com.ximalaya.kidknowledge.pages.actionplan.options;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.bean.actionplan.option.OptionBean;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageDetailBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The options of a stage (route actionplan_plan_options, extra "stageId"), read from the stage's
 * detail; each opens everyone's practices on it (actionplan_practice_list).
 */
public class PlanOptionsActivity extends BaseLoaderActivity2 {

    private final List<OptionBean> options = new ArrayList<>();
    private long stageId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_options);
        getCustomToolBar().setTitle("行动计划");
        stageId = getIntent().getLongExtra("stageId", -1);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewOptions);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new OptionAdapter());
        loadOptions();
    }

    private void loadOptions() {
        showLoading();
        QxtRetrofitManager.Companion.getInstance().getServerApi().getStageDetail(stageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StageDetailBean>() {
                    @Override
                    public void accept(StageDetailBean bean) {
                        hideLoading();
                        if (bean.data == null) {
                            showRetry();
                            return;
                        }
                        ((TextView) findViewById(R.id.textViewStageName)).setText(bean.data.name);
                        options.clear();
                        if (bean.data.options != null) {
                            options.addAll(bean.data.options);
                        }
                        ((RecyclerView) findViewById(R.id.recyclerViewOptions)).getAdapter().notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        hideLoading();
                        showRetry();
                    }
                });
    }

    private void showRetry() {
        showError(10, -1, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideError();
                loadOptions();
            }
        });
    }

    private void openPractices(OptionBean option) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_practice_list"));
        intent.putExtra("optionId", option.optionId);
        intent.putExtra("title", option.title);
        intent.putExtra("description", option.description);
        startActivity(intent);
    }

    private class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final OptionBean option = options.get(position);
            ((TextView) holder.itemView).setText(option.title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPractices(option);
                }
            });
        }

        @Override
        public int getItemCount() {
            return options.size();
        }
    }
}
