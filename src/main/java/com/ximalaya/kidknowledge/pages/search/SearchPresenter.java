/*
 * Base for the search presenters: holds the current keyword and builds the complex-search request
 * from it and the subclass's list type. Subclasses call requestPage and subscribe to the returned
 * Single, and a null return means no keyword is set.
 */
package com.ximalaya.kidknowledge.pages.search;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.search.SearchContract.SearchParams;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils;

import io.reactivex.Single;

public abstract class SearchPresenter<V extends BaseView> extends BasePresenter<V, SearchParams>  {

    @Nullable
    @Override
    public V getView() {
        return super.getView();
    }

    private @Nullable String keyword;

    public void setKeyword(@Nullable String keyword) {
        this.keyword = keyword;
    }

    public @Nullable String getKeyword() {
        return keyword;
    }

    public SearchPresenter(@NonNull V searchView, @Nullable String keyword) {
        super(searchView, null);
        this.keyword = keyword;
    }

    @Nullable
    public Single<JsonObject> requestPage(int offset, int count) {
        // Callers treat null as no results, so a null keyword never reaches the API.
        if (keyword == null) {
            return null;
        }
        if (keyword == null) {
            LogUtils.error(getClass().getSimpleName(), "没有keyword 可供查询.");
            return null;
        }
        int type = getListType();

        // List type 0 sends null for both type and count. For example, type 1 with offset 10 and
        // count 10 passes 1, the keyword, 10 and 10.
        return QxtRetrofitManager.Companion.getInstance().getServerApi().complexSearch(type == 0 ? null : type, keyword, offset, type == 0 ? null : count);
    }


    @Override
    public void start() {
    }

    /**
     * 列表类型 1 课程， 2 听听书
     */
    public abstract int getListType();
}
