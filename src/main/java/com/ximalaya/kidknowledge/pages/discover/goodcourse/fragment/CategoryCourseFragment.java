/*
 * Shows the paged course list for one category passed in the fragment arguments, with
 * pull-to-refresh and load-more footers. onCreateView reads the category and builds a
 * CategoryCoursePresenter, the list adapter and the recycler callbacks. onActivityCreated starts
 * the presenter, which later calls showCourses for the first page and showCourseAt for each
 * further page. loadedCount is shared between these paths: it is the offset for the next page and
 * the check that a returned page still fits the list. The presenter is released in onDestroyView.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.bean.category.CourseCategory;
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

@Route(paths = CategoryCourseFragment.CATEGORY_ROUTE)
public class CategoryCourseFragment extends BaseTabFragment implements OnItemClickListener, GoodCourseFragmentContract.View2
        , RefreshMoreListener, OnLoadMoreListener, OnRefreshListener {

    public static final String CATEGORY_ROUTE = "category_course";

    /**
     * Number of courses requested per load-more call.
     */
    private static final int PAGE_SIZE = 10;

    private GoodCourseFragmentContract.Presenter presenter;

    private RefreshRecycleView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Mirrors the swipe layout's refreshing flag so repeated setRefreshing calls with the same
     * value do nothing; hasContent also reports it.
     */
    private boolean loading;

    private RefreshAdapter adapter;
    /**
     * Handed to the adapter in onCreateView; the methods below edit it in place and then call
     * notifyDataSetChanged.
     */
    private List<Object> items ;

    private CourseCategory category;
    private ListCourseDataBean courseData;
    /**
     * Count of courses currently in the list; it is the offset of the next page and must equal the
     * offset a page was requested at for that page to be inserted.
     */
    private int loadedCount;

    @Override
    public void setPresenter(com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment.GoodCourseFragmentContract.Presenter presenter) {
        // The cast only narrows the type; presenter is created in onCreateView, not taken from
        // here.
        this.attachPresenter((GoodCourseFragmentContract.Presenter) presenter);
    }

    public void attachPresenter(GoodCourseFragmentContract.Presenter presenter){

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Without arguments or a category no view and no presenter are created, so the null checks
        // in onActivityCreated and onDestroyView skip the presenter.
        if (args == null) {
            return null;
        }

        category = args.getParcelable("CATEGORY_COURSE");
        if (category == null)
            return null;

        // A new presenter is built each time the view is created, bound to this fragment and the
        // parsed category.
        presenter = new CategoryCoursePresenter(this, category);
        View view = inflater.inflate(R.layout.fragment_category_course, container, false);

        recyclerView = view.findViewById(R.id.list);
        swipeLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);

        items = new ArrayList<>();
        adapter = new RefreshAdapter();
        adapter.setItems(items);

        CourseViewBinder courseBinder = new CourseViewBinder(getActivity());
        courseBinder.setOnItemClickListener(this);
        adapter.register(CourseBean.class, courseBinder);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // The recycler view reads its data and updates its footer through the adapter, and calls
        // back into this fragment when more data is wanted.
        recyclerView.setIGetData(adapter);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIRefreshMoreData(this);
        return view;
    }

    /**
     * Performs the plain inflate for CategoryCourseInflateClosure; the fragment and join point
     * arguments are not used.
     */
    static final View inflateView(CategoryCourseFragment fragment, LayoutInflater inflater, int resource, ViewGroup root,
            boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null) {
            // Runs after the view exists; start shows the loading state and requests the first
            // page.
            presenter.start();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Disposing pending requests before the view is torn down stops their callbacks from
            // touching released views.
            presenter.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(View view, int position) {
        if(items == null)
            return;
        // position indexes items directly; only CourseBean rows open the course page, passing
        // courseId as an extra, and other rows are ignored.
        Object obj = items.get(position);
        if(obj instanceof CourseBean){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
            intent.putExtra("courseId", ((CourseBean) obj).courseId);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // Skipping an unchanged value avoids restarting or stopping the swipe animation twice.
        if(loading == isRefreshing){
            return ;
        }
        loading = isRefreshing;
        swipeLayout.setRefreshing(isRefreshing);
        if( !isRefreshing ){
            // When refreshing ends the adapter is notified so the list shows the data delivered
            // meanwhile.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasContent() {
        return loading;
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void showCourses(ListCourseDataBean data) {
        // A null or empty first page leaves the current list and loadedCount untouched.
        if(data == null || data.dataList == null || data.dataList.size() == 0 )
            return;

        courseData = data;
        loadedCount = courseData.dataList.size();

        items.clear();
        items.addAll(courseData.dataList);

        // One footer is added when the server reports more courses than are loaded, another when
        // all are loaded; for example totalCount 25 with 10 loaded takes the first branch.
        if(courseData.totalCount > loadedCount){
            recyclerView.addFooter(1010);
        }else{
            recyclerView.addFooter(1021);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showCourseAt(ListCourseDataBean data, int offset) {

        if( data == null || data.dataList == null || data.dataList.size() == 0 ){

            // The presenter passes null when a page request failed, giving the loading footer; a
            // non-null but empty page gives the error footer.
            if( data == null ){
                recyclerView.showLoadingFooter();
            }else{
                recyclerView.showErrorFooter();
            }

            adapter.notifyDataSetChanged();

        }else{

            // A page requested at another offset no longer fits, for example one asked for at 10
            // arriving after refresh reset loadedCount to 0, so it is dropped.
            if(offset != loadedCount){
                recyclerView.showEndFooter();
                return;
            }

            // New courses go in before the last entry of items, which stays last. With loadedCount
            // 10 and a 10-course page at offset 10, loadedCount becomes 20.
            items.addAll(items.size() - 1, data.dataList);
            loadedCount += data.dataList.size();

            recyclerView.showEndFooter();
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void loadMore() {
        // Asks for PAGE_SIZE courses starting right after those already loaded.
        presenter.loadMore(loadedCount, PAGE_SIZE);
    }

    @Override
    public void refresh() {
        // Resetting the count makes any page still in flight for the old offset fail the check in
        // showCourseAt.
        loadedCount = 0;
        loading = true;
        presenter.loadData();
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.content_framelayout;
    }

}
