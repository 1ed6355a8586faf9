/*
 * Shows one paged list of course items loaded by CourseListViewModel. newInstance packs the
 * arguments, and beforeView copies them into the view model. initViews builds the RecyclerView
 * with a RefreshAdapter, subscribes to the view model and starts the first load. loadState rebinds
 * the whole list and stops both refresh indicators, hasMore is passed to the refresh layout, and
 * pendingAction runs a callback against this fragment.
 */
package com.ximalaya.kidknowledge.pages.course.list;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BaseBindingFragment;
import com.ximalaya.kidknowledge.app.base.ResultCallback;
import com.ximalaya.kidknowledge.databinding.FragmentCourseListBinding;
import com.ximalaya.kidknowledge.pages.course.category.CategoryDividerDecoration;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

/**
 * 课程列表
 */
public class CourseListFragment extends BaseBindingFragment<FragmentCourseListBinding> {
	private CourseListViewModel viewModel;
	private RefreshAdapter multiTypeAdapter;
	/**
	 * Stays true when the fragment is created without arguments.
	 */
	private boolean canLoadMore = true;

	public static Fragment newInstance(@CommonCourseListActivity.CourseType int courseType, String categoryId, String
			bizType, String subBizType, boolean canLoadMore) {
		Fragment fragment = new CourseListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("courseType", courseType);
		bundle.putString("categoryId", categoryId);
		bundle.putString("bizType", bizType);
		bundle.putString("subBizType", subBizType);
		bundle.putBoolean("canLoadMore", canLoadMore);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void beforeView(Bundle savedInstanceState) {
		// Scoped to this fragment, so each page in a pager keeps its own view model and its own
		// list.
		viewModel = ViewModelProviders.of(this).get(CourseListViewModel.class);
		if (getArguments() != null) {
			// Argument keys map to differently named fields: categoryId to categoryCode, bizType
			// to filterTag, subBizType to filterValue, courseType to listType.
			viewModel.categoryCode = getArguments().getString("categoryId");
			viewModel.filterTag = getArguments().getString("bizType");
			viewModel.filterValue = getArguments().getString("subBizType");
			viewModel.listType = getArguments().getInt("courseType");
			canLoadMore = getArguments().getBoolean("canLoadMore");
		}
	}

	@Override
	public void initViews() {
		mBinding.loadingLayout.setUiConfig(new LoadingLayout.UiConfig()
				.setContentTitle(viewModel.listType == CommonCourseListActivity.TYPE_COURSE ? "暂无课程" : "暂无书籍")
				.setContentSubtitle("")
				.setContentImageResId(R.drawable.icon_class_none_recommend));
		mBinding.refreshLayout.setEnableLoadMore(canLoadMore);
		multiTypeAdapter = new RefreshAdapter();
		multiTypeAdapter.register(RankItemBean.class, new CourseListAdapter(viewModel));
		mBinding.rvList.setLayoutManager(new LinearLayoutManager(getContext()));
		// Dividers start 12dp in from each row's left edge and sit 16dp below it. The
		// three-argument constructor leaves the right inset at 0, so they reach the right edge.
		mBinding.rvList.addItemDecoration(new CategoryDividerDecoration(DensityUtils.dp2px(getContext(), 12), DensityUtils.dp2px(getContext(), 16), ContextCompat.getColor(getContext(), R.color.background_ededed)));
		mBinding.rvList.setAdapter(multiTypeAdapter);
		observeViewModel();
		mBinding.loadingLayout.setStatus(3);
		// reload(true) starts from the first page; load-more later calls reload(false) to append,
		// while pull-to-refresh and the reload button start over.
		viewModel.reload(true);
	}

	@Override
	public void afterView() {
		super.afterView();
		mBinding.loadingLayout.setOnReloadListener(v -> {
			mBinding.loadingLayout.setStatus(3);
			viewModel.reload(true);
		});
		mBinding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				viewModel.reload(false);
			}

			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				viewModel.reload(true);
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_course_list;
	}

	/**
	 * 监听数据变化
	 */
	private void observeViewModel() {
		viewModel.loadState.observe(this, this::renderList);
		viewModel.hasMore.observe(this, this::onNoMoreData);
		viewModel.pendingAction.observe(this, this::runAction);
	}

	private void renderList(Integer status) {
		// Each state change reassigns viewModel.items and redraws every row, and both refresh and
		// load-more indicators are stopped whichever one was running.
		mBinding.loadingLayout.setStatus(status);
		mBinding.refreshLayout.finishRefresh();
		mBinding.refreshLayout.finishLoadMore();
		multiTypeAdapter.setItems(viewModel.items);
		multiTypeAdapter.notifyDataSetChanged();
	}

	private void onNoMoreData(Boolean hasMore) {
		// Null values are ignored; any other value is passed unchanged to setNoMoreData.
		if (hasMore == null) {
			return;
		}
		mBinding.refreshLayout.setNoMoreData(hasMore);
	}

	private void runAction(ResultCallback callback) {
		// Lets the view model request work that needs the fragment itself, run here when the
		// observer fires.
		callback.execute(this);
	}
}
