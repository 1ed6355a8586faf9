package com.ximalaya.kidknowledge.pages.discover.book.activty;

import com.ximalaya.kidknowledge.bean.category.BaseCategory;

/**
 * The book list screen as the category popups see it: the selected category and the choice made in the popup.
 */
public interface BookListContract {

    interface BookListView {

        int getCategoryId();

        void onCategorySelected(BaseCategory category);
    }
}
