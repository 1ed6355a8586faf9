/*
 * Lists the user's study history with pull-to-refresh and load-more. The activity owns only the
 * views: StudyHistoryViewModel fetches pages into its historyLists and publishes loading and
 * noMoreData, and subscriberUi turns each change into list and refresh-layout updates. Registering
 * the view model as a lifecycle observer is what starts the first load.
 */
package com.ximalaya.kidknowledge.pages.mine.study.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity;
import com.ximalaya.kidknowledge.databinding.ActivityStudyHistoryBinding;
import com.ximalaya.kidknowledge.pages.mine.study.history.bean.StudyHistoryBean;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;

public class StudyHistoryActivity extends BaseBindingActivity<ActivityStudyHistoryBinding> {
    StudyHistoryViewModel viewModel;
    RefreshAdapter adapter;

    public static void open(Context context) {
        context.startActivity(new Intent(context, StudyHistoryActivity.class));
    }

    @Override
    public void beforeView(Bundle savedInstanceState) {
        // initViews hands this view model to HistoryItemBinder, so it must be set before then.
        // Adding it as an observer delivers ON_CREATE to its onCreate, which starts the first
        // request.
        viewModel = ViewModelProviders.of(this).get(StudyHistoryViewModel.class);
        getLifecycle().addObserver(viewModel);
    }

    @Override
    public void initViews() {
        setupToolbar("学习历史");
        mBinding.loading.setUiConfig(LoadingLayout.UiConfig.create()
                .setContentTitle("您还没有学习过内容")
                .setContentSubtitle("选择感兴趣的内容开始学习吧")
                .setContentImageResId(R.drawable.ic_no_study));
        mBinding.refreshLayout.setEnableLoadMore(true);

        adapter = new RefreshAdapter();
        adapter.register(StudyHistoryBean.class, new HistoryItemBinder(viewModel));
        mBinding.rvList.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvList.setAdapter(adapter);
        subscriberUi();
    }

    @Override
    public void afterView() {
        super.afterView();
        mBinding.loading.setOnReloadListener(v -> {
            // Shows the same status the view model sets before its first load, then asks for page
            // one again.
            mBinding.loading.setStatus(3);
            viewModel.getStudyHistoryList(true);
        });
        mBinding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                viewModel.getStudyHistoryList(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                viewModel.getStudyHistoryList(true);
            }
        });
    }

    private void subscriberUi() {
        // Every status change stops both the refresh and load-more indicators and rebinds the
        // whole list from the view model's historyLists, so rows appear only after a status is
        // posted. A null status is ignored.
        viewModel.loading.observe(this, status -> {
            if (status == null){
                return;
            }
            mBinding.loading.setStatus(status);
            mBinding.refreshLayout.finishRefresh();
            mBinding.refreshLayout.finishLoadMore();
            adapter.setItems(viewModel.historyLists);
            adapter.notifyDataSetChanged();
        });

        viewModel.noMoreData.observe(this, noMore -> {
            if (noMore == null) {
                return;
            }
            // Once true, the layout stops offering load-more until a refresh sets it back to
            // false.
            mBinding.refreshLayout.setNoMoreData(noMore);
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with addObserver in beforeView.
        getLifecycle().removeObserver(viewModel);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_study_history;
    }
}
