/*
 * Shows the discover course page: a category chip row at the top followed by a paged course list.
 * The presenter delivers categories through showCategories and courses through showCourses, which
 * only store the data; hideLoading then rebuilds the rows from both. appendCourses adds later
 * pages, and offset plus loadingMore allow only one page request at a time, starting after what is
 * loaded. After each rebuild a delayed pass trims the chip row to what its flow layout fits and
 * adds a trailing placeholder entry.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.bean.category.BaseCategoriesBean;
import com.ximalaya.kidknowledge.bean.category.BaseCategory;
import com.ximalaya.kidknowledge.bean.category.CourseCategoriesBean;
import com.ximalaya.kidknowledge.bean.category.CourseCategory;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseDataBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.pages.discover.LoadablePage;
import com.ximalaya.kidknowledge.pages.discover.goodcourse.navigation.GoodCourseNavigator;
import com.ximalaya.kidknowledge.pages.discover.inner.CourseViewBinder;
import com.ximalaya.kidknowledge.pages.main.MainActivity;
import com.ximalaya.kidknowledge.utils.NetworkToastHelper;
import com.ximalaya.kidknowledge.widgets.FlowLayout;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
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

@Route(paths = GoodCourseFragment.DISCOVER_ROUTE, activity = MainActivity.class)
public class GoodCourseFragment extends BaseTabFragment implements OnItemClickListener, GoodCourseContract.View2
        , RefreshMoreListener, OnLoadMoreListener, OnRefreshListener {

    public static final String DISCOVER_ROUTE = "discover_good_course";

    private static final int PAGE_SIZE = 10;

    /**
     * Set by attachPresenter, but onCreateView replaces it with a new GoodCourseFragmentPresenter.
     */
    private GoodCourseContract.Presenter presenter;

    private RefreshRecycleView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    private boolean loading;

    private RefreshAdapter adapter;
    private List<Object> items ;

    private CategoryFragmentViewBinder categoryAdapter;

    private ListCourseDataBean courseData;
    /**
     * Number of courses loaded; it is the offset of the next page.
     */
    private int offset;

    /**
     * Optional page that is told to reload whenever this fragment refreshes.
     */
    private LoadablePage listener;

    private CourseCategoriesBean categoriesData;

    /**
     * True while a page request is pending; appendCourses clears it on both success and failure.
     */
    private boolean loadingMore = false;

    @Override
    public void setPresenter(com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment.GoodCourseContract.Presenter presenter) {
        this.attachPresenter((GoodCourseContract.Presenter) presenter);
    }

    public void attachPresenter(GoodCourseContract.Presenter presenter){
        this.presenter = presenter;
    }

    public void setListener(@NonNull LoadablePage listener) {
        this.listener = listener;
    }

    static final View inflateView(GoodCourseFragment fragment, LayoutInflater inflater, int resource, ViewGroup root,
            boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inner_course_list, container, false);

        recyclerView = view.findViewById(R.id.list);
        swipeLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);

        presenter = new GoodCourseFragmentPresenter(this);

        items = new ArrayList<>();
        adapter = new RefreshAdapter();
        adapter.setItems(items);

        FragmentActivity activity = getActivity();
        CourseViewBinder courseBinder = new CourseViewBinder(activity);
        courseBinder.setOnItemClickListener(this);
        adapter.register(CourseBean.class, courseBinder);

        // GoodCourseNavigator binds the category row and needs the activity.
        if( activity != null ){
            categoryAdapter = new GoodCourseNavigator(activity);
        }
        adapter.register(BaseCategoriesBean.class, categoryAdapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setIGetData(adapter);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIRefreshMoreData(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No null check is needed because onCreateView always creates the presenter.
        presenter.start();
    }

    @Override
    public void onDestroyView() {
        presenter.release();
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // Refresh starts from offset zero and also reloads the listener's page.
        offset = 0;
        loading = true;
        presenter.loadData();
        if(listener != null){
            listener.loadData();
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        if(loading == isRefreshing){
            return ;
        }
        loading = isRefreshing;
        swipeLayout.setRefreshing(isRefreshing);
        if( !isRefreshing ){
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
        // Data is only stored here; the rows change when hideLoading calls rebuildList. Null or
        // empty data keeps the previous courses.
        if(data == null || data.dataList == null || data.dataList.size() == 0 )
            return;

        courseData = data;
    }

    @Override
    public void showCategories(CourseCategoriesBean data) {

        if(data == null || data.data == null )
            return;

        categoriesData = data;

    }

    @Override
    public void appendCourses(ListCourseDataBean data) {
        // Null means the request failed and gives the loading footer; an empty page gives the
        // error footer.
        if( data == null || data.dataList == null || data.dataList.size() == 0 ){

            // null 为加载失败
            if( data == null ){
                recyclerView.showLoadingFooter();
            }else{
                recyclerView.showErrorFooter();
            }

            adapter.notifyDataSetChanged();

            loadingMore = false;

        }else{

            int size = data.dataList.size();

            // Growing courseData too means a later rebuildList keeps every appended page and
            // recomputes offset from it; with 10 loaded and 10 appended, offset becomes 20 either
            // way.
            courseData.dataList.addAll(data.dataList);
            // New courses go in before the last entry of items, which stays last.
            items.addAll(items.size() - 1, data.dataList);
            offset += size;

            recyclerView.showEndFooter();
            adapter.notifyDataSetChanged();

            loadingMore = false;

        }
    }

    @Override
    public void loadMore() {
        // A second call while a page is pending is ignored, so the same offset is not requested
        // twice.
        if( !loadingMore ){
            loadingMore = true;
            presenter.loadMore(offset, PAGE_SIZE);
        }
    }

    /**
     * 切数据
     */
    @Override
    public void hideLoading() {
        // Rows are rebuilt before the base class hides loading, so the list is filled when it
        // appears.
        rebuildList();
        super.hideLoading();
    }


    /**
     * 重新设置列表
     */
    private void rebuildList(){

        // When neither categories nor courses are present the current rows are kept rather than
        // cleared.
        if( (categoriesData == null || categoriesData.data == null || categoriesData.data.size() == 0 )
                && (courseData == null || courseData.dataList == null || courseData.dataList.size() == 0 )
                ){
            return;
        }

        items.clear();

        // The category row, when present, is always the first row, which collapseCategoryRow
        // relies on.
        if( categoriesData != null && categoriesData.data != null && categoriesData.data.size() > 0 ){

            BaseCategoriesBean fakeCategoriesBean = categoriesData.toBaseCategoriesBean();
            if( fakeCategoriesBean != null ){
                items.add(fakeCategoriesBean);
            }

        }

        if( courseData != null && courseData.dataList != null && courseData.dataList.size() > 0 ){

            // offset is reset to the size of the stored course list so the next page follows it.
            offset = courseData.dataList.size();
            items.addAll(courseData.dataList);

            // One footer when the server reports more courses than are loaded, another when all
            // are loaded.
            if( courseData .totalCount > offset ){
                recyclerView.addFooter(1010);
            }else{
                recyclerView.addFooter(1021);
            }

        }

        adapter.notifyDataSetChanged();
        // The delay gives the recycler view time to bind and lay out the category row, whose
        // flow-layout lines the collapse step reads.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseCategoryRow();
            }
        }, 100);

    }

    private void collapseCategoryRow(){

        // Any exception while trimming is printed and the row is left as it was.
        try {
            if( categoryAdapter == null || categoryAdapter.getBoundHolder() == null ){
                return;
            }

            if( items.size() == 0 ){
                return;
            }

            Object obj = items.get( 0 );
            if( !(obj instanceof BaseCategoriesBean) ){
                return;
            }

            BaseCategoriesBean allCategories = (BaseCategoriesBean) obj;

            List<FlowLayout.FlowLine> datas = categoryAdapter.getBoundHolder().flowLayout.getLines();
            if( datas == null ){
                return;
            }

            final int SIZE = datas.size();
            if( SIZE == 0 ){
                return;
            }

            // Counts how many chips the flow layout placed across all its lines.
            int showCount = 0;
            for ( int i = 0 ; i < SIZE ; i ++ ){
                FlowLayout.FlowLine line = datas.get( i );
                showCount += line.getViews().size();
            }

            List<BaseCategory> allData = allCategories.data;
            if( allData == null ){
                return;
            }

            int dataSize = allData.size();

            // Trims only when some categories did not fit. For example, with 12 categories and 8
            // shown, if the 8th name has at most 3 characters 2 are removed, so the first 6 are
            // kept and the placeholder makes 7 chips.
            if( dataSize > showCount ){

                BaseCategoriesBean collapseData = new BaseCategoriesBean();
                if( collapseData.data == null ){
                    collapseData.data = new ArrayList<>();
                }

                int removeCount = categoriesData.data.get( showCount - 1)
                        .categoryName.length() <= 3 ? 2: 1;

                for ( int i = 0 ; i < showCount - removeCount ; i ++ ){
                    collapseData.data.add( categoriesData.data.get( i ) );
                }
                // A placeholder category with id -1 goes last in the collapsed row.
                CourseCategory more = new CourseCategory(-1, "更多", -1);
                collapseData.data.add( more );

                // The collapsed bean replaces the first row; categoriesData is unchanged, so the
                // next rebuild starts from the full list.
                items.set( 0, collapseData );
                adapter.notifyDataSetChanged();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        if(items == null)
            return;
        // position indexes items directly; only CourseBean rows open the course page, and the
        // category row is ignored.
        Object obj = items.get(position);
        if(obj instanceof CourseBean){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
            intent.putExtra("courseId", ((CourseBean) obj).courseId);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.content_framelayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tracking of the course page starts each time the fragment becomes visible.
        if(isVisibleToUser){
            SimpleTrackHelper.Companion.getInstance().recordStartSelectCoursePage();
        }
    }

    @Override
    public void showCachedContent() {
        // Showing cached content means the network request failed, so a network error toast is
        // shown.
        NetworkToastHelper.INSTANCE.showNetworkErrorToast(getActivity());
    }

    public void showToast(){
        Context context = getContext();
        // The toast is only shown while the fragment has a context.
        if (context != null) {
            ToastUtils.failToast(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT);
        }
    }
}
