/*
 * Shows one paged list of study tasks for the status and type passed in its arguments, backed by
 * TaskListViewModel. The fragment copies the arguments into the view model before the view is
 * bound, registers TaskItemBinder on a RefreshAdapter, starts observing the view model, then asks
 * for the first page. The first load, the reload button and pull-to-refresh all call
 * getStudyTaskByStatus(true), and scrolling to the end calls it with false. Each loading value the
 * view model posts ends both refresh and load-more animations and redraws the whole list.
 */
package com.ximalaya.kidknowledge.pages.mine.study.task.page;

import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BaseBindingFragment;
import com.ximalaya.kidknowledge.databinding.FragmentStudyTaskListBinding;
import com.ximalaya.kidknowledge.pages.mine.study.task.bean.StudyTaskBean;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StudyTaskListFragment extends BaseBindingFragment<FragmentStudyTaskListBinding>{

    RefreshAdapter adapter;
    TaskListViewModel viewModel;

    public static final String EXTERNAL_TASK_STATUS = "external_task_status";
    public static final String EXTERNAL_TASK_TYPE = "external_task_type";

    /**
     * Allowed values for the status argument. The view model compares taskStatus against 1 and 2
     * directly, so these values must stay in step with it.
     */
    @IntDef({TYPE_NATURAL, TYPE_COMPLETE, TYPE_DEPRECATED})
    @Retention(RetentionPolicy.SOURCE)
    @interface TaskStatus{

    }

    public static final int TYPE_NATURAL = 1;
    public static final int TYPE_COMPLETE = 2;
    public static final int TYPE_DEPRECATED = 3;

    /**
     * Status and type travel in the arguments Bundle so they survive fragment recreation. The type
     * has no fixed set and is handed to the repository as is.
     */
    public static Fragment instance(@TaskStatus int status, int type){
        Fragment fragment = new StudyTaskListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTERNAL_TASK_STATUS, status);
        bundle.putInt(EXTERNAL_TASK_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void beforeView(Bundle savedInstanceState) {
        // The view model is scoped to this fragment instance, so each tab keeps its own list, and
        // the list survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(TaskListViewModel.class);
        if (getArguments() != null){
            // Missing keys fall back to status 1 and type 0, the same values the view model starts
            // with.
            viewModel.taskStatus = getArguments().getInt(EXTERNAL_TASK_STATUS, 1);
            viewModel.taskType = getArguments().getInt(EXTERNAL_TASK_TYPE, 0);
        }
        // Set here, before initViews, so the layout's bindings already see the view model.
        mBinding.setTaskListViewModel(viewModel);
    }

    @Override
    public void initViews() {

        mBinding.loadingLayout.setUiConfig(LoadingLayout.UiConfig.create().setContentImageResId(R.drawable.nulltask)
                .setContentTitle("暂无学习任务").setContentSubtitle("不积硅步无以至千"));

        // 开启上拉加载更多
        mBinding.refreshLayout.setEnableLoadMore(true);

        adapter = new RefreshAdapter();
        // The binder gets the same view model so each row's binding receives it along with its
        // task.
        adapter.register(StudyTaskBean.class, new TaskItemBinder(viewModel));

        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mBinding.recyclerView.setAdapter(adapter);

        // This must run after the adapter is created, because the loading observer calls
        // adapter.setItems.
        subscriberUi();

        // Status 3 stays until the first response posts 0, 1 or 2.
        mBinding.loadingLayout.setStatus(3);
        viewModel.getStudyTaskByStatus(true);

    }

    @Override
    public void afterView() {
        super.afterView();

        mBinding.loadingLayout.setOnReloadListener(v -> {
            // 重新请求
            mBinding.loadingLayout.setStatus(3);
            viewModel.getStudyTaskByStatus(true);
        });

        mBinding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                viewModel.getStudyTaskByStatus(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                viewModel.getStudyTaskByStatus(true);
            }
        });

    }

    private void subscriberUi(){
        // One observer serves refresh, load-more and reload alike, so both finish calls always
        // run. setItems hands over the view model's own list before a full redraw.
        viewModel.loading.observe(this, integer -> {
            if(integer == null){
                return;
            }
            mBinding.loadingLayout.setStatus(integer);
            mBinding.refreshLayout.finishLoadMore();
            mBinding.refreshLayout.finishRefresh();
            adapter.setItems(viewModel.taskLists);
            adapter.notifyDataSetChanged();
        });

        // The view model resets this to false on every refresh, so load-more works again after the
        // user pulls down.
        viewModel.noMoreData.observe(this, aBoolean -> {
            if (aBoolean == null){
                return;
            }
            mBinding.refreshLayout.setNoMoreData(aBoolean);
        });
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_study_task_list;
    }
}
