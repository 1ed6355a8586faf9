/*
 * Pairs the presenter that loads a category's books, either as a first page or from an offset,
 * with the view that shows, appends and refreshes them.
 */
package com.ximalaya.kidknowledge.pages.discover.book.fragment.categorybook;

import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksBean;

public interface CategoryBookContract {

	interface Presenter extends com.ximalaya.kidknowledge.Presenter {
		void loadBooks();

		void release();

		void loadPage(int offset, int limit);
	}

	interface View2 extends com.ximalaya.kidknowledge.BaseView<Presenter> {
		void showBooks(ListBooksBean def);

		void setRefreshing(boolean refreshing);

		boolean isLoading();
        
		void appendBooks(ListBooksBean list);
	}

}
