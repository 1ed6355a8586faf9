/*
 * Pairs a presenter that starts, refreshes, pages and releases book-list loading with the page
 * view it reports to. The view receives full results, appended pages, categories and refresh
 * state, plus a notice when cached data stands in for a failed request.
 */
package com.ximalaya.kidknowledge.pages.discover.book.fragment;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksBean;
import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksDataBean;
import com.ximalaya.kidknowledge.bean.category.BookCategoriesBean;

public interface BookListContract {
    interface Presenter extends com.ximalaya.kidknowledge.Presenter {

        void refresh();

        /**
         * offset counts books already shown and limit is the page size.
         */
        void loadMore(int offset, int limit);

        void release();
    }

    interface PageView extends BaseView<Presenter> {

        void showBooks(ListBooksBean listBooks);

        void showMoreBooks(ListBooksDataBean moreBooks);

        void showCategories(BookCategoriesBean data);

        void setRefreshing(boolean refreshing);

        boolean isRefreshing();

        void showCacheFallback();
    }
}
