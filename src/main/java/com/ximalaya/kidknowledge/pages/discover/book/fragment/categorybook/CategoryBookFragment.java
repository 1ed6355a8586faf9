/*
 * Shows one book category as a vertical list with pull-to-refresh and load-more, acting as the
 * view that CategorBookPresenter drives. onCreateView reads the category, creates the presenter,
 * inflates the layout through the inflater aspect and wires the adapter, binder and list
 * callbacks. onActivityCreated then starts the first load, and onDestroyView releases pending
 * requests. showBooks replaces the list with a first page, appendBooks inserts later pages, and
 * itemCount tracks the books loaded so that loadMore can ask for the next offset. Tapping a book
 * hands all listed books, plus the tapped book's index, to PlaybackHelper.
 */
package com.ximalaya.kidknowledge.pages.discover.book.fragment.categorybook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksBean;
import com.ximalaya.kidknowledge.bean.category.BookCategory;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.pages.discover.book.fragment.BookListViewBinder;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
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

@Route(paths = "category_book")
public class CategoryBookFragment extends BaseTabFragment
		implements CategoryBookContract.View2, RefreshMoreListener, OnLoadMoreListener, OnRefreshListener {

	public static final String CATEGORY_BOOK_PATH = "category_book";
	/**
	 * Page size for loadMore; the presenter's first-page request also asks for 10 books.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Static join point for the inflate call, set once in the static initializer before any
	 * instance exists.
	 */
	private static JoinPoint.StaticPart inflateStaticPart = null;

	private CategoryBookContract.Presenter presenter;
	private RefreshRecycleView recyclerView;
	private SwipeToLoadLayout swipeLayout;

	private RefreshAdapter adapter;
	/**
	 * Number of books loaded so far, used as the offset of the next page. After a first page of 10
	 * and one appended page of 10 it is 20, so loadMore calls loadPage(20, 10).
	 */
	private int itemCount;
	/**
	 * Mirrors the refresh indicator; setRefreshing acts only when the new value differs from it.
	 */
	private boolean loading;

	private ListBooksBean listBooks;
	private BookCategory category;
	/**
	 * Backing list shared with the adapter by reference, so changes here show after
	 * notifyDataSetChanged. Book lookups filter it by type.
	 */
	private List<Object> items;

	static {
		initJoinPoints();
	}

	// Join point of the layout inflate call advised by the inflater aspect
	private static void initJoinPoints() {
		Factory factory = new Factory("CategoryBookFragment.java", CategoryBookFragment.class);
		inflateStaticPart = factory.makeSJP("method-call",
				factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
						"resource:root:attachToRoot", "", "android.view.View"), 56);
	}

	@Override
	public void setPresenter(com.ximalaya.kidknowledge.pages.discover.book.fragment.categorybook.CategoryBookContract.Presenter presenter) {
		bindPresenter((CategoryBookContract.Presenter) presenter);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		try {
			// The category is read from the "CATEGORY_COURSE" argument. A null category (also without
			// arguments) makes the presenter end loading without sending a request.
			category = getArguments() == null ? null : getArguments().getParcelable("CATEGORY_COURSE");
			// The presenter is built here, before the layout exists, and is only started in
			// onActivityCreated once the views below are wired.
			presenter = new CategorBookPresenter(this, category);
			// The inflate call goes through the layout inflater aspect
			JoinPoint joinPoint = Factory.makeJP(inflateStaticPart, this, inflater,
					new Object[]{Conversions.intObject(R.layout.fragment_category_course), container, Conversions.booleanObject(false)});
			LayoutInflaterAgent inflaterAgent = LayoutInflaterAgent.aspectOf();
			Object[] closureState = {this, inflater, Conversions.intObject(R.layout.fragment_category_course), container,
					Conversions.booleanObject(false), joinPoint};
			// The aspect's around advice receives a closure that holds the inflate arguments.
			// Running that closure ends in inflateLayout, which does the actual inflate.
			View rootView = (View) inflaterAgent.aroundInflate(new InflateClosure(closureState).linkClosureAndJoinPoint(4112));
			recyclerView = rootView.findViewById(R.id.recyclerView);
			swipeLayout = rootView.findViewById(R.id.swipe_refresh_layout);
			swipeLayout.setOnRefreshListener(this);
			items = new ArrayList<>();
			adapter = new RefreshAdapter();
			adapter.setItems(items);
			BookListViewBinder mCustomListViewBinder = new BookListViewBinder(getActivity());

			mCustomListViewBinder.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View layout, int pos) {
					// The cast requires the clicked position in items to hold a BookBean.
					BookBean item = (BookBean) items.get(pos);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
					intent.putExtra("from", 1003);
					intent.putExtra("audioType", 1001);
					intent.putExtra("title", item.title);
					intent.putExtra("bookId", item.bookId);
					// The playlist is every book currently in items, in list order, and totalCount
					// is its size rather than the server's total.
					List<BookBean> books = getBookItems();
					intent.putExtra("totalCount", books.size());
					// Finds the tapped book by bookId in that playlist so that playback starts at
					// its position.
					int index = indexOfBook(item, books);
					PlaybackHelper.playBooks(getActivity(), intent, books, index);
				}
			});

			adapter.register(BookBean.class, mCustomListViewBinder);

			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

			recyclerView.setAdapter(adapter);
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.setIGetData(adapter);
			recyclerView.setIUpdateFooter(adapter);
			recyclerView.setIRefreshMoreData(this);
			return rootView;
		} catch (Throwable throwable) {
			// Rethrows any failure unchanged, including checked ones, instead of wrapping it.
			throw sneakyThrow(throwable);
		}
	}

	static final View inflateLayout(CategoryBookFragment fragment, LayoutInflater inflater, int layoutId, ViewGroup container,
			boolean attachToRoot, JoinPoint joinPoint) {
		// Target of InflateClosure.run; the fragment and join point arguments are passed in but
		// not used here.
		return inflater.inflate(layoutId, container, attachToRoot);
	}

	/**
	 * Returns the first position whose bookId matches, or 0 when none does, in which case playback
	 * starts at the first book.
	 */
	private int indexOfBook(BookBean item, List<BookBean> books) {
		for (int index = 0, size = books.size(); index < size; index++) {
			if (item.bookId == books.get(index).bookId) {
				return index;
			}
		}
		return 0;
	}

	/**
	 * Collects only the BookBean entries of items, in order, skipping any other entries.
	 */
	private List<BookBean> getBookItems() {
		int size = items.size();
		List<BookBean> list = new ArrayList<BookBean>(size);
		for (int i = 0; i < size; i++) {
			if (items.get(i) instanceof BookBean) {
				list.add((BookBean) items.get(i));
			}
		}
		return list;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the first load only now, after onCreateView has set up the views that the
		// presenter will update.
		presenter.start();
	}

	@Override
	public void onDestroyView() {
		// Releasing before the view is torn down stops pending callbacks from touching destroyed
		// views.
		presenter.release();
		super.onDestroyView();
	}

	@Override
	public int getContentFrameLayout() {
		return R.id.content_framelayout;
	}

	public void bindPresenter(CategoryBookContract.Presenter presenter) {
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		// Equal values are skipped. Because refresh sets loading to true directly, the later
		// setRefreshing(false) still passes this check and stops the indicator.
		if (loading == refreshing) {
			return;
		}
		loading = refreshing;
		swipeLayout.setRefreshing(refreshing);
		if (!loading) {
			// The list is redrawn only when refreshing ends.
			adapter.notifyDataSetChanged();
		}
	}


	@Override
	public void showBooks(ListBooksBean list) {
		// A null or empty result leaves the current list and footer untouched, and the next page
		// offset again counts the books still shown (refresh set it to 0).
		if (list != null && list.data != null && list.data.dataList != null && list.data.dataList.size() > 0) {
			listBooks = list;
			itemCount = listBooks.data.dataList.size();
			items.clear();
			items.addAll(listBooks.data.dataList);
			// Example: totalCount 25 with 10 shown adds footer 1010, while totalCount 10 with 10
			// shown adds footer 1021.
			if (listBooks.data.totalCount > itemCount) {
				recyclerView.addFooter(1010);
			} else {
				recyclerView.addFooter(1021);
			}
			adapter.notifyDataSetChanged();
		} else {
			itemCount = getBookItems().size();
		}
	}

	@Override
	public void appendBooks(ListBooksBean list) {
		if (list != null && list.data != null && list.data.dataList != null && list.data.dataList.size() > 0) {
			// Inserts the page in front of the last element of items, so that element stays at the
			// end. itemCount grows by the page size; for example, 10 plus 10 gives 20.
			items.addAll(items.size() - 1, list.data.dataList);
			itemCount += list.data.dataList.size();
			recyclerView.showEndFooter();
			adapter.notifyDataSetChanged();
		} else {
			// A null page, from a failure or a cached later page, shows the loading footer; a
			// non-null but empty page shows the error footer.
			if (list == null) {
				recyclerView.showLoadingFooter();
			} else {
				recyclerView.showErrorFooter();
			}
			adapter.notifyDataSetChanged();
		}
	}

    @Override
    public void loadMore() {
        // Requests the next page, starting right after the books already loaded.
        presenter.loadPage(itemCount, PAGE_SIZE);
    }

	@Override
	public void onRefresh() {

	}

    @Override
    public void refresh() {
        // Resetting itemCount before the request means that a refresh returning no books makes
        // showBooks recount the books still shown.
        itemCount = 0;
        loading = true;
        presenter.loadBooks();
    }
    
    @Override
    public void onRelease() {

    }

	// Rethrows a checked throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
