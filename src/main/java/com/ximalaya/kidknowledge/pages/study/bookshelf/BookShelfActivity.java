/*
 * Shows the user's bookshelf as a paged, pull-to-refresh list and starts playback when a book is
 * tapped. onCreate wires a RefreshAdapter over the books list and registers BookShelfViewBinder
 * for BookBean rows. It then starts BookShelfPresenter, which answers through showFirstPage,
 * showNextPage and setRefreshing. The offset field counts the books loaded so far and is the start
 * index of the next loadMore request. refresh resets offset to zero and reloads the first page.
 */
package com.ximalaya.kidknowledge.pages.study.bookshelf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.util.ArrayList;
import java.util.List;

@Route(paths = BookShelfActivity.ROUTE_PATH)
public class BookShelfActivity extends BaseLoaderActivity2
        implements BookShelfContract.View2, RefreshMoreListener, OnRefreshListener {

    /**
     * Path under which the router opens this screen.
     */
    public static final String ROUTE_PATH = "my_bookshelf";
    /**
     * Number of items requested by each loadMore call.
     */
    private static final int PAGE_SIZE = 10;


    /**
     * Holds the BookBean rows; the click handler leaves its last entry out of playback and
     * showNextPage inserts before that last entry.
     */
    private List books;

    private RefreshRecycleView recyclerView;

    private SwipeToLoadLayout swipeLayout;
    /**
     * Mirrors the swipe layout's indicator so setRefreshing can skip calls that would not change
     * it.
     */
    private boolean refreshing;

    private BookShelfContract.Presenter presenter;
    private int offset;
    private RefreshAdapter adapter;


    @Override
    public int getContentFrameLayout() {
        return R.id.content_framelayout;
    }

    @Override
    public void setPresenter(BookShelfContract.Presenter presenter) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acticity_my_bookshelf);

        presenter = new BookShelfPresenter(this);
        getCustomToolBar().setTitle(R.string.title_my_bookshelf);

        recyclerView = (RefreshRecycleView) findViewById(R.id.recyclerView);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_layout);
        // set up RefreshView
        swipeLayout.setOnRefreshListener(this);


        adapter = new RefreshAdapter();

        books = new ArrayList();
        // Items are set before any data arrives; showFirstPage and showNextPage later fill books
        // and then call notifyDataSetChanged.
        adapter.setItems(books);

        recyclerView.setAdapter(adapter);
        // The adapter serves both footer updates and data access; this activity is handed over as
        // the RefreshMoreListener whose loadMore and refresh drive paging.
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIGetData(adapter);
        recyclerView.setIRefreshMoreData(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);


        // The binder needs the presenter so it can reload the first page after the last book is
        // removed.
        BookShelfViewBinder viewBinder = new BookShelfViewBinder(this);
        viewBinder.attachPresenter(presenter);
        viewBinder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is used directly as an index into books.
                BookBean bookBean = (BookBean)books.get(position);
                // 唤起播放器
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                // Fixed extras passed to the player screen together with this book's title and id.
                intent.putExtra("from", 1003);
                intent.putExtra("audioType", 1001);
                intent.putExtra("title", bookBean.title);
                intent.putExtra("bookId", bookBean.bookId);
                // The last entry is excluded from both the count and the playlist; with 11
                // entries, totalCount is 10 and the sublist covers indices 0 to 9.
                intent.putExtra("totalCount", books.size() - 1);
                PlaybackHelper.playBooks(BookShelfActivity.this, intent, books.subList(0, books.size() - 1), position);
            }
        });
        adapter.register(BookBean.class, viewBinder);

        recyclerView.setLayoutManager(layoutManager);

        // start() shows the loading state and requests the first page; the results arrive through
        // the view callbacks below.
        presenter.start();

        SimpleTrackHelper.Companion.getInstance().recordStartBookShelfPage("learning");
    }


    @Override
    public void setRefreshing(final boolean refreshing) {
        // Lets not unnecessarily call setRefreshing.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        swipeLayout.setRefreshing(refreshing);

        // The adapter is notified only when refreshing ends, so rows replaced during a refresh are
        // redrawn once.
        if (!refreshing) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public void showFirstPage(ListLessonFeedDataBean feedData) {
        // Null or empty data returns without hiding loading or error, so the presenter's
        // showFirstPage(null) on failure changes nothing here.
        if (null == feedData || null == feedData.dataList || feedData.dataList.size() <= 0)
            return;

        hideLoading();
        hideError();

        List<BookBean> newBooks = feedData.getBooks();
        if (newBooks.size() > 0) {
            // A first page replaces the list, so offset restarts at that page's size.
            offset = newBooks.size();

            books.clear();
            books.addAll(newBooks);

            // With totalCount 25 and offset 10, more remain and footer 1010 is added; with
            // totalCount 10, footer 1021 is added instead.
            if (feedData.totalCount > offset) {
                recyclerView.addFooter(1010);
            } else {
                recyclerView.addFooter(1021);
            }


            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showNextPage(ListLessonFeedDataBean feedData) {
        if (null == feedData || null == feedData.dataList ||
                feedData.dataList.size() == 0) {
            // The presenter sends null for failures and for cached later pages, which gets the
            // loading footer; a response with no rows gets the error footer.
            if (null == feedData){
                recyclerView.showLoadingFooter();
            } else {
                recyclerView.showErrorFooter();
            }

            adapter.notifyDataSetChanged();

            return;
        }

        List<BookBean> newBooks = feedData.getBooks();

        if (newBooks.size() > 0){
            // New books go before the last entry so it stays at the end of the list.
            books.addAll(books.size() - 1, newBooks);
            // For example, a first page of 10 and a next page of 7 leave offset at 17 for the next
            // request.
            offset += newBooks.size();

            recyclerView.showEndFooter();
            adapter.notifyDataSetChanged();
        }




    }

    @Override
    public void openBookList() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://booklist"));
        startActivity(intent);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void loadMore() {
        presenter.loadPage(offset, PAGE_SIZE);
    }

    @Override
    public void refresh() {
        offset = 0;
        // The field is set directly, so the presenter's later setRefreshing(false) passes the
        // equality guard, stops the swipe indicator and notifies the adapter.
        refreshing = true;
        presenter.loadFirstPage();
    }

}
