/*
 * Lists the courses of one class in a paged RecyclerView. The fragment reads the class id from its
 * arguments, builds its presenter, and starts it once the activity exists. The first page replaces
 * the list through showCourses, and each later page is added through appendCourses. The shared
 * items list feeds the adapter, and loadedCount becomes the offset of the next request. The footer
 * state tells the list whether more pages can be fetched. A click on a course opens its album page
 * through an intent.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseDataBean;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.pages.discover.inner.CourseViewBinder;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnLoadMoreListener;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.util.ArrayList;
import java.util.List;

@Route(paths = ClassCourseFragment.ROUTE_NAME)
public class ClassCourseFragment extends BaseTabFragment implements OnItemClickListener,
        ClassCourseContract.View, RefreshMoreListener, OnLoadMoreListener, OnRefreshListener {

    public static final String ROUTE_NAME = "class_course";
    /**
     * The number of courses requested by each loadMore call.
     */
    private static final int PAGE_SIZE = 10;
    private RefreshRecycleView recyclerView;

    private RefreshAdapter adapter;
    /**
     * Backs the adapter directly, so changes only show after notifyDataSetChanged.
     */
    private List<Object> items;

    private ClassCourseContract.Presenter presenter;

    private ListCourseDataBean courseData;
    private boolean loading;
    private SwipeToLoadLayout swipeLayout;

    /**
     * The number of courses received so far, used as the offset for the next page.
     */
    private int loadedCount;
    private long classId;

    @Override
    public void setPresenter(ClassCourseContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires a "class_id" long argument; without arguments this line throws.
        classId = getArguments().getLong("class_id");
        presenter = new ClassCoursePresenter(this, classId);
        View view = inflater.inflate(R.layout.fragment_category_course, container, false);
        recyclerView = view.findViewById(R.id.list_course_recyclerview);
        swipeLayout = view.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        items = new ArrayList<>();
        adapter = new RefreshAdapter();
        adapter.setItems(items);
        CourseViewBinder viewBinder = new CourseViewBinder(getActivity());
        viewBinder.setOnItemClickListener(this);
        adapter.register(CourseBean.class, viewBinder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // The list takes its data and footer state from the adapter and calls back to this
        // fragment when it needs more data.
        recyclerView.setIGetData(adapter);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIRefreshMoreData(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starting here, not in onCreateView, means the views and items already exist when the
        // first results arrive.
        presenter.start();
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public int getContentFrameLayout() {
        return R.id.content_framelayout;
    }

    public void attachPresenter(ClassCourseContract.Presenter presenter) {

    }

    @Override
    public void setLoading(boolean val) {
        // Repeated calls with the same value do nothing, so the adapter is only notified when
        // loading goes from true to false.
        if (loading == val) {
            return;
        }
        loading = val;
        swipeLayout.setRefreshing(val);
        if (!val) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void showCourses(ListCourseDataBean courseData) {

        // Null or empty data leaves the current items and loadedCount unchanged.
        if (courseData == null || courseData.dataList == null
                || courseData.dataList.size() == 0) {
            return;
        }

        this.courseData = courseData;
        loadedCount = this.courseData.dataList.size();
        items.clear();
        items.addAll(this.courseData.dataList);

        // 1010: more pages can be requested, 1021: everything has been loaded
        if (this.courseData.totalCount > loadedCount) {
            recyclerView.addFooter(1010);
        } else {
            recyclerView.addFooter(1021);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendCourses(ListCourseDataBean courseData) {
        // A null page shows the error footer, and a non-null but empty page shows the end footer;
        // in both cases the items stay as they are.
        if (courseData == null || courseData.dataList == null
                || courseData.dataList.size() == 0) {
            if (null == courseData) {
                recyclerView.showErrorFooter();
            } else {
                recyclerView.showEndFooter();
            }
            adapter.notifyDataSetChanged();
            return;
        }

        // New courses go just before the last element, so that element stays last; with an empty
        // items list the index is -1 and addAll throws IndexOutOfBoundsException.
        items.addAll(items.size() - 1, courseData.dataList);
        loadedCount += courseData.dataList.size();

        // After any non-empty page the loading footer is shown again, even if that page was the
        // last one.
        recyclerView.showLoadingFooter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadMore() {
        // For example, after a first page of 10 and one appended page of 10, this requests offset
        // 20 with limit 10.
        presenter.loadPage(loadedCount, PAGE_SIZE);
    }

    @Override
    public void refresh() {
        // Setting the field directly, not through setLoading, means the later setLoading(false)
        // passes its guard and notifies the adapter.
        loadedCount = 0;
        loading = true;
        presenter.refresh();
    }

    @Override
    public void onItemClick(View v, int position) {
        if (items == null) {
            return;
        }
        // Positions index straight into items, so they must match the adapter's positions.
        Object object = items.get(position);
        if (object instanceof CourseBean) {
            CourseBean courseBean = (CourseBean) object;
            // The target course is passed only as the "courseId" extra on a view intent.
            Intent alIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
            alIntent.putExtra("courseId", courseBean.courseId);
            requireActivity().startActivity(alIntent);
        }
    }
}
