/*
 * Shows one channel page as a refreshable, load-more list backed by a ChannelListViewModel, and
 * keeps the main activity's shared header in step with the channel's header module. beforeView
 * creates and configures the view model from the arguments, so it must run before initViews builds
 * the adapter and starts the first refresh; afterView wires refresh, scrolling and status
 * handling. On scroll and on resume, setSelectedIndex recomputes headerOffset and
 * updateHeaderPosition passes the header's on-screen bottom to MainFragmentView. It also sends
 * analytics: an APM pageStart/pageEnd pair for position 0, a one-shot exposure event per entry
 * into view, and page view and exit events.
 */
package com.ximalaya.kidknowledge.pages.main.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.k;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabLoaderActivity;
import com.ximalaya.kidknowledge.app.base.BaseBindingFragment;
import com.ximalaya.kidknowledge.databinding.FragmentChannelListBinding;
import com.ximalaya.kidknowledge.pages.main.MainActivity;
import com.ximalaya.kidknowledge.pages.main.bean.MainChannelBean;
import com.ximalaya.kidknowledge.pages.main.bean.PageModuleBean;
import com.ximalaya.kidknowledge.utils.ChartUtils;
import com.ximalaya.kidknowledge.utils.ConfigUtils;
import com.ximalaya.kidknowledge.utils.ViewUtils;
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker;
import com.ximalaya.kidknowledge.widgets.LinearLayoutManagerWrapper;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;
import com.ximalaya.ting.android.xmlog.XmLogger;

import java.util.HashMap;
import java.util.Map;

public class ChannelListFragment extends BaseBindingFragment<FragmentChannelListBinding> {

    private static final String ARG_PAGE_POSITION = "page_position";
    private static final String ARG_PAGE_SOURCE = "page_source";
    private static final String ARG_PAGE_ID = "page_id";
    private static final String ARG_CHANNEL_STYLE = "channel_style";

    private com.ximalaya.kidknowledge.pages.main.fragment.ChannelListViewModel viewModel;
    private com.ximalaya.kidknowledge.pages.main.fragment.ChannelListAdapter adapter;
    /**
     * This is the screen-y threshold that updateHeaderPosition compares against. It starts at 200
     * dp and is recomputed in setSelectedIndex as the main view's top offset plus
     * calcHeaderHeight.
     */
    private int headerOffset = ChartUtils.dp2px(200f);

    /**
     * Stays -1 until read from the arguments. Only position 0 emits the APM pageStart/pageEnd
     * trace.
     */
    int position = -1;

    private LinearLayoutManager layoutManager;
    /**
     * Set only for position 0; onLoadFinished measures pageEnd cost from it.
     */
    private long startTime = 0;
    /**
     * Ensures pageEnd is logged at most once per fragment instance.
     */
    boolean pageEndTraced = false;

    /**
     * Makes exposure logging edge-triggered. It resets whenever the exposure position leaves the
     * visible range, so the module logs again each time it scrolls back in.
     */
    boolean visibleTracked = false;

    /**
     * -1 means no selection. calcHeaderHeight gives real heights only for 0 and 1.
     */
    int selectedIndex = -1;

    public static Fragment newInstance(int position, int source, String pageId, MainChannelBean.ChannelStyle channelStyle) {
        Fragment fragment = new ChannelListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_POSITION, position);
        args.putInt(ARG_PAGE_SOURCE, source);
        args.putString(ARG_PAGE_ID, pageId);
        args.putSerializable(ARG_CHANNEL_STYLE, channelStyle);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void beforeView(Bundle savedInstanceState) {
        // ViewModelProviders.of(this) scopes the view model to this fragment.
        viewModel = ViewModelProviders.of(this).get(com.ximalaya.kidknowledge.pages.main.fragment.ChannelListViewModel.class);

        if (getArguments() != null) {
            viewModel.setPageId(getArguments().getString(ARG_PAGE_ID)).
                    setPageSource(getArguments().getInt(ARG_PAGE_SOURCE)).
                    setChannelStyle((MainChannelBean.ChannelStyle) getArguments().getSerializable(ARG_CHANNEL_STYLE));
            position = getArguments().getInt(ARG_PAGE_POSITION);
        }

        // Opens the trace with zero costs; startTime is the base for the pageEnd cost.
        if (position == 0) {
            startTime = System.currentTimeMillis();
            Map<String, Object> params = new HashMap<>();
            params.put("traceName", "首页");
            params.put("nodeName", "pageStart");
            params.put("traceCostTime", "0");
            params.put("nodeCostTime", "0");
            params.put("isManual", false);
            XmLogger.log(XmLogger.LogItem.create("apm", "strace").setContent(params));
        }
    }

    @Override
    public void initViews() {
        mBinding.loadingLayout.setUiConfig(LoadingLayout.UiConfig.builder()
                .emptyImage(R.drawable.easy_create_course_no_course)
                .emptyTitle("没有任何内容")
                .emptySubTitle("请联系企业管理员"));

        mBinding.refreshLayout.b(true);

        mBinding.refreshLayout.f(true);

        layoutManager = new LinearLayoutManagerWrapper(getContext());
        mBinding.recyclerView.setLayoutManager(layoutManager);

        adapter = new com.ximalaya.kidknowledge.pages.main.fragment.ChannelListAdapter(getContext(), viewModel);
        adapter.setFragment(this);
        mBinding.recyclerView.setAdapter(adapter);

        // onRetryClick repeats this same status update and refresh sequence.
        viewModel.status.b(3);
        viewModel.refresh();

        mBinding.loadingLayout.setOnReloadClickListener(this::onRetryClick);
    }

    private void onRetryClick(View view) {
        viewModel.status.b(3);
        viewModel.refresh();
    }

    @Override
    public void afterView() {
        super.afterView();
        // Pull-to-refresh calls viewModel.refresh(), load-more calls loadData(false), and
        // refreshChannel goes through loadData(true).
        mBinding.refreshLayout.a(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                viewModel.refresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                viewModel.loadData(false);
            }
        });

        mBinding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The header is repositioned only when it exists and its background view either
                // supports auto picking or has a non-empty color. The isResumed check keeps pages
                // that are not in front from moving the shared header.
                if (adapter.headerHolder != null && viewModel.getHeaderModule() != null && viewModel.getHeaderModule().getBackgroundView() != null && (viewModel.getHeaderModule().getBackgroundView().isSupportAutoPicker() || !TextUtils.isEmpty(viewModel.getHeaderModule().getBackgroundView().getBackgroundColor()))) {
                    if (isResumed()) {
                        // 滚动时重新计算头部位置
                        setSelectedIndex(selectedIndex);
                    }
                }
            }
        });

        // 探针信息
        mBinding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // For example, with exposurePosition 4, a visible range of 2..6 logs once.
                // Scrolling to 7..12 clears the flag, and coming back into range logs again.
                if (viewModel.exposurePosition >= firstVisibleItemPosition && viewModel.exposurePosition <= lastVisibleItemPosition) {
                    if (!visibleTracked) {
                        UbtTracker.trackModuleShow(54621, buildTraceMap(viewModel.exposureModule));
                    }
                    visibleTracked = true;
                } else {
                    visibleTracked = false;
                }
            }
        });

        observeData();
    }

    /**
     * Stores the requested page id and source as pending on the view model. The load is posted to
     * the list's message queue, so it runs after the current call returns.
     */
    public void refreshChannel(String pageId, int pageSource, boolean showLoading) {
        viewModel.pendingPageId = pageId;
        viewModel.pendingPageSource = pageSource;
        if (getActivity() instanceof BaseTabLoaderActivity && showLoading) {
            ((BaseTabLoaderActivity) getActivity()).showLoadingDialog();
        }
        mBinding.recyclerView.post(this::reloadData);
    }

    private void reloadData() {
        viewModel.loadData(true);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void observeData() {
        viewModel.status.a(this, this::onLoadFinished);
        viewModel.loadMoreState.a(this, this::setRefreshState);
        viewModel.status.a(this, this::setPageStatus);
    }

    private void onLoadFinished(Integer status) {
        // Only status 0 closes the trace. For example, a startTime of 1000 and a current time of
        // 1850 give 850 ms for both traceCostTime and nodeCostTime.
        if (position == 0 && !pageEndTraced && (status == 0)) {
            long traceCostTime = System.currentTimeMillis() - startTime;
            Map<String, Object> params = new HashMap<>();
            params.put("traceName", "首页");
            params.put("nodeName", "pageEnd");
            params.put("traceCostTime", traceCostTime);
            params.put("nodeCostTime", traceCostTime);
            params.put("isManual", false);
            XmLogger.log(XmLogger.LogItem.create("apm", "strace").setContent(params));
            pageEndTraced = true;
        }

        mBinding.refreshLayout.c().d();
        // This runs for every status, so a loading dialog opened by refreshChannel is hidden even
        // when the load did not end with status 0.
        if (getActivity() instanceof BaseTabLoaderActivity) {
            ((BaseTabLoaderActivity) getActivity()).hideLoadingDialog();
        }

        // 加载成功后延迟刷新头部
        if (status == 0) {
            // Header refresh waits 100 ms after a status-0 load instead of running immediately.
            mBinding.refreshLayout.postOnAnimationDelayed(this::refreshAdapter, 100);
        }
    }

    private void refreshAdapter() {
        adapter.refreshHeader();
    }

    private void setRefreshState(Boolean refreshing) {
        mBinding.refreshLayout.t(refreshing);
    }

    private void setPageStatus(Integer status) {
        mBinding.loadingLayout.setStatus(status);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_channel_list;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page view and page exit (onPause) carry the same three fields, built from the view
        // model's page id and source.
        Map<String, String> extMap = new HashMap<>();
        extMap.put("currPage", "channel");
        extMap.put("channelId", viewModel.pageId);
        extMap.put("sourceType", ViewUtils.toSourceType(viewModel.pageSource));
        UbtTracker.trackPageView(51397, "channel", extMap);

        // With a header holder, the header is refreshed and re-measured; without one, the main
        // view's shared header is reset.
        if (adapter.headerHolder != null) {
            ((com.ximalaya.kidknowledge.pages.main.viewholder.header.ChannelHeaderViewHolder) adapter.headerHolder).refresh(getContext());
            setSelectedIndex(selectedIndex);
        } else {
            if (getContext() instanceof MainActivity) {
                MainFragmentView view = ((MainActivity) getContext()).getMainFragmentView();
                if (view != null) {
                    view.resetHeader();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Map<String, String> extMap = new HashMap<>();
        extMap.put("currPage", "channel");
        extMap.put("channelId", viewModel.pageId);
        extMap.put("sourceType", ViewUtils.toSourceType(viewModel.pageSource));
        UbtTracker.trackPageExit(51398, extMap);
    }

    /**
     * location[1] is the header item's top on screen, so location[1] + height is its bottom. For
     * example, with headerOffset 600 and height 500, a top of -200 gives a bottom of 300, which is
     * passed while the item is still near the top of the list. A top of 300 gives 800, so the
     * offset is capped at 600.
     */
    public void updateHeaderPosition() {
        if (adapter.headerHolder != null
                && viewModel.getHeaderModule() != null
                && viewModel.getHeaderModule().getBackgroundView() != null
                && (viewModel.getHeaderModule().getBackgroundView().isSupportAutoPicker() || !TextUtils.isEmpty(viewModel.getHeaderModule().getBackgroundView().getBackgroundColor()))) {
            int[] location = new int[2];

            RecyclerView.ViewHolder viewHolder = adapter.headerHolder;
            View itemView = viewHolder.itemView;
            int itemViewHeight = itemView.getMeasuredHeight();
            itemView.getLocationOnScreen(location);
            if ((location[1] + itemViewHeight <= headerOffset) && getContext() instanceof MainActivity) {
                MainFragmentView view = ((MainActivity) getContext()).getMainFragmentView();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // With the top bar shown, the header may be the second visible position (first
                // visible index up to 1); otherwise it must be the first (index 0). Outside these
                // cases, 0 is passed.
                if (ConfigUtils.isTopBarShown() && itemView.getBottom() > 0 && firstVisibleItemPosition <= 1) {
                    view.updateHeaderOffset(location[1] + itemViewHeight, viewModel.getHeaderModule());

                } else if (itemView.getBottom() > 0 && firstVisibleItemPosition <= 0) {
                    view.updateHeaderOffset(location[1] + itemViewHeight, viewModel.getHeaderModule());

                } else {
                    view.updateHeaderOffset(0, viewModel.getHeaderModule());
                }
            }
            // At exactly headerOffset both branches run, and both pass the same value.
            if ((location[1] + itemViewHeight >= headerOffset) && (getContext() instanceof MainActivity)) {
                MainFragmentView view = ((MainActivity) getContext()).getMainFragmentView();
                view.updateHeaderOffset(headerOffset, viewModel.getHeaderModule());
            }
        } else {
            // When the header module cannot be styled, the main view always gets a zero offset.
            if (getContext() instanceof MainActivity) {
                MainFragmentView view = ((MainActivity) getContext()).getMainFragmentView();
                view.updateHeaderOffset(ChartUtils.dp2px(0), viewModel.getHeaderModule());
            }
        }
    }

    public void onBackgroundColorChanged(Context context, @k int bgColor) {
        if (adapter.headerHolder != null
                && viewModel.getHeaderModule() != null
                && viewModel.getHeaderModule().getBackgroundView() != null
                && (viewModel.getHeaderModule().getBackgroundView().isSupportAutoPicker() || !TextUtils.isEmpty(viewModel.getHeaderModule().getBackgroundView().getBackgroundColor()))) {
            if (context instanceof MainActivity) {
                MainFragmentView mainView = ((MainActivity) context).getMainFragmentView();
                // Only the page the main view reports as current may recolor the header, so pages
                // that are not current leave it alone.
                if (mainView != null && viewModel.pageId.equals(mainView.getCurrentPageId())) {
                    mainView.updateHeaderColor(bgColor, viewModel.getHeaderModule());
                }
            }
        } else {
            if (getContext() instanceof MainActivity) {
                MainFragmentView mainView = ((MainActivity) getContext()).getMainFragmentView();
                if (mainView != null && viewModel.pageId.equals(mainView.getCurrentPageId())) {
                    mainView.resetHeader();
                }
            }
        }
    }

    /**
     * The index is stored before the -1 and visibility checks, so the scroll listener and onResume
     * can reapply it later.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (index == -1) return;
        if (!isVisible()) return;

        if (getActivity() instanceof MainActivity) {
            MainFragmentView mainView = ((MainActivity) getActivity()).getMainFragmentView();
            if (mainView != null && viewModel.pageId.equals(mainView.getCurrentPageId())) {
                headerOffset = mainView.getTopOffset() + calcHeaderHeight(index);
                mainView.setHeaderHeight(headerOffset);
                updateHeaderPosition();
            }
        }
    }

    /**
     * Each term is truncated by integer division from left to right. For example, if the width is
     * 1080 and dp2px(32f) is 96, index 0 adds (984*437*3/4)/1200 = 268. If dp2px(24f) is 72, index
     * 1 adds (1008*45*3/4)/105 = 324. Both cases also add dp2px(12f), plus dp2px(44f) when the top
     * bar is shown.
     */
    private int calcHeaderHeight(int index) {
        Context context = getContext();
        if (context == null) return 0;
        if (index == -1) return 0;

        int headerHeight = 0;
        if (ConfigUtils.isTopBarShown()) {
            headerHeight += ChartUtils.dp2px(44f);
        }

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        if (index == 0) {
            headerHeight += ChartUtils.dp2px(12f);
            headerHeight += ((metrics.widthPixels - ChartUtils.dp2px(32f)) * 437 * 3 / 4) / 1200;
        } else if (index == 1) {
            headerHeight += ChartUtils.dp2px(12f);
            headerHeight += ((metrics.widthPixels - ChartUtils.dp2px(24f)) * 45 * 3 / 4) / 105;
        } else {
            return 0;
        }
        return headerHeight;
    }


    /**
     * A null module yields a map holding only currPage.
     */
    private Map<String, String> buildTraceMap(PageModuleBean module) {
        Map<String, String> extMap = new HashMap<>();
        extMap.put("currPage", "channel");
        if (module != null) {
            extMap.put("sourceType", ViewUtils.toSourceType(module.getPageSource()));
            extMap.put("channelId", module.getPageId());
        }
        return extMap;
    }
}
