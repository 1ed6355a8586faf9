/*
 * Hosts the ranking screen. The activity shares one ContentRankViewModel with its page fragments
 * and registers it as a lifecycle observer, so the view model reads the launch extras and starts
 * the first load. The activity then reacts to two LiveData streams: the status stream drives the
 * LoadingLayout and closes the refresh indicators, and the first non-empty list of rank results
 * builds the tabbed pager with one RankListFragment per result. Pull-to-refresh and the retry
 * button both call loadRankList on the view model again.
 */
package com.ximalaya.kidknowledge.pages.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity;
import com.ximalaya.kidknowledge.databinding.ActivityContentRankBinding;
import com.ximalaya.kidknowledge.pages.rank.bean.RankResultBean;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.util.List;

/**
 * 排行页
 *
 */
@Route(paths = ContentRankActivity.ROUTE_RANK_LIST)
public class ContentRankActivity extends BaseBindingActivity<ActivityContentRankBinding> {

    public static final String ROUTE_RANK_LIST = "rankList";
    /**
     * Passed through unchanged as one string; the view model reads it back in its ON_CREATE
     * handler and sends it with the request.
     */
    public static final String EXTRA_RANK_LIST_IDS = "external_rank_list_ids";
    /**
     * Tab to select once the pager is built; it is ignored unless it is below the number of loaded
     * lists.
     */
    public static final String EXTRA_DEFAULT_INDEX = "external_default_index";
    public static final String EXTRA_TITLE = "external_title";

    String title;

    ContentRankViewModel viewModel;
    RankPagerAdapter pagerAdapter;

    public static void start(Context context, @NonNull String title, String rankListIds, int defaultIndex) {
        Intent intent = new Intent(context, ContentRankActivity.class);
        intent.putExtra(EXTRA_RANK_LIST_IDS, rankListIds);
        intent.putExtra(EXTRA_DEFAULT_INDEX, defaultIndex);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    public static void startWithDefaultTitle(Context context, String rankListIds, int defaultIndex) {
        Intent intent = new Intent(context, ContentRankActivity.class);
        intent.putExtra(EXTRA_RANK_LIST_IDS, rankListIds);
        intent.putExtra(EXTRA_DEFAULT_INDEX, defaultIndex);
        intent.putExtra(EXTRA_TITLE, "排行榜");
        context.startActivity(intent);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_content_rank;
    }

    @Override
    public void beforeView(Bundle savedInstanceState) {
        // Read before initViews, which hands it to the toolbar.
        title = getIntent().getStringExtra(EXTRA_TITLE);
        // Scoped to this activity, so each RankListFragment that asks the provider with its
        // holding activity gets this same instance and sees the same LiveData.
        viewModel = ViewModelProviders.of(this).get(ContentRankViewModel.class);
        // Registering makes the view model receive ON_CREATE, where it reads the extras and starts
        // the first request; onDestroy removes it again.
        getLifecycle().addObserver(viewModel);
    }

    @Override
    public void initViews() {
        setupToolbar(title);

        mBinding.refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));

        mBinding.loading.setUiConfig(LoadingLayout.UiConfig.create()
                .setContentTitle("暂无榜单")
                .setContentSubtitle("")
                .setContentImageResId(R.drawable.ic_rank_empty));
        mBinding.loading.setOnReloadListener(view -> onRetryClick(view));
        // show the loading state until the first result arrives
        mBinding.loading.setStatus(3);

        observeData();
    }

    private void onRefresh(final RefreshLayout refreshLayout) {
        viewModel.loadRankList();
    }

    private void onRetryClick(View view) {
        mBinding.loading.setStatus(3);
        viewModel.loadRankList();
    }

    private void observeData() {
        viewModel.getStatus().observe(this, status -> onStatusChanged(status));
        viewModel.getRankLists().observe(this, rankLists -> onRankListsLoaded(rankLists));
    }

    private void onStatusChanged(Integer status) {
        mBinding.loading.setStatus(status);
        // Every status, including failure, ends both the refresh and load-more animations, so they
        // stop whatever the outcome.
        mBinding.refreshLayout.finishRefresh();
        mBinding.refreshLayout.finishLoadMore();
    }

    private void onRankListsLoaded(List<RankResultBean> rankLists) {
        if (rankLists == null || rankLists.size() == 0) return;
        // Only the first non-empty result builds the pager. Later refreshes still reach the
        // fragments through the shared LiveData, but the tabs and pages stay as first built.
        if (pagerAdapter != null) return;

        // Fewer than three tabs are spread across the width. For example, 2 lists give MODE_FIXED,
        // and 3 or more give MODE_SCROLLABLE.
        mBinding.tabLayout.setTabMode(rankLists.size() < 3 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        pagerAdapter = pagerAdapter == null ? new RankPagerAdapter(getSupportFragmentManager(), rankLists) : pagerAdapter;
        mBinding.viewPager.setAdapter(pagerAdapter);
        mBinding.tabLayout.setupWithViewPager(mBinding.viewPager);
        // An out-of-range index, such as 5 with 3 lists, leaves the pager on its first page.
        if (viewModel.defaultIndex < rankLists.size()) {
            mBinding.viewPager.setCurrentItem(viewModel.defaultIndex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getLifecycle().removeObserver(viewModel);
    }
}
