/*
 * Shows one tab of search results, courses or books as chosen by the subclass through
 * getSearchType, in a vertical list that can load more pages. initViews builds the adapter,
 * registers a row binder for the result type and a count-header binder for CharSequence, creates a
 * SearchListPresenter with the keyword from the "data" argument and starts it. The presenter
 * answers through showFirstPage, showNextPage and showError, and reaching the end of the list
 * calls loadMore, which pages from loadedCount. dataList is shared by the adapter and the click
 * handlers, so a clicked position indexes it directly.
 */
package com.ximalaya.kidknowledge.pages.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.book.search.SearchBookBean;
import com.ximalaya.kidknowledge.bean.book.search.SearchListBookBean;
import com.ximalaya.kidknowledge.bean.course.search.SearchCourseBean;
import com.ximalaya.kidknowledge.bean.course.search.SearchListCourseBean;
import com.ximalaya.kidknowledge.bean.search.BaseSearchListbean;
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.pages.search.adapter.BaseSearchBinder;
import com.ximalaya.kidknowledge.pages.search.adapter.SearchBookViewBinder;
import com.ximalaya.kidknowledge.pages.search.adapter.SearchCountViewBinder;
import com.ximalaya.kidknowledge.pages.search.adapter.SearchCourseViewBinder;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.utils.SpanUtils;
import com.ximalaya.kidknowledge.utils.JsonUtils;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseSearchListFramgnet extends BaseTabFragment implements SearchContract.SearchListView, RefreshMoreListener {
    private RefreshRecycleView recyclerView;
    private TextView countView;
    private RefreshAdapter adapter;
    /**
     * Raw list backing the adapter: after a non-empty first page it holds one CharSequence count
     * header followed by the result beans.
     */
    private List dataList;
    /**
     * Row binder for the result type; it also receives the keyword and the returned words used for
     * highlighting.
     */
    private BaseSearchBinder resultAdapter;
    private SearchContract.SearchListPresenterContract presenter;
    /**
     * Number of result items received so far, not counting the header; it is the offset of the
     * next page request.
     */
    private int loadedCount;
    private int searchType; // 列表项类型，3：课程，2：书籍
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       View view= inflater.inflate(R.layout.activity_search_list, container, false);
       initViews(view);
        return view;
    }

    /**
     * Must run before any presenter callback, since it creates dataList, the adapter, the binder
     * and the presenter those callbacks use.
     */
    public void initViews(View view) {
        String keyword = null;
        if (getArguments() != null) {
            keyword = getArguments().getString("data");
        }
        recyclerView = view.findViewById(R.id.rv_target);
        countView= view.findViewById(R.id.tv_count);
        adapter = new RefreshAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager vlm = new LinearLayoutManager(getContext());
        // 纵向
        vlm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(vlm);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIGetData(adapter);
        recyclerView.setIRefreshMoreData(this);
        dataList = new ArrayList();
        adapter.setItems(dataList);
        searchType = getSearchType();
        // Any value other than 3 falls through to the book branch, whose presenter is created with
        // type 2.
        if (searchType == 3) {
            //课程
            resultAdapter = new SearchCourseViewBinder(getActivity());
            resultAdapter.setOnItemClickListener(new OnItemClickListener.NoOpOnItemClickListener() {
                @Override
                public void onItemClick(View view, int i) {
                    // Guards against a position that is no longer in the list after it was cleared
                    // or replaced.
                    if (i >= 0 && dataList != null && i < dataList.size()) {
                        SearchListCourseBean searchListCourseBean = (SearchListCourseBean) dataList.get(i);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
                        intent.putExtra("courseId",searchListCourseBean.item.courseId);
                        // The current input is saved to history before leaving the page.
                        recordSearch();
                        startActivity(intent);
                    }
                }
            });
            adapter.register(SearchListCourseBean.class,resultAdapter);
            presenter =new SearchListPresenter<>(this,3,keyword);
        }else {
            resultAdapter = new SearchBookViewBinder(getActivity());
            resultAdapter.setOnItemClickListener(new OnItemClickListener.NoOpOnItemClickListener() {
                @Override
                public void onItemClick(View view, int i) {
                    if (i >= 0 && dataList != null && i < dataList.size()) {
                        final SearchListBookBean searchListBookBean = (SearchListBookBean) dataList.get(i);
                        // Book-tab rows carry their payload in item, parsed with the shared Gson:
                        // type 2 is read as a book and played, every other type is read as a
                        // course and opens the course album page.
                        if(searchListBookBean.type ==2){
                            final SearchBookBean searchBookBean = JsonUtils.getGson().fromJson(searchListBookBean.item, SearchBookBean.class);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                            intent.putExtra("from", 1003);
                            intent.putExtra("audioType", 1001);
                            intent.putExtra("title", searchBookBean.title);
                            intent.putExtra("bookId", searchBookBean.bookId);
                            intent.putExtra("totalCount", -1);
                            recordSearch();
                            // The book is passed as a one-element list with start index 0,
                            // together with the detail intent built above.
                            PlaybackHelper.playBooks(getActivity(), intent, Arrays.asList(new BookBean[]{searchBookBean}), 0);
                        }else {
                            SearchCourseBean searchCourseBean = JsonUtils.getGson().fromJson(searchListBookBean.item, SearchCourseBean.class);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
                            intent.putExtra("courseId",searchCourseBean.courseId);
                            recordSearch();
                            startActivity(intent);
                        }
                    }
                }
            });
            adapter.register(SearchListBookBean.class,resultAdapter);
            presenter =new SearchListPresenter<>(this,2,keyword);
        }
        // The count header is a CharSequence, so this binder renders it as the first row.
        adapter.register(CharSequence.class,new SearchCountViewBinder());
        // Both branches above set these two fields; starting the presenter here issues the first
        // search for the argument keyword.
        if(resultAdapter!=null &&presenter!=null){
            resultAdapter.setKeyword(keyword);
            presenter.start();
        }
    }
    /**
     * Acts only when hosted by SearchActivity; in any other host navigation goes ahead without
     * recording history.
     */
    private void recordSearch() {
        // 跳转前把当前输入保存到搜索历史
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof SearchActivity) {
            SearchActivity searchActivity = (SearchActivity) activity;
            searchActivity.searchCurrentInput();
        }
    }
    @Override
    public void showFirstPage(BaseSearchListbean baseSearchListbean) {
        // The list is cleared first, so a null or empty result leaves the tab empty, with no
        // header and no footer added here.
        dataList.clear();
        if (baseSearchListbean != null && baseSearchListbean.getDataList() != null
                && baseSearchListbean.getDataList().size() != 0) {
            loadedCount = baseSearchListbean.getDataList().size();
            // 设置搜索关键词
            resultAdapter.setKeywords(baseSearchListbean.words);
            // The header is built as one styled string in which only the formatted total gets the
            // accent colour.
            SpanUtils spanUtils = new SpanUtils();
            spanUtils.append("共").append(AppUtils.formatCount(baseSearchListbean.totalCount)).setForegroundColor(ContextCompat.getColor(MainApplication.getInstance(),
                    R.color.color_246cf8)).append("个").append(searchType==2?"书籍":"课程");
            dataList.add(spanUtils.create());
            dataList.addAll(baseSearchListbean.getDataList());
            // Example: totalCount 25 with 10 items loaded adds footer 1010, so more can be
            // requested; totalCount 8 with 8 loaded adds footer 1021.
            if (baseSearchListbean.totalCount > loadedCount) {
                recyclerView.addFooter(1010);
            } else {
                recyclerView.addFooter(1021);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int code, int reason, String message, @Nullable View.OnClickListener onClickListener) {
        // Code 1001 swaps in the no-results layout instead of the parent's generic error handling.
        if (code == 1001) {
            showTopFragment(BaseStatusFragment.newInstance(R.layout.fragment_error_no_search));
        } else {
            super.showError(code, reason, message, onClickListener);
        }
    }

    @Override
    public void showNextPage(BaseSearchListbean baseSearchListbean) {
        // A null page shows the loading footer and an empty one the error footer; in both cases
        // loadedCount is unchanged, so the next loadMore asks for the same offset.
        if (baseSearchListbean == null || baseSearchListbean.getDataList() == null || baseSearchListbean.getDataList().size() == 0) {
            if (baseSearchListbean==null) {
                // 加载更多请求网络失败
                recyclerView.showLoadingFooter();
            }else {
                recyclerView.showErrorFooter();
            }

            adapter.notifyDataSetChanged();
            return;
        }
        dataList.addAll(dataList.size()-1,baseSearchListbean.getDataList());
        // Example: 10 items from the first page plus a next page of 10 gives 20, the offset of the
        // following request.
        loadedCount += baseSearchListbean.getDataList().size();
        recyclerView.showEndFooter();
        adapter.notifyDataSetChanged();
    }

    /**
     * 该方法供tab刷新搜索结果用
     */
    @Override
    public void onKeywordChanged(String keyword){
        // Updates the highlight keyword first so rows bound from the new results use it, then asks
        // the presenter to search again.
        resultAdapter.setKeyword(keyword);
        presenter.search(keyword);
    }
    /**
     * the customer fragment can call this method to set the real search presenter
     */
    public void setSearchPresenter(SearchContract.SearchListPresenterContract searchPresenter) {
        // Replaces the presenter created in initViews; later keyword changes and page loads go to
        // the new one.
        this.presenter = searchPresenter;
    }
    @Override
    public void loadMore() {
        // Requests 10 items starting at loadedCount.
        presenter.loadPage(loadedCount, 10);
    }

    /**
     * Pull-to-refresh does nothing here; results change only through a new keyword.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public int getContentFrameLayout() {
        return R.id.default_container;
    }

    /**
     * get the search type which the current fragment representing
     */
    public abstract int getSearchType();

    /**
     * receives the presenter and keeps it as the search presenter
     */
    @Override
    public void setPresenter(SearchContract.SearchListPresenterContract presenter) {
        // Delegates to setSearchPresenter so both entry points store into the same field.
        this.setSearchPresenter((SearchContract.SearchListPresenterContract) presenter);
    }

}
