/*
 * Book search list page, a BaseSearchListFramgnet that differs only by reporting TYPE_BOOK as its
 * search type and having its own route path.
 */
package com.ximalaya.kidknowledge.pages.search;

import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

/**
 * 听听书列表
 * <p>
 */

@Route(paths = SearchBookListFragment.ROUTE_NAME, activity = SearchActivity.class)
public class SearchBookListFragment extends BaseSearchListFramgnet {

    public static final String ROUTE_NAME = "search_book_list";

    @Override
    public int getSearchType() {
        return SearchContract.TYPE_BOOK;
    }

}
