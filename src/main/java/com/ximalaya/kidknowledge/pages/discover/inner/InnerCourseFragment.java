/*
 * Fragment that shows a vertical, paged list of courses with swipe-to-refresh. onCreateView
 * inflates the layout through LayoutInflaterAgent, then wires a RefreshRecycleView to a
 * RefreshAdapter that is fed courseList, registers CourseViewBinder for CourseBean items, and
 * creates the presenter. The presenter starts in onActivityCreated and is released in
 * onDestroyView. In between, it calls back showCourses, appendCourses and setRefreshing. loadMore
 * asks for the next 5 items, refresh reloads the first page, and tapping a course opens its page
 * through an ACTION_VIEW intent.
 */
package com.ximalaya.kidknowledge.pages.discover.inner;

import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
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
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseDataBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.pages.discover.LoadablePage;
import com.ximalaya.kidknowledge.pages.discover.book.fragment.BookListContract;
import com.ximalaya.kidknowledge.utils.NetworkToastHelper;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;

@Route(paths = InnerCourseFragment.PATH)
public class InnerCourseFragment extends BaseTabFragment implements OnItemClickListener, InnerCourseContract.View, RefreshMoreListener, OnRefreshListener {

    public static final String PATH = "innercourse";
    private RefreshRecycleView recycleView;
    private InnerCourseContract.Presenter presenter;
    private RefreshAdapter adapter;
    /**
     * Passed to adapter.setItems. The methods below change this list in place and then call
     * notifyDataSetChanged.
     */
    private List courseList;
    /**
     * Optional. Only refresh uses it, after a null check.
     */
    private LoadablePage tabCallback;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Stops refresh from starting a second load while one is pending. refresh sets it, and
     * setRefreshing changes it.
     */
    private boolean refreshing;
    /**
     * Count of courses shown. Reset to 0 by refresh and by an empty first page.
     */
    private int courseCount;
    /**
     * Used only by loadMore. The presenter's first page asks for up to 100.
     */
    private static final int PAGE_SIZE = 5;//分页大小
    private static JoinPoint.StaticPart inflateJoinPoint = null;

    static {
        // Runs at class load, so inflateJoinPoint is ready before onCreateView.
        initJoinPoints();
    }

    // 切面织入 inflate 调用所需的连接点
    private static void initJoinPoints() {
        Factory factory = new Factory("InnerCourseFragment.java", InnerCourseFragment.class);
        inflateJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 58);
    }

    /**
     * Performs the real inflate. InnerCourseFragmentInflateClosure calls it with the values it
     * unpacks from its state.
     */
    static final View inflateLayout(InnerCourseFragment fragment, LayoutInflater inflater, int layoutId, ViewGroup container,
            boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(layoutId, container, attachToRoot);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any Throwable, checked or not, from the agent or the setup below is rethrown unchanged.
        try {
            // inflate 经由 LayoutInflaterAgent 切面执行
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.fragment_inner_course_list), container, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            // The order must match the indexes InnerCourseFragmentInflateClosure.run reads:
            // fragment, inflater, layout id, container, attach flag, join point.
            Object[] state = {this, inflater, Conversions.intObject(R.layout.fragment_inner_course_list), container,
                    Conversions.booleanObject(false), joinPoint};
            View view = (View) agent.aroundInflate(new InnerCourseFragmentInflateClosure(state).linkClosureAndJoinPoint(4112));

            recycleView = view.findViewById(R.id.rlv_user_moment);
            swipeLayout = view.findViewById(R.id.swipeToLoadLayout);
            swipeLayout.setOnRefreshListener(this);
            adapter = new RefreshAdapter();
            courseList = new ArrayList();
            adapter.setItems(courseList);
            recycleView.setAdapter(adapter);
            // The adapter also serves recycleView as footer updater and data source, so the footer
            // calls below work through it.
            recycleView.setIUpdateFooter(adapter);
            recycleView.setIGetData(adapter);
            LinearLayoutManager manager =new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recycleView.setLayoutManager(manager);
            // The binder uses the activity for Glide loads. Its row clicks come back to
            // onItemClick.
            CourseViewBinder viewBinder = new CourseViewBinder(getActivity());
            viewBinder.setOnItemClickListener(this);
            adapter.register(CourseBean.class, viewBinder);
            // recycleView calls loadMore on this fragment when more data is needed.
            recycleView.setIRefreshMoreData(this);
            // Created here but not started until onActivityCreated, after the views above exist.
            presenter = new InnerCoursePresenter(this);
            return view;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.content_framelayout;
    }

    public void setTabCallback(@NonNull LoadablePage callback) {
        this.tabCallback = callback;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // start shows the loading screen and requests the first page.
        presenter.start();
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests before the views go away, so no callback reaches views that
        // have been torn down.
        presenter.release();
        super.onDestroyView();
    }

    //********************************************************************************************//
    //加载
    //********************************************************************************************//
    @Override
    public void onRefresh() {

    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Same state means a no-op, which avoids redundant swipe layout updates and adapter
        // refreshes.
        if (this.refreshing == refreshing){
            return;
        }else{
            this.refreshing = refreshing;
            swipeLayout.setRefreshing(refreshing);
            // The adapter is notified only when refreshing ends.
            if (!refreshing){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean isRefreshing() {
        return this.refreshing;
    }

    @Override
    public void setPresenter(BookListContract.Presenter presenter) {
    }

    @Override
    public void showCourses(ListCourseDataBean data) {
        // A non-empty first page replaces the list. For example, totalCount 120 with 100 received
        // gives courseCount 100 and footer 1010; totalCount 30 with 30 received gives footer 1021.
        if(data != null && data.dataList != null && data.dataList.size() !=0 ){
            courseCount = data.dataList.size();
            courseList.clear();
            courseList.addAll(data.dataList);
            if(data.totalCount > courseCount){
                recycleView.addFooter(1010);
            }else {
                //没有更多了
                recycleView.addFooter(1021);
            }
            adapter.notifyDataSetChanged();
        }else if(data != null && data.totalCount == 0){
            //空页面显示
            courseCount = 0;
            courseList.clear();
            adapter.notifyDataSetChanged();
            showError(20,-1,"暂无课程",null);
        }
    }

    @Override
    public void appendCourses(ListCourseDataBean data) {
        if(data != null && data.dataList != null && data.dataList.size() != 0) {
            // New items go in before the current last entry, which stays at the end, and
            // courseCount leaves that entry out. For example, 101 entries plus 5 new ones are
            // inserted at index 100, giving size 106 and courseCount 105.
            courseList.addAll(courseList.size() - 1, data.dataList);
            courseCount = courseList.size() - 1;
            recycleView.showEndFooter();
            adapter.notifyDataSetChanged();
        } else {
            // The presenter sends null for errors, cached later pages and missing bodies; those
            // get the loading footer. Non-null data with no items gets the error footer.
            if(data == null) {
                //是网络问题
                recycleView.showLoadingFooter();
            }else{
                //已加载完 直接返回无数据
                recycleView.showErrorFooter();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadMore() {
        // The offset counts every entry except the last. With 101 entries this requests offset
        // 100, limit 5.
        presenter.loadPage(courseList.size() - 1,PAGE_SIZE);
    }

    //********************************************************************************************//
    //其他
    //********************************************************************************************//
    @Override
    public void refresh() {
        // Ignored while a load is pending. It sets the flag directly rather than through
        // setRefreshing, so the swipe layout is not switched on here. The presenter's later
        // setRefreshing(false) resets both.
        if (!refreshing){
            courseCount = 0;
            refreshing = true;
            presenter.loadCourses();
            // The tab callback, if one was set, is asked to load its own data at the same time.
            if (tabCallback != null){
                tabCallback.loadData();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page visit is recorded each time the fragment becomes visible to the user.
        if(isVisibleToUser){
            //记录trace 课程频道页
            SimpleTrackHelper.Companion.getInstance().recordInnerCoursePage();
        }
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        // position indexes courseList directly. Entries that are not CourseBean do nothing.
        if (courseList == null){
            return;
        }
        Object data = courseList.get(position);
        if(data instanceof CourseBean){
            // The course id travels as the "courseId" extra on an ACTION_VIEW intent for the app's
            // course album URI.
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("bily://course_album"));
            intent.putExtra("courseId",((CourseBean)data).courseId);
            getActivity().startActivity(intent);
        }

    }

    @Override
    public void showLoginPrompt() {
        // The presenter calls this when a cached response succeeded but the network failed. It
        // shows a network error toast and leaves the screen as it is.
        NetworkToastHelper.INSTANCE.showNetworkErrorToast(getActivity());
    }

    /**
     * Throws the throwable unchanged. The generic T lets checked exceptions through, so callers
     * can write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
