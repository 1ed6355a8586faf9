/*
 * Shows the book tab as one RecyclerView list: an optional category tag row first, then books,
 * then a footer. The fragment builds a BookListPresenter in onCreateView and starts it in
 * onActivityCreated. The presenter's results arrive through showCategories and showBooks, which
 * only store the beans, and refreshList rebuilds the rows when the presenter calls hideLoading.
 * Later pages come from the list's loadMore and are spliced in by showMoreBooks. A tap plays the
 * tapped book within the book-only list. After each rebuild, a delayed pass adds a “更多” tag when
 * the tag row cannot fit every category.
 */
package com.ximalaya.kidknowledge.pages.discover.book.fragment;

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
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksBean;
import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksDataBean;
import com.ximalaya.kidknowledge.bean.category.BaseCategoriesBean;
import com.ximalaya.kidknowledge.bean.category.BookCategoriesBean;
import com.ximalaya.kidknowledge.bean.category.BookCategory;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.pages.discover.LoadablePage;
import com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment.CategoryFragmentViewBinder;
import com.ximalaya.kidknowledge.pages.main.MainActivity;
import com.ximalaya.kidknowledge.utils.NetworkToastHelper;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.widgets.FlowLayout;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Route(paths = "booklist", activity = MainActivity.class)
public class BookListFragment extends BaseTabFragment implements BookListContract.PageView, RefreshMoreListener, OnRefreshListener {
    public static final String ROUTE_NAME = "booklist";
    /**
     * Page size for loadMore requests; the presenter's first page also asks for 10.
     */
    private static final int PAGE_SIZE = 10;

    private SwipeToLoadLayout swipeLayout;//下拉控件
    private RefreshRecycleView recyclerView;//recycleView
    private RefreshAdapter adapter;
    /**
     * The adapter holds this same list through setItems, so adapter positions index it directly;
     * it mixes a BaseCategoriesBean row, BookBean rows and the footer entry.
     */
    private List books;
    /**
     * Mirrors the swipe layout's refreshing state so setRefreshing can skip repeated calls.
     */
    private boolean loading;//正在加载
    private BookListContract.Presenter presenter;
    private LoadablePage callback;
    private CategoryFragmentViewBinder categoryBinder;
    /**
     * Latest results stored by showCategories and showBooks; refreshList reads them, and
     * addMoreCategory edits categories.data in place.
     */
    public BookCategoriesBean categories;
    public ListBooksBean listBooks;
    /**
     * Book count used to pick the footer: showBooks sets it to the first page size, refresh resets
     * it to 0, and each appended page sets it to the list size less one.
     */
    private int loadedCount;//已加载数量

    @Override
    public void setPresenter(com.ximalaya.kidknowledge.pages.discover.book.fragment.BookListContract.Presenter presenter) {
        bindPresenter(((BookListContract.Presenter) presenter));
    }

    public void bindPresenter(BookListContract.Presenter presenter) {

    }

    public void setCallback(@NonNull LoadablePage callback) {
        this.callback = callback;
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.content_framelayout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inner_course_list, container, false);

        recyclerView = rootView.findViewById(R.id.recycle_view);
        swipeLayout = rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        adapter = new RefreshAdapter();
        books = new ArrayList();
        // The recycler view uses the adapter for footer updates and data lookups as well as for
        // binding rows.
        adapter.setItems(books);
        recyclerView.setAdapter(adapter);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIGetData(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // 1 is LinearLayoutManager.VERTICAL.
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);

        //item 点击监听
        BookListViewBinder courseListViewBinder = new BookListViewBinder(getActivity());
        // Opens the audio detail page and plays the whole loaded book list. adapterPosition
        // indexes books, which may start with the category row, so the book's index in the
        // book-only list is looked up by bookId; with a category row, position 3 is the third book
        // and gets index 2.
        courseListViewBinder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {
                BookBean book = (BookBean) books.get(adapterPosition);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                intent.putExtra("from", 1003);
                intent.putExtra("audioType", 1001);
                intent.putExtra("title", book.title);
                intent.putExtra("bookId", book.bookId);
                List<BookBean> bookList = getBookItems();
                // The count is the number of books, without the category row and the footer.
                intent.putExtra("totalCount", bookList.size());
                int bookIndex = indexOfBook(book, bookList);
                PlaybackHelper.playBooks(getActivity(), intent, bookList, bookIndex);

            }
        });
        categoryBinder = new CategoryFragmentViewBinder(getActivity());

        // Rows are picked by item class: BookBean rows use courseListViewBinder and the category
        // row uses categoryBinder, whose bound holder addMoreCategory reads later.
        adapter.register(BookBean.class, courseListViewBinder);
        adapter.register(BaseCategoriesBean.class, categoryBinder);
        // Scrolling to the end calls loadMore on this fragment.
        recyclerView.setIRefreshMoreData(this);

        // The presenter keeps this fragment as its view and is started only in onActivityCreated,
        // once the views exist.
        presenter = new BookListPresenter(this);
        return rootView;
    }

    /**
     * Linear search by bookId that returns the first match, or 0 when nothing matches, in which
     * case playback starts from the first book.
     */
    private int indexOfBook(BookBean book, List<BookBean> bookList){
        int result = 0;
        int size = bookList.size();
        for(int i = 0; i < size; i++){
            if(book.bookId == bookList.get(i).bookId){
                result = i;
                break;
            }
        }
        return result;
    }

    //同adapter中books，先判断是否是BookBean实例
    private List<BookBean> getBookItems(){
        // Keeps list order and drops every non-book entry, so [categories, b1, b2, footer] gives
        // [b1, b2] and indexes count books only.
        int count = books.size();
        List<BookBean> bookList = new ArrayList<>(count);

        for(int i = 0; i < count; i++){
            if(books.get(i) instanceof BookBean){
                bookList.add((BookBean) books.get(i));
            }
        }
        return bookList;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.start();
    }

    @Override
    public void onDestroyView() {
        // Disposes the presenter's pending requests before the views go away, so no callback
        // reaches a destroyed layout.
        presenter.release();
        super.onDestroyView();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // A repeated state does nothing; when both requests succeed, the second finishLoading
        // finds loading already false and skips the swipe update and the redraw here.
        if (loading == refreshing) {
            return;
        }
        loading = refreshing;
        swipeLayout.setRefreshing(refreshing);
        if (!loading) {
            adapter.notifyDataSetChanged();//加载结束刷新列表
        }
    }

    @Override
    public boolean isRefreshing() {
        return loading;
    }

    @Override
    public void showCategories(BookCategoriesBean categories) {
        // A response without data is ignored and the earlier categories stay.
        if (categories != null && categories.data != null) {
            this.categories = categories;
        }
    }

    @Override
    public void showMoreBooks(ListBooksDataBean moreBooks) {
        // Null and an empty page are handled apart: null (a cached answer, a failure or no body)
        // shows the loading footer, an empty list shows the error footer, and the rows are left
        // unchanged.
        if (moreBooks == null || moreBooks.dataList == null || moreBooks.dataList.size() == 0) {
            if (moreBooks == null) {
                recyclerView.showLoadingFooter();
            } else {
                recyclerView.showErrorFooter();
            }
            adapter.notifyDataSetChanged();
            return;
        }
        // Inserts before the last entry so the footer stays at the end; with a category row, 10
        // books and the footer (size 12), the new page goes in at index 11.
        books.addAll(books.size() - 1, moreBooks.dataList);
        // Continuing that example with 10 new books, the size is 22 and loadedCount becomes 21.
        loadedCount = books.size() - 1;
        recyclerView.showEndFooter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showBooks(ListBooksBean listBooks) {
        // A partial response keeps the earlier bean and count.
        if (listBooks == null || listBooks.data == null || listBooks.data.dataList == null) {
            return;
        }
        this.loadedCount = listBooks.data.dataList.size();
        this.listBooks = listBooks;
    }

    @Override
    public void showCacheFallback() {
        NetworkToastHelper.INSTANCE.showNetworkErrorToast(getActivity());
    }

    @Override
    public void loadMore() {
        // The offset is the number of books shown, without the category row and the footer.
        presenter.loadMore(getBookItems().size(), PAGE_SIZE);
    }

    private void refreshList() {
        // With neither categories nor books to show, the current rows are kept rather than
        // cleared.
        if ((categories == null || categories.data == null || categories.data.size() == 0) && (listBooks == null || listBooks.data == null || listBooks.data.dataList == null || listBooks.data.dataList.size() == 0)) {
            return;
        }
        books.clear();
        // The category row, when present, sits at index 0, which addMoreCategory and the tap index
        // lookup depend on.
        if (categories != null && categories.data != null && categories.data.size() > 0) {
            BaseCategoriesBean data = categories.toBaseCategoriesBean();
            if (data != null) {
                books.add(data);
            }
        }

        if (listBooks != null && listBooks.data != null && listBooks.data.dataList != null && listBooks.data.dataList.size() > 0) {
            books.addAll(listBooks.data.dataList);
            // Footer choice: with totalCount 25 and loadedCount 10 the footer is type 1010; once
            // loadedCount reaches 25 it is 1021.
            if (listBooks.data.totalCount > loadedCount) {
                recyclerView.addFooter(1010);
            } else {
                recyclerView.addFooter(1021);
            }
        }
        adapter.notifyDataSetChanged();
        // Waits 100 ms so the tag row is laid out and its FlowLayout lines exist before they are
        // counted.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                addMoreCategory();
            }
        }, 100);

    }

    /**
     * 分类标签显示不全时，在已显示的最后一位插入“更多”标签
     */
    private void addMoreCategory() {
        // Any exception here is printed and ignored, leaving the tag row as built.
        try {
            // Needs a bound category holder and a category row at index 0.
            if (null == categoryBinder || null == categoryBinder.getBoundHolder()) {
                return;
            }
            if (books.size() == 0) {
                return;
            }
            if (!(books.get(0) instanceof BaseCategoriesBean)) {
                return;
            }
            FlowLayout flowTagLayout =  categoryBinder.getBoundHolder().flowLayout;
            List<FlowLayout.FlowLine> lines = flowTagLayout.getLines();
            if (lines == null) {
                return;
            }
            int size = lines.size();
            if (size == 0) {
                return;
            }
            // Sum of the tag views actually laid out across all lines.
            int totalSize = 0;
            //获取行数数据
            for (int i = 0; i < size; i++) {
                FlowLayout.FlowLine flowLine = lines.get(i);
                totalSize += flowLine.getViews().size();
            }
            // With 12 categories and 8 tags laid out, old “更多” entries are removed and a new one
            // goes in at index 7, so 7 real tags plus “更多” fill the visible slots. This edits
            // categories.data, the same object the presenter cached.
            if (categories.data.size() > totalSize) {
                for(Iterator<BookCategory> iterator = categories.data.iterator(); iterator.hasNext();){
                    BookCategory category = iterator.next();
                    String name = category.categoryName;
                    if(null != name && "更多".equals(name)){
                        iterator.remove();
                    }
                }
                categories.data.add(totalSize - 1, new BookCategory(-1, "更多"));
                BaseCategoriesBean data = categories.toBaseCategoriesBean();
                if (data == null) {
                    return;
                }
                books.set(0, data);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Records a page-view event each time the tab becomes visible.
            SimpleTrackHelper.Companion.getInstance().recordStartTellingBookPage();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void refresh() {
        // Marks loading directly without touching the swipe layout, so the presenter's later
        // setRefreshing(false) passes the equality check and redraws; then the presenter and the
        // host callback reload.
        loadedCount = 0;
        loading = true;
        presenter.refresh();
        if (callback != null) {
            callback.loadData();
        }
    }

    @Override
    public void hideLoading() {
        // Rebuilds the rows from the stored beans before the base class hides its loading state;
        // the presenter calls this once for each source that succeeds, so it can run twice.
        refreshList();
        super.hideLoading();
    }

    public void showNetworkError() {
        // Skips the toast when the fragment is detached and has no context.
        Context context = getContext();
        if (context != null) {
            ToastUtils.failToast(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT);
        }
    }

}
