/*
 * Runs the combined search that feeds SearchAllFramgnet. start requests every category at once,
 * parses the JSON into feed items on the main thread and hands them to the view. It flags empty
 * results with error 1001, and search swaps the keyword and restarts.
 */
package com.ximalaya.kidknowledge.pages.search;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.bean.common.FeedListItem;
import com.ximalaya.kidknowledge.bean.search.BaseSearchListbean;
import com.ximalaya.kidknowledge.pages.search.SearchContract.SearchAllPresenter;
import com.ximalaya.kidknowledge.pages.search.SearchContract.SearchAllView;
import com.ximalaya.kidknowledge.utils.KidUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 搜索全部 策略
 * <p>
 */

public class SearchAllListPresenter extends SearchPresenter<SearchAllView> implements SearchAllPresenter {

    public SearchAllListPresenter(@NonNull SearchAllView view, @Nullable String keyword) {
        super(view, keyword);
    }

    @Override
    public int getListType() {
        // Type 0 makes requestPage send null for both the type and the count.
        return 0;
    }

    @Override
    public void search(@Nullable String keyword) {
        setKeyword(keyword);
        start();
    }

    @Override
    public void start() {
        // With list type 0 the count of 10000 is replaced by null in requestPage, so only offset 0
        // and the keyword reach the API.
        Single<JsonObject> observable = requestPage(0, 10000);
        // A null request means no keyword is set, and it is reported as an empty result.
        if (observable == null) {
            getView().showError(1001, -1, "", null);
            return;
        }
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject result) throws Exception {

                // The view may be gone by the time the response arrives.
                if (getView() == null) {
                    return;
                }
                getView().hideLoading();

                List<FeedListItem> list = KidUtils.parseFeedList(result.toString(), null);

                if (list != null && list.size() > 0) {
                    // total only has to tell zero from positive, so the loop breaks at the start
                    // of the iteration after a positive count has been added. Example: groups with
                    // counts 0, 12 and 5 give total 0, then 12, then the loop stops.
                    int total = 0;
                    for (FeedListItem item : list) {
                        if (total > 0) {
                            break;
                        }
                        if (item.type == 1 || item.type == 2) {
                            BaseSearchListbean searchListCourseBean = (BaseSearchListbean) item.item;
                            if (searchListCourseBean != null) {
                                total += searchListCourseBean.totalCount;
                            }
                        }
                    }
                    // Items are shown even when every count is zero, and error 1001 is raised
                    // afterwards.
                    getView().showFeedItems(list);
                    if (total <= 0) {
                        getView().showError(1001, -1, "", null);
                    }

                } else {
                    getView().showError(1001, -1, "", null);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Exception {

                if (getView() == null) {
                    return;
                }
                // Code 10 signals a failed request, and the listener retries by calling start
                // again with the same keyword.
                getView().showError(10, -1, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        start();
                    }
                });
            }
        });

    }


}
