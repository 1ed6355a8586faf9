/*
 * Loads what the search-recommend view shows: saved search history from shared preferences and hot
 * words from the server's search config. start first calls loadSavedHistory, which parses the
 * stored JSON on an io thread, and then requests the config. Both deliver results on the main
 * thread and fall back to a null list, which hides the section, when data is missing or an error
 * occurs. The history callbacks and showEmptyHotWords fetch the view again and null-check it when
 * results arrive, while the hot-word success path uses the view captured when start ran.
 */
package com.ximalaya.kidknowledge.pages.search.recommend;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.search.SearchConfigBean;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Objects;

public class SearchRecommendPresenter extends BasePresenter<SearchRecommendContract.SearchRecommendView, Model> implements SearchRecommendContract.RecommendPresenter {
    public SearchRecommendPresenter(SearchRecommendContract.SearchRecommendView view, Model model) {
        super(view, model);
    }


    /**
     * Does nothing when the view is no longer attached.
     */
    private void showEmptyHotWords() {
        SearchRecommendContract.SearchRecommendView view = getView();
        if (view != null) {
            view.showHotWords(null);
        }
    }

    @Override
    public void start() {
        loadSavedHistory();
        // requireNonNull throws NullPointerException here when no view is attached. The success
        // handler below reuses this reference.
        SearchRecommendContract.SearchRecommendView view = Objects.requireNonNull(getView());
        // subscribeOn applies to the upstream request wherever it sits in the chain, so the call
        // runs on an io thread. observeOn moves both handlers onto the main thread.
        QxtRetrofitManager.Companion.getInstance()
                .getServerApi()
                .getSearchConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The raw Consumer receives Object, so the result is cast to
                        // SearchConfigBean.
                        handleSearchConfig((SearchConfigBean) o);
                    }

                    public void handleSearchConfig(SearchConfigBean configBean) throws Exception {
                        // Example: data present with hotWords null still reaches showHotWords,
                        // which treats null as empty and hides the section. A null data goes
                        // through showEmptyHotWords instead.
                        if (configBean.data != null){
                            view.showHotWords(configBean.data.hotWords);
                        }else{
                            showEmptyHotWords();
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable error) throws Exception {
                        // Logs the stack trace, then hides the hot-word section the same way as an
                        // empty result.
                        LogUtils.error(getClass().getSimpleName(), Log.getStackTraceString(error));
                        showEmptyHotWords();
                    }
                });
    }

    private void loadSavedHistory() {
        SharedPreferences prefs = MainApplication.getInstance().getSharedPreferences(AppConstants.SEARCH_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields the default, which takes the else branch and hides the history
        // section synchronously.
        String history = prefs.getString(AppConstants.SEARCH_HISTORY_KEY, "");
        if (!TextUtils.isEmpty(history)) {
            // Example: a stored ["a","b"] becomes a two-element list and two history chips. A
            // stored JSON null makes Gson return null, which is signalled as an error. A parse
            // exception thrown inside subscribe is also turned into onError by Single.create.
            Single.create(new SingleOnSubscribe<List<String>>() {
                @Override
                public void subscribe(SingleEmitter<List<String>> emitter) throws Exception {
                    List<String> list = new Gson().fromJson(history, new TypeToken<List<String>>() {
                    }.getType());
                    if (list != null) {
                        emitter.onSuccess(list);
                    } else {
                        emitter.onError(new NullPointerException());
                    }
                }

            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            handleHistory((List<String>) o);
                        }

                        public void handleHistory(List<String> keywordList) throws Exception {
                            SearchRecommendContract.SearchRecommendView view = getView();
                            // The view may be gone by the time parsing finishes, so it is fetched
                            // again and checked.
                            if (view != null) {
                                view.showHistory(keywordList);
                            }
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            handleHistoryError((Throwable) o);
                        }

                        public void handleHistoryError(Throwable error) throws Exception {
                            // Any parse failure or null list clears and hides the history section.
                            SearchRecommendContract.SearchRecommendView view = getView();
                            if (view != null) {
                                view.showHistory(null);
                            }
                        }
                    });
        } else {
            SearchRecommendContract.SearchRecommendView view = getView();
            if (view != null) {
                view.showHistory(null);
            }
        }
    }

    @Override
    public void saveHistory(List<String> keywordList) {

    }

}
