/*
 * Drives a single-category search list with paging. loadPage requests a slice from the server and
 * picks its callbacks by offset: offset 0 goes to showFirstPage with error handling and retry, and
 * later offsets go to showNextPage, where null means there is no further page. Responses are
 * filtered to one feed type chosen in the constructor, and search swaps the keyword and reloads
 * the first page of 10.
 */
package com.ximalaya.kidknowledge.pages.search;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.bean.common.FeedListItem;
import com.ximalaya.kidknowledge.bean.search.BaseSearchListbean;
import com.ximalaya.kidknowledge.pages.search.SearchContract.SearchListPresenterContract;
import com.ximalaya.kidknowledge.pages.search.SearchContract.SearchListView;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 搜索策略 定义
 * <p>
 */

public class SearchListPresenter<T extends BaseSearchListbean> extends SearchPresenter<SearchListView> implements SearchListPresenterContract {

    /**
     * Feed types kept when responses are parsed; the constructor adds its single value.
     */
    private Set<Integer> listTypes = new HashSet<>(2);

    public SearchListPresenter(@NonNull SearchListView view, int listType, @Nullable String keyword) {
        super(view, keyword);
        this.listType = listType;
        // Category 3 (course) filters to feed type 1, and any other category, including 2 (book),
        // filters to feed type 2.
        listTypes.add(listType == 3 ? 1 : 2);
    }

    /**
     * Callbacks are built once per presenter and reused for every request.
     */
    private ConsumerHolder holder = new ConsumerHolder();
    private int listType;

    private class ConsumerHolder {

        @NonNull
        Consumer<JsonObject> successConsumer = new Consumer<JsonObject>() {

            @Override
            public void accept(JsonObject result) throws Exception {
                SearchListView view = getView();
                if (view == null) {
                    return;
                }
                view.hideLoading();
                List<FeedListItem> list = KidUtils.parseFeedList(result.toString(), listTypes);

                if (list != null && list.size() > 0) {
                    FeedListItem item = list.get(0);
                    if (item.type == 1 || item.type == 2) {
                        BaseSearchListbean searchListCourseBean = (BaseSearchListbean) item.item;
                        // A missing group or data list ends silently, and the view gets neither a
                        // first page nor an error.
                        if (searchListCourseBean == null || searchListCourseBean.getDataList() == null) {
                            return;
                        }
                        view.showFirstPage(searchListCourseBean);
                        // An empty first page is still passed to the view before error 1001 marks
                        // the search as having no results.
                        if(searchListCourseBean.getDataList().size() <= 0){
                            view.showError(1001, -1, "", null);
                        }
                    }
                }
            }
        };

        @NonNull
        Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Exception {

                SearchListView view = getView();
                if (view == null) {
                    return;
                }
                view.showError(10, -1, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        start();
                    }
                });
            }
        };

        /**
         * Later pages turn every unusable response into showNextPage(null), so the view stops
         * paging instead of showing an error.
         */
        Consumer<JsonObject> feedConsumer = new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject result) throws Exception {

                List<FeedListItem> items = KidUtils.parseFeedList(result.toString(), listTypes);
                if (items == null || items.isEmpty()) {
                    showEmpty();
                    return;
                }

                FeedListItem item = items.get(0);
                if (item == null) {
                    showEmpty();
                    return;
                }
                if (item.type != 1 && item.type != 2) {
                    showEmpty();
                    return;
                }

                if (item.item == null) {
                    showEmpty();
                    return;
                }

                BaseSearchListbean bean = null;

                // A group of an unexpected class is logged and treated as the end of the list.
                try {
                    bean = (BaseSearchListbean) item.item;
                } catch (ClassCastException e) {
                    LogUtils.error(getClass().getSimpleName(), Log.getStackTraceString(e));
                    showEmpty();
                    return;
                }
                SearchListView view = getView();
                if (view != null) {
                    view.showNextPage(bean);
                }
            }
        };

        /**
         * A failed later page also ends paging rather than offering a retry.
         */
        Consumer<Throwable> emptyConsumer = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Exception {
                showEmpty();
            }
        };
    }

    private void showEmpty() {
        SearchListView view = getView();
        if (view != null) {
            view.showNextPage(null);
        }
    }

    @Override
    public void loadPage(int offset, int count) {
        Single<JsonObject> observable = requestPage(offset, count);

        // No keyword means there is nothing to load, and this is reported as the end of the list
        // even for the first page.
        if (observable == null) {
            showEmpty();
            return;
        }
        Consumer<JsonObject> onSuccess;
        Consumer<Throwable> onError;

        // Example: loadPage(0, 10) uses the first-page callbacks, while loadPage(10, 10) uses the
        // paging ones.
        if (offset == 0) {
            onSuccess = holder.successConsumer;
            onError = holder.errorConsumer;

        } else {
            onSuccess = holder.feedConsumer;
            onError = holder.emptyConsumer;
        }
        // The request runs on an IO thread and the callbacks run on the main thread, so the
        // consumers can work with the view directly.
        observable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(onSuccess, onError);

    }

    @Override
    public void search(String keyword) {
        setKeyword(keyword);
        start();
    }

    @Override
    public int getListType() {
        // Converts the category to the API type: 2 stays 2, 3 becomes 1, and anything else becomes
        // 0, which requestPage sends as no type.
        return listType == 2 ? 2 : (listType == 3 ? 1 : 0);
    }

    @Override
    public void start() {
        // Restarting always reloads from offset 0 with a page size of 10.
        loadPage(0, 10);
    }


}
