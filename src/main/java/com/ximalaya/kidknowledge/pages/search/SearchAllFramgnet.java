/*
 * Shows the combined search result page, where course results and book results appear as grouped
 * sections in one refreshable list. The keyword arrives in the fragment arguments under "data".
 * initViews builds the list, registers one binder per item class and starts a
 * SearchAllListPresenter with that keyword. The presenter calls back into showFeedItems, which
 * flattens each nonempty result group into a count header followed by its entries, or into
 * showError, where code 1001 shows a no-results page. Item clicks look up the clicked entry in the
 * shared items list and open a course page or start book playback.
 */
package com.ximalaya.kidknowledge.pages.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.book.search.SearchBookBean;
import com.ximalaya.kidknowledge.bean.book.search.SearchListBookBean;
import com.ximalaya.kidknowledge.bean.common.FeedListItem;
import com.ximalaya.kidknowledge.bean.course.search.SearchCourseBean;
import com.ximalaya.kidknowledge.bean.course.search.SearchListCourseBean;
import com.ximalaya.kidknowledge.bean.search.SearchBookListBean;
import com.ximalaya.kidknowledge.bean.search.SearchCourseListBean;
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.pages.common.model.PageItem;
import com.ximalaya.kidknowledge.pages.search.SearchContract.SearchAllPresenter;
import com.ximalaya.kidknowledge.pages.search.SearchContract.SearchAllView;
import com.ximalaya.kidknowledge.pages.search.adapter.BaseSearchBinder;
import com.ximalaya.kidknowledge.pages.search.adapter.SearchAllBookViewBinder;
import com.ximalaya.kidknowledge.pages.search.adapter.SearchAllCountViewBinder;
import com.ximalaya.kidknowledge.pages.search.adapter.SearchAllCourseViewBinder;
import com.ximalaya.kidknowledge.pages.search.adapter.SearchModuleBottomViewBinder;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.utils.json.JsonHelper;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部 搜索结果
 * <p>
 */

@Route(paths = SearchAllFramgnet.SEARCH_ALL_ROUTE)
public class SearchAllFramgnet extends BaseTabFragment implements SearchAllView {

    /**
     * Route path under which the router annotation registers this fragment.
     */
    public static final String SEARCH_ALL_ROUTE = "search_all";

    private RefreshRecycleView recyclerView;
    private RefreshAdapter listAdapter;
    private SearchAllPresenter presenter;

    /**
     * Binders for course and book rows, kept as fields so that onKeywordChanged and showFeedItems
     * can update their keywords.
     */
    private BaseSearchBinder courseAdapter;
    private BaseSearchBinder bookAdapter;
    /**
     * Backing list for the adapter, holding PageItem headers mixed with SearchListCourseBean and
     * SearchListBookBean entries; the click listeners index it with the adapter position.
     */
    private List items;

    @Override
    public void setPresenter(com.ximalaya.kidknowledge.pages.search.SearchContract.SearchAllPresenter presenter) {
        // Stores the presenter that onKeywordChanged uses for later searches.
        setSearchPresenter((SearchAllPresenter) presenter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search_all, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        // The keyword stays null when no arguments were given; the presenter then reports no
        // results (error 1001) instead of sending a request.
        String keyword = null;
        if(getArguments()!=null){
            keyword = getArguments().getString("data");
        }
        recyclerView = (RefreshRecycleView) view.findViewById(R.id.rv_target);
        listAdapter = new RefreshAdapter();
        recyclerView.setAdapter(listAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList();
        // showFeedItems later clears and refills this same list rather than assigning a new one.
        listAdapter.setItems(items);

        courseAdapter = new SearchAllCourseViewBinder(getActivity());
        courseAdapter.setOnItemClickListener(new OnItemClickListener.NoOpOnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Guards against stale positions, such as a click that arrives after the list was
                // cleared.
                if (position < 0 || items == null || position >= items.size()) {
                    return;
                }
                // The course binder is registered for SearchListCourseBean, so the entry at a
                // course row's position has that class.
                SearchListCourseBean searchListCourseBean = (SearchListCourseBean) items.get(position);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
                i.putExtra("courseId", searchListCourseBean.item.courseId);
                // Notifies a SearchActivity host through searchCurrentInput before navigating;
                // other host activities are skipped.
                refreshActivityState();
                startActivity(i);
            }
        });

        bookAdapter = new SearchAllBookViewBinder(getActivity());

        bookAdapter.setOnItemClickListener(new OnItemClickListener.NoOpOnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                if (position < 0 || items == null || position >= items.size()) {
                    return;
                }
                SearchListBookBean searchCourseBean = (SearchListBookBean) items.get(position);

                // Book list entries carry raw JSON in item, and type decides how it is parsed:
                // TYPE_BOOK (2) becomes a SearchBookBean that is played, and anything else is
                // parsed as a SearchCourseBean that opens the course page.
                if (searchCourseBean.type == SearchContract.TYPE_BOOK) {
                    SearchBookBean searchBookBean = JsonHelper.getGson().fromJson(searchCourseBean.item,SearchBookBean.class);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                    intent.putExtra("from", 1003);
                    intent.putExtra("audioType", 1001);
                    intent.putExtra("title", searchBookBean.title);
                    intent.putExtra("bookId", searchBookBean.bookId);
                    intent.putExtra("KEY_IS_FROM_ROUTER", true);
                    intent.putExtra("totalCount", -1);

                    refreshActivityState();
                    // Playback starts at index 0 of a one-element list that holds only the clicked
                    // book.
                    PlaybackHelper.playBooks(getActivity(), intent, Arrays.asList(new BookBean[]{searchBookBean}), 0);

                } else {
                    SearchCourseBean searchCourseBeanDetail = JsonHelper.getGson().fromJson(searchCourseBean.item,SearchCourseBean.class);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
                    i.putExtra("courseId", searchCourseBeanDetail.courseId);
                    refreshActivityState();
                    startActivity(i);
                }
            }
        });


        SearchModuleBottomViewBinder bottomViewBinder = new SearchModuleBottomViewBinder();

        bottomViewBinder.setOnItemClickListener(new OnItemClickListener.NoOpOnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                if (position < 0 || items == null || position >= items.size()) {
                    return;
                }

                Intent intent;
                PageItem bean = (PageItem) items.get(position);

                intent = new Intent(Intent.ACTION_VIEW
                        , Uri.parse(bean.desc));

                if (bean.params != null) {
                    for (Map.Entry<String, String> entry : bean.params.entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
                startActivity(intent);
            }
        });

        // Each item class maps to one binder, so the three kinds of entries in items are told
        // apart by class, and PageItem rows render as section count headers.
        listAdapter.register(SearchListCourseBean.class, courseAdapter);
        listAdapter.register(SearchListBookBean.class, bookAdapter);
        listAdapter.register(PageItem.class, new SearchAllCountViewBinder());

        // The binders get the initial keyword here, and onKeywordChanged keeps them current
        // afterwards.
        courseAdapter.setKeyword(keyword);
        bookAdapter.setKeyword(keyword);

        // The presenter starts its request right away, and the result arrives on the main thread
        // through showFeedItems or showError.
        SearchAllListPresenter searchPresenter = new SearchAllListPresenter(this, keyword);
        searchPresenter.start();
    }

    private void refreshActivityState() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SearchActivity) {
            ((SearchActivity) activity).searchCurrentInput();
        }
    }

    public void setSearchPresenter(SearchAllPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(int error, int code, String msg, @Nullable View.OnClickListener listener) {
        // 1001 is the code SearchAllListPresenter uses for a missing keyword or an empty result,
        // and it gets the dedicated no-result layout. Other codes, such as 10 for failed requests,
        // keep the base handling together with their retry listener.
        if (error == 1001) {
            BaseStatusFragment statusFragment = BaseStatusFragment.newInstance(R.layout.fragment_error_no_search);
            showTopFragment(statusFragment);
        } else {
            super.showError(error, code, msg, listener);
        }
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.default_container;
    }

    @Override
    public void onKeywordChanged(String keyword) {
        // The search runs only once setPresenter has supplied a presenter, but the binders are
        // updated either way so that rows use the new keyword.
        if (this.presenter != null) {
            presenter.search(keyword);
        }
        if (courseAdapter != null) {
            courseAdapter.setKeyword(keyword);
        }
        if (bookAdapter != null) {
            bookAdapter.setKeyword(keyword);
        }

    }

    @Override
    public void showFeedItems(List<FeedListItem> items) {

        // Rebuilds the list from scratch for each result, so a null or empty feed leaves it empty
        // before the adapter is notified.
        this.items.clear();
        if (items != null && items.size() > 0) {
            for (FeedListItem item : items) {
                // Feed type 1 is the course group and type 2 the book group. Other types are
                // dropped, and a group with no entries adds nothing, not even a header.
                if (item.type == 1) {
                    SearchCourseListBean searchCourseListBean = (SearchCourseListBean) item.item;
                    if (searchCourseListBean == null || searchCourseListBean.dataList == null || searchCourseListBean.dataList.size() <= 0) {
                        continue;
                    }
                    courseAdapter.setKeywords(searchCourseListBean.words);

                    Map<String, String> params = new HashMap<>();
                    // The header carries the list type (3 for courses, 2 for books, matching
                    // TYPE_COURSE and TYPE_BOOK) and the formatted total count. For example, a
                    // course group with totalCount 25 and 3 entries adds one header followed by
                    // the 3 course rows.
                    params.put("type", String.valueOf(3));
                    PageItem pageItem = new PageItem("", AppUtils.formatCount(searchCourseListBean.totalCount), "", params);

                    this.items.add(pageItem);
                    this.items.addAll(searchCourseListBean.dataList);

                    // Flags the group's final row as last; the instanceof check protects the cast
                    // in case dataList holds another class.
                    if (this.items.get(this.items.size() - 1) instanceof SearchListCourseBean) {
                        ((SearchListCourseBean) this.items.get(this.items.size() - 1)).setLast(true);
                    }
                } else if (item.type == 2) {
                    // Books use the same layout: a header with type 2, then the entries, with the
                    // last row flagged.
                    SearchBookListBean bookBean = (SearchBookListBean) item.item;
                    if (bookBean == null || bookBean.dataList == null || bookBean.dataList.size() <= 0) {
                        continue;
                    }
                    bookAdapter.setKeywords(bookBean.words);

                    Map<String, String> params = new HashMap<>();
                    params.put("type", String.valueOf(2));
                    PageItem pageItem = new PageItem("", AppUtils.formatCount(bookBean.totalCount), "", params);

                    this.items.add(pageItem);
                    this.items.addAll(bookBean.dataList);

                    if (this.items.get(this.items.size() - 1) instanceof SearchListBookBean) {
                        ((SearchListBookBean) this.items.get(this.items.size() - 1)).setLast(true);
                    }
                }
            }
        }

        // One full refresh runs after all groups are added, because the position of every row may
        // have shifted.
        listAdapter.notifyDataSetChanged();
    }
}
