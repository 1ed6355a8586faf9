/*
 * Abstract base for search-result row binders. It stores the search term and its split keyword
 * array, and the binders in this package pass that array to highlighting.
 */
package com.ximalaya.kidknowledge.pages.search.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;

public abstract class BaseSearchBinder<T, VH extends RecyclerView.ViewHolder> extends BaseItemViewBinder<T, VH> {
    protected String keyword;
    protected String[] keywords;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

}
