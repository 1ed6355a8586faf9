/*
 * Presents a book list (书单) for a view that supplies the list id. start fetches the detail and the
 * first page of books in parallel, and later pages come through loadBookList. Every request runs
 * on the io scheduler and reports back on the main thread. A result with a nonzero ret, or an
 * error, reaches the view as null.
 */
package com.ximalaya.kidknowledge.pages.discover.bookList;

import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads a book list (书单): its detail and its books, and subscribes to it or takes the
 * subscription back, reporting each result to the view.
 */
public class StudyListPresenter implements StudyListContract.Presenter {
    private static final int PAGE_SIZE = 20;

    private final StudyListContract.View2 view;

    public StudyListPresenter(StudyListContract.View2 view) {
        this.view = view;
        // Registers itself with the view while being constructed.
        view.setPresenter(this);
    }

    private static ApiService api() {
        return QxtRetrofitManager.Companion.getInstance().getServerApi();
    }

    @Override
    public void start() {
        long listId = view.getListId();
        api().getStudyListDetailBean(listId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(view::hideLoading)
                .subscribe(detail -> view.showDetail(detail.ret == 0 ? detail : null), error -> view.showDetail(null));
        // The first page is page 0 with PAGE_SIZE books, requested alongside the detail rather
        // than after it.
        loadBookList(listId, 0, PAGE_SIZE);
    }

    @Override
    public void loadBookList(long listId, int page, int pageSize) {
        // page counts from 0 and becomes an item offset: page 2 with pageSize 20 asks for items
        // starting at 40.
        api().getStudyListItems(listId, page * pageSize, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(view::hideLoading)
                .subscribe(list -> view.showBookList(list.ret == 0 ? list : null), error -> view.showBookList(null));
    }

    @Override
    public void subscribe() {
        send(api().subscribeStudyList(view.getListId()), true);
    }

    @Override
    public void unsubscribe() {
        send(api().unsubscribeStudyList(view.getListId()), false);
    }

    /**
     * The subscribing flag only chooses which pair of view callbacks receives the outcome.
     */
    private void send(Single<BaseBean> request, boolean subscribing) {
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> report(subscribing, answer.ret == 0), error -> report(subscribing, false));
    }

    private void report(boolean subscribing, boolean ok) {
        if (subscribing) {
            if (ok) view.onSubscribeSucceeded(); else view.onSubscribeFailed();
        } else {
            if (ok) view.onUnsubscribeSucceeded(); else view.onUnsubscribeFailed();
        }
    }
}
