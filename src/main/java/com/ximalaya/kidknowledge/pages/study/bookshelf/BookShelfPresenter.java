/*
 * Loads bookshelf pages from the server API on an IO thread and reports them to the view on the
 * main thread. start shows the loading state and fetches the first page, and loadPage fetches
 * later pages by offset. Both read the response's ret code and parse the feed with BeanParser. A
 * CachedExceptionWrapper whose isCacheSuccess is true is ignored on both paths.
 */
package com.ximalaya.kidknowledge.pages.study.bookshelf;

import android.view.View;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;
import com.ximalaya.kidknowledge.service.error.ServiceException;
import com.ximalaya.kidknowledge.utils.BeanParser;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BookShelfPresenter implements BookShelfContract.Presenter {

    private BookShelfContract.View2 view;

    private FeedDataHolder holder;

    public BookShelfPresenter(BookShelfContract.View2 view) {
        this.view = view;
        holder = new FeedDataHolder();
    }


    @Override
    public void start(){
        view.showLoading();

        loadFirstPage();
    }


    @Override
    public void loadFirstPage() {
        // The first page always starts at offset 0 with 10 items; a null observable means no
        // request is made.
        Observable<TypeWrapper<JsonObject>> o = requestBooks(0, 10);
        if (o != null) {
            // delayError is true, so an error is delivered only after any values already queued
            // for the main thread.
            o.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<JsonObject>>() {
                        @Override
                        public void accept(TypeWrapper<JsonObject> wrapper) throws Exception {
                            JsonObject jsonObject = wrapper.getTypedValue();
                            int ret = jsonObject.get("ret").getAsInt();

                            // Throwing inside the success consumer makes RxJava dispose and pass
                            // the ServiceException to the error consumer, so a nonzero ret shows
                            // the retryable error.
                            if (ret != 0) {
                                throw ServiceException.fromCode(ret);
                            }

                            ListLessonFeedDataBean feedData = BeanParser.parseLessonFeed(jsonObject);
                            // An empty shelf ends loading and refreshing and shows error state 16,
                            // whose click opens the book list.
                            if (feedData == null || feedData.dataList.size() < 1) {
                                view.hideLoading();
                                view.setRefreshing(false);
                                view.showError(16, -1, null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //跳转到booklist
                                        view.openBookList();
                                    }
                                });
                            } else {
                                // showFirstPage hides loading itself, and setRefreshing(false)
                                // then stops any pull-to-refresh and redraws the list.
                                view.showFirstPage(feedData);
                                view.hideLoading();
                                view.setRefreshing(false);
                            }

                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();

                            // we are showing cache, don't finish the state.
                            if (throwable instanceof CachedExceptionWrapper
                                    && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                                // error happened, but no interest to user
                                return;
                            }
                            view.showFirstPage(null);
                            // Error state 10's click clears the error and calls start() again,
                            // which shows loading and reloads page zero.
                            view.setRefreshing(false);

                            view.showError(10, -1, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    view.hideError();

                                    start();
                                }
                            });
                        }
                    });
        }

    }


    @Override
    public void loadPage(int offset, int size) {
        Observable<TypeWrapper<JsonObject>> o = requestBooks(offset, size);
        if (o != null) {
            o.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new Consumer<TypeWrapper<JsonObject>>() {
                        @Override
                        public void accept(TypeWrapper<JsonObject> wrapper) throws Exception {
                            // A cached result for a later page is not shown; showNextPage(null)
                            // puts up the loading footer. A cached first page (offset 0) is parsed
                            // as usual.
                            if (wrapper.isCache() && offset > 0){
                                view.showNextPage(null);
                                return;
                            }

                            JsonObject jsonObject = wrapper.getTypedValue();
                            int ret = jsonObject.get("ret").getAsInt();

                            // A nonzero ret makes no view call, so the footer stays as it was.
                            if (ret == 0) {

                                ListLessonFeedDataBean feedData = BeanParser.parseLessonFeed(jsonObject);
                                if (feedData == null || feedData.dataList.size() < 1) {
                                    // The activity's showNextPage tells null and empty data apart,
                                    // so the result is passed on as is.
                                    view.showNextPage(feedData);
                                } else {
                                    view.showNextPage(feedData);
                                }


                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (throwable instanceof CachedExceptionWrapper
                                    && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                                // error happened, but no interest to user
                                return;
                            }
                            // Any other failure is reported as null, which gives the loading
                            // footer.
                            view.showNextPage(null);
                        }
                    });
        }

    }

    /**
     * Returns null when no manager instance exists, and both callers then skip the request; offset
     * and size are passed on unchanged after the fixed first argument.
     */
    private Observable<TypeWrapper<JsonObject>> requestBooks(int offset, int size) {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null) {
            return manager.getServerApi().listFavors(2L, offset, size);
        }

        return null;
    }



    @Override
    public void detach() {

    }
}
