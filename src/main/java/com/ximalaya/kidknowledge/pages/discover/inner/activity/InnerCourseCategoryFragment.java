/*
 * Shows one category's courses in a refreshable, pageable list inside the inner course pager.
 * onCreateView reads the category from its arguments, creates its presenter, inflates the layout
 * through an around advice and wires the recycler view to this fragment for load-more and item
 * clicks; onActivityCreated then starts the presenter. The presenter answers with
 * showRefreshedCourses for a fresh first page, appendCourses for later pages and setRefreshing for
 * the pull indicator. loadedCount tracks how many courses are shown and is the offset of the next
 * page request.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.commonaspectj.InflateAspect;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.bean.category.InnerCourseCategory;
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

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

@Route(paths = "inner_category_course")
public class InnerCourseCategoryFragment extends BaseTabFragment implements OnItemClickListener, CategoryCourseContract.CategoryCourseView, RefreshMoreListener, OnLoadMoreListener, OnRefreshListener {


    private static final JoinPoint.StaticPart inflateJoinPoint;

    // AspectJ join point for the layout inflation
    static {
        Factory factory = new Factory("InnerCourseCategoryFragment.java", InnerCourseCategoryFragment.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 64);
    }

    public static final String PAGE_TAG = "category_course";
    /**
     * Rows asked for per load-more call.
     */
    private static final int PAGE_SIZE = 10;
    private InnerCourseCategory category;
    private CategoryCourseContract.CategoryCoursePresenter presenter;

    private RefreshRecycleView recyclerView;
    private SwipeToLoadLayout refreshLayout;
    private RefreshAdapter adapter;
    /**
     * Backing list shared with the adapter through setItems, so edits here appear after
     * notifyDataSetChanged.
     */
    private List<Object> courses;
    private boolean refreshing;
    /**
     * Courses shown so far; used as the next page's offset.
     */
    private int loadedCount;

    private ListCourseDataBean listData;

    public void attachPresenter(CategoryCourseContract.CategoryCoursePresenter presenter) {
    }

    @Override
    public void setPresenter(com.ximalaya.kidknowledge.pages.discover.inner.activity.CategoryCourseContract.CategoryCoursePresenter presenter) {
        attachPresenter((CategoryCourseContract.CategoryCoursePresenter) presenter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any throwable, checked or not, is rethrown unchanged through sneakyThrow.
        try {
            Bundle args = getArguments();
            // Without arguments or a category no view and no presenter are made, and
            // onActivityCreated then skips start.
            if (args == null)
                return null;

            category = args.getParcelable("CATEGORY_COURSE");
            if (category == null)
                return null;

            presenter = new InnerCourseCategoryPresenter(this, category);
            // Inflation goes through the aspect's around advice: the join point and a closure
            // carrying the inflate arguments are handed over, and the closure's run ends in
            // inflateView.
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.fragment_category_course), container, Conversions.booleanObject(false)});
            InflateAspect aspect = InflateAspect.aspectOf();
            // Array order must match how InflateClosure.run unpacks it.
            Object[] closureArgs = {this, inflater, Conversions.intObject(R.layout.fragment_category_course), container,
                    Conversions.booleanObject(false), joinPoint};
            View inflate = (View) aspect.aroundInflate(new InflateClosure(closureArgs).linkClosureAndJoinPoint(4112));
            //找view
            recyclerView = (RefreshRecycleView) inflate.findViewById(R.id.inner_course_list);

            refreshLayout = (SwipeToLoadLayout) inflate.findViewById(R.id.refresh_layout);
            // Pull-to-refresh calls onRefresh on this fragment.
            refreshLayout.setOnRefreshListener(this);

            //recyclerview
            courses = new ArrayList<>();

            adapter = new RefreshAdapter();
            adapter.setItems(courses);

            CourseViewBinder viewBinder = new CourseViewBinder(getActivity());
            viewBinder.setOnItemClickListener(this);
            // The binder is registered for CourseBean only; clicks on other entries are ignored in
            // onItemClick.
            adapter.register(CourseBean.class, viewBinder);

            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.VERTICAL);

            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(manager);
            // The recycler view takes its data and footer updates from the adapter and calls back
            // this fragment as its RefreshMoreListener.
            recyclerView.setIGetData(adapter);
            recyclerView.setIUpdateFooter(adapter);
            recyclerView.setIRefreshMoreData(this);

            return inflate;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Performs the real inflate call that the around advice proceeds to through InflateClosure.
     */
    static final View inflateView(InnerCourseCategoryFragment fragment, LayoutInflater inflater, int resource,
            ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the presenter created in onCreateView, which makes none without a category.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.content_framelayout;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Repeating the current state is ignored. Turning refresh off also redraws the list, and
        // the next page offset again counts the courses shown: a refresh that failed or brought
        // no rows keeps the old ones, while onRefresh had set loadedCount to 0.
        if (this.refreshing == refreshing)
            return;

        this.refreshing = refreshing;
        refreshLayout.setRefreshing(this.refreshing);

        if (!refreshing) {
            loadedCount = 0;
            for (Object course : courses) if (course instanceof CourseBean) loadedCount++;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public void showRefreshedCourses(ListCourseDataBean dataBean) {
        // A null or empty result is ignored, leaving the old rows and count.
        if (dataBean == null || dataBean.dataList == null || dataBean.dataList.size() == 0)
            return;

        listData = dataBean;
        loadedCount = listData.dataList.size();

        courses.clear();
        courses.addAll(listData.dataList);

        // Example: 10 rows with totalCount 25 takes the first branch; 10 rows with totalCount 10
        // takes the second.
        if (listData.totalCount > loadedCount) {
            //有更多要加载
            recyclerView.addFooter(1010);
        } else {
            //加载完成
            recyclerView.addFooter(1021);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendCourses(ListCourseDataBean dataBean) {
        // null shows the loading footer and an empty list the error footer; either way nothing is
        // added.
        if (dataBean == null || dataBean.dataList == null || dataBean.dataList.size() == 0) {
            if (dataBean == null) {
                recyclerView.showLoadingFooter();
            } else {
                recyclerView.showErrorFooter();
            }
            adapter.notifyDataSetChanged();
            return;
        }

        // New rows go in ahead of the current last entry, so that entry stays at the end; e.g.
        // with 11 entries they start at index 10.
        courses.addAll(courses.size() - 1, dataBean.dataList);
        // Example: 10 shown plus 10 new makes 20, the offset of the next loadMore.
        loadedCount += dataBean.dataList.size();

        recyclerView.showEndFooter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadMore() {
        // Asks for the next PAGE_SIZE courses from loadedCount, e.g. offset 10 count 10 after a
        // first page of 10.
        presenter.loadCourses(loadedCount, PAGE_SIZE);
    }

    @Override
    public void refresh() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Sets the flag directly, not through setRefreshing, so a later setRefreshing(true) is a
        // no-op and only setRefreshing(false) repaints and recounts.
        loadedCount = 0;
        refreshing = true;
        presenter.refresh();
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onItemClick(View view, int position) {
        if (courses == null) return;

        // position indexes courses directly; entries that are not CourseBean do nothing, and a
        // course opens its album page by a VIEW intent carrying courseId.
        Object value = courses.get(position);
        if (value instanceof CourseBean) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
            intent.putExtra("courseId", ((CourseBean) value).courseId);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Type erasure makes the cast unchecked, so any Throwable leaves without being declared; the
     * RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
