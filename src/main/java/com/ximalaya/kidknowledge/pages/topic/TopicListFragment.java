/*
 * Shows one list of topics with pull-to-refresh and load-more. Arguments from newInstance
 * configure a fragment-scoped TopicListViewModel in beforeView. initViews wires the RecyclerView
 * and starts the first load, and afterView attaches the reload and refresh listeners. Every status
 * posted by the view model flows through renderState, which redraws the whole list from the
 * model's topicItems.
 */
package com.ximalaya.kidknowledge.pages.topic;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BaseBindingFragment;
import com.ximalaya.kidknowledge.databinding.TopicListFragmentBinding;
import com.ximalaya.kidknowledge.pages.topic.bean.TopicItemBean;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;

public class TopicListFragment extends BaseBindingFragment<TopicListFragmentBinding> {

    private TopicListViewModel viewModel;
    private RefreshAdapter adapter;

    /**
     * status is stored under the key "type", the same key the activity uses for it.
     */
    public static Fragment newInstance(@CommonTopicListActivity.TopicType int type, String categoryId, int scope, int status) {
        Fragment fragment = new TopicListFragment();
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putInt("scope", scope);
        args.putInt("type", status);
        args.putInt("topicType", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void beforeView(Bundle savedInstanceState) {
        // The view model is scoped to this fragment, so each category tab keeps its own filters
        // and items.
        viewModel = ViewModelProviders.of(this).get(TopicListViewModel.class);
        if (getArguments() != null) {
            viewModel.categoryId = getArguments().getString("categoryId");
            // Missing arguments default to scope 1, type 2 and topicType 0 (TYPE_PLAIN); without a
            // bundle the model keeps its field defaults.
            viewModel.scope = getArguments().getInt("scope", 1);
            viewModel.type = getArguments().getInt("type", 2);
            viewModel.topicType = getArguments().getInt("topicType", 0);
        }
    }

    @Override
    public void initViews() {
        mBinding.loadingLayout.setUiConfig(LoadingLayout.UiConfig.create()
                .setContentImageResId(R.drawable.easy_create_course_no_course)
                .setContentTitle("暂无专题")
                .setContentSubtitle(""));

        mBinding.refreshLayout.setEnableLoadMore(true);
        adapter = new RefreshAdapter();
        // Maps TopicItemBean rows to TopicListAdapter, which hands the view model to each row as
        // its handler.
        adapter.register(TopicItemBean.class, new TopicListAdapter(viewModel));
        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mBinding.recyclerView.setAdapter(adapter);
        // Observers are registered before the first loadTopics, so its status change gets
        // rendered.
        bindViewModels();
        mBinding.loadingLayout.setStatus(3);
        viewModel.loadTopics(true);
    }

    @Override
    public void afterView() {
        super.afterView();

        mBinding.loadingLayout.setOnReloadListener(v -> {
            mBinding.loadingLayout.setStatus(3);
            viewModel.loadTopics(true);
        });

        mBinding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                viewModel.loadTopics(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                viewModel.loadTopics(true);
            }
        });
    }

    private void bindViewModels() {
        viewModel.status.observe(this, state -> {
            renderState(state);
        });

        viewModel.hasMore.observe(this, this::onHasMoreChanged);
    }

    /**
     * Runs on every status, errors included. It stops both refresh indicators and resets the
     * adapter to topicItems with a full redraw, so a failed load-more still ends its spinner.
     */
    private void renderState(Integer state) {
        mBinding.loadingLayout.setStatus(state);

        mBinding.refreshLayout.finishRefresh();
        mBinding.refreshLayout.finishLoadMore();

        adapter.setItems(viewModel.topicItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * The value is passed unchanged to setNoMoreData, so true stops further load-more; null is
     * ignored.
     */
    private void onHasMoreChanged(Boolean hasMore) {
        if (hasMore == null) {
            return;
        }

        mBinding.refreshLayout.setNoMoreData(hasMore);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_topic_list;
    }
}
