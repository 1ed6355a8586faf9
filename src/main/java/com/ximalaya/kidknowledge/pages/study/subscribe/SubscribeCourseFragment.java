/*
 * Shows the study page's subscription list: a header row, then either subscribed items or a
 * placeholder, spacer and recommended courses, followed by a paging footer. The presenter is
 * created in onCreateView, started in onActivityCreated and refreshed on every onResume. It
 * answers through the show and append methods, which rewrite the items list shared with the
 * adapter. loadedCount is the paging offset: show methods reset it, append methods add to it, and
 * loadMore sends it as the next page index.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.recommend.ListRecommendDataBean;
import com.ximalaya.kidknowledge.bean.subscribe.ListSubscribeDataBean;
import com.ximalaya.kidknowledge.bean.subscribe.SubscribeBean;
import com.ximalaya.kidknowledge.bean.subscribe.SubscribeCourseDataBean;
import com.ximalaya.kidknowledge.bean.subscribe.SubscribeStudyListDataBean;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.pages.common.PartLoadingFragment;
import com.ximalaya.kidknowledge.pages.common.model.PageItem;
import com.ximalaya.kidknowledge.pages.study.StudyLoadCallback;
import com.ximalaya.kidknowledge.utils.NetworkToastHelper;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.util.ArrayList;
import java.util.List;

@Route(paths = "SubscribeCourse")
public class SubscribeCourseFragment extends BaseTabFragment implements StudyLoadCallback
        , SubscribeContract.SubscribeView, RefreshMoreListener, OnRefreshListener {
    public static final String PAGE_NAME = "SubscribeCourse";

    private static final int PAGE_SIZE = 5;


    private RefreshRecycleView recyclerView;

    /**
     * The same instance is handed to the adapter, so the show and append methods change it in
     * place and then notify the adapter.
     */
    private List<Object> items;
    private RefreshAdapter adapter;
    /**
     * True from reloadData until the presenter calls setRefreshing(false), which is when reset
     * listeners fire.
     */
    private boolean refreshing;

    private SubscribeContract.SubscribePresenter presenter;

    /**
     * Set by the presenter; loadMore passes it on as hasSubscribe, and while true it blocks the
     * header's sort popup.
     */
    private boolean loadMoreEnabled = false;

    /**
     * Entries received so far, used as the next loadMore page index and matched against the index
     * an append answers.
     */
    private int loadedCount;

    private boolean orderByTime = true;

    @Nullable
    private SubscribeCallback callback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read before the presenter is created, so its first load uses the stored order.
        loadSortPreference();
        View view = inflater.inflate(R.layout.fragment_subscrbe, container, false);
        recyclerView = (RefreshRecycleView) view.findViewById(R.id.rc_subscribe_course);
        presenter = new SubscribePresenter(this);

        items = new ArrayList<>();
        adapter = new RefreshAdapter();
        adapter.setItems(items);
        // The header binder gets this fragment as its SubscribeView; the course and study row
        // binders also receive the presenter.
        adapter.register(TabItem.class, new SubCourseTitleViewBinder(getContext(), this));
        adapter.register(PageItem.class, new SubscribeSpacingBinder(getContext()));
        adapter.register(NoSubscribeItem.class, new NoSubscribeViewBinder(getActivity()));
        adapter.register(SubscribeCourseDataBean.class, new SubCourseViewBinder(getActivity(), presenter));
        adapter.register(SubscribeStudyListDataBean.class, new SubStudyViewBinder(getActivity(), presenter));
        adapter.register(CourseBean.class, new SubscribeCourseViewBinder(getActivity()));


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        //加载更多监听
        recyclerView.setIGetData(adapter);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIRefreshMoreData(this);
        return view;
    }

    private void loadSortPreference() {
        Context context = getContext();
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences(AppConstants.SUBSCRIBE_COURSE_KEY, Context.MODE_PRIVATE);
            orderByTime = sp.getBoolean(AppConstants.SUBSCRIBE_COURSE_SORT_KEY, true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        reloadData();
    }

    /**
     * Sets refreshing directly, so the presenter's later setRefreshing(false) counts as a change
     * and triggers the reset notification and a full redraw.
     */
    public void reloadData() {
        loadedCount = 0;
        refreshing = true;
        presenter.refresh();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Repeated values are ignored; only the switch from true to false notifies.
        if (this.refreshing == refreshing) return;

        this.refreshing = refreshing;
        if (!this.refreshing) {
            notifyDataReset();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public void onRefresh() {
    }

    /**
     * The refresh widget's request does nothing here because onRefresh is empty; reloads come from
     * onResume.
     */
    @Override
    public void refresh() {
        onRefresh();
    }

    @Override
    public void showSubscribeData(ListSubscribeDataBean data) {
        // A null or empty list leaves both the items and loadedCount as they are.
        if (null == data || null == data.dataList || data.dataList.size() == 0) {
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);

        // Rebuilt from scratch: the header row, then one entry per SubscribeBean.item, with
        // loadedCount equal to the entries just received.
        loadedCount = data.dataList.size();
        items.clear();
        items.add(new TabItem("", orderByTime));

        for (SubscribeBean subItem : data.dataList) {
            items.add(subItem.item);
        }

        // The footer code depends on whether more remain: totalCount 12 with 10 loaded picks 1010,
        // and 10 of 10 picks 1021.
        if (data.totalCount > loadedCount) {
            recyclerView.addFooter(1010);
        } else {
            recyclerView.addFooter(1021);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setPresenter(SubscribeContract.SubscribePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void appendSubscribeData(ListSubscribeDataBean data, int index) {

        // A null bean shows the loading footer and a bean with no entries shows the error footer;
        // the items stay unchanged.
        if (null == data || null == data.dataList || data.dataList.size() == 0) {

            if (null == data) {
                recyclerView.showLoadingFooter();
            } else {
                recyclerView.showErrorFooter();
            }
            adapter.notifyDataSetChanged();
            return;
        }

        List<?> courseBeans = data.toSubBean();
        //返回数据必须与请求的index一致
        if (index != loadedCount) {
            // A page answering another index is dropped and the end footer shown, leaving items
            // and loadedCount untouched.
            recyclerView.showEndFooter();
            return;
        }
        if (null != courseBeans) {
            // New rows go just before the current last entry: [title, A, B] plus two rows becomes
            // [title, A, n1, n2, B], and loadedCount grows by two.
            items.addAll(items.size() - 1, courseBeans);
            loadedCount += courseBeans.size();
        }

        recyclerView.showEndFooter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showRecommendData(ListRecommendDataBean data) {

        if (null == data || null == data.dataList || data.dataList.size() == 0) {
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);

        List<CourseBean> courseBeans = data.toCourseBean();

        if (null == courseBeans) {
            return;
        }

        // Header, no-subscription marker, spacing row, then courses; loadedCount counts only the
        // courses, so the three fixed rows never shift the paging offset.
        loadedCount = courseBeans.size();
        items.clear();
        items.add(new TabItem("", orderByTime));
        items.add(new NoSubscribeItem());
        items.add(new PageItem(""));
        items.addAll(courseBeans);

        if (data.totalCount > loadedCount) {
            recyclerView.addFooter(1010);
        } else {
            recyclerView.addFooter(1021);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendRecommendData(ListRecommendDataBean data) {
        // Same footer handling as appendSubscribeData, but no index check is made before
        // inserting.
        if (null == data || null == data.dataList || data.dataList.size() == 0) {

            if (null == data) {
                recyclerView.showLoadingFooter();
            } else {
                recyclerView.showErrorFooter();
            }

            adapter.notifyDataSetChanged();
            return;
        }

        List<CourseBean> courseBeans = data.toCourseBean();

        if (null == courseBeans) {
            return;
        }

        items.addAll(items.size() - 1, courseBeans);
        loadedCount += courseBeans.size();
        recyclerView.showEndFooter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadMore() {
        // With fewer than ten entries loaded, the error footer is shown and no request is sent: 8
        // loaded never calls the presenter, while 10 loaded asks for 5 more starting at index 10.
        if (loadedCount < 10) {
            recyclerView.showErrorFooter();
            return;
        }
        presenter.loadMore(loadedCount, PAGE_SIZE, loadMoreEnabled);
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    @Override
    public void hideList() {
        if (recyclerView.getVisibility() != View.GONE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isOrderByTime() {
        return orderByTime;
    }

    @Override
    public void setOrderByTime(boolean sortByTime) {
        // Only a real change restarts the presenter; the header binder writes the preference
        // itself.
        if (this.orderByTime == sortByTime) return;

        this.orderByTime = sortByTime;
        presenter.start();
    }

    @Override
    public void openDefaultPage() {
        NetworkToastHelper.INSTANCE.showNetworkErrorToast(getActivity());
    }

    @Override
    public int getRemainingHeight() {
        // Distance from the list's top edge to the bottom of the decor view: a 1920 px decor with
        // the list top at 300 px gives 1620. Stays -1 without the list or an activity.
        int height = -1;
        if (recyclerView != null) {
            int[] outLocation = new int[2];
            recyclerView.getLocationInWindow(outLocation);
            Activity activity = getActivity();
            if (activity != null) {
                Window window = activity.getWindow();
                int windowHeight = window.getDecorView().getHeight();
                height = windowHeight - outLocation[1];
            }
        }
        return height;
    }

    @NonNull
    @Override
    protected Fragment createLoadingFragment() {
        return PartLoadingFragment.newInstance();
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setCallback(@Nullable SubscribeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void notifyDataReset() {
        if (null != callback) {
            callback.onDataReset();
        }
    }

    @Override
    public void onLoadStateChanged(boolean loading) {
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.content_framelayout;
    }
}
