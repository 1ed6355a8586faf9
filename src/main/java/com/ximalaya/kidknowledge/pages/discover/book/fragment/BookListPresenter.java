/*
 * Loads the book tab's categories and first book page as two parallel RxJava requests, run on the
 * io scheduler and delivered on the main thread, and fetches later pages on demand. Each
 * first-load callback updates a pending flag and the BookListCache, then calls handleLoadResult.
 * That ends the loading state as soon as either source has data, and shows an error page only when
 * a category failure leaves nothing loaded. Later pages skip the cache and go straight to
 * showMoreBooks. Every subscription sits in one CompositeDisposable that release clears.
 */
package com.ximalaya.kidknowledge.pages.discover.book.fragment;

import android.graphics.Color;
import android.view.View;

import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksBean;
import com.ximalaya.kidknowledge.bean.category.BookCategoriesBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BookListPresenter implements BookListContract.Presenter {
    private static final String TAG = "c";
    private BookListContract.PageView view;
    /**
     * True while a source has not produced data; both start true, and resetPending sets them again
     * before each refresh.
     */
    private boolean categoriesPending;
    private boolean booksPending;
    /**
     * Set when the error page is shown, so finishLoading knows to hide it.
     */
    private boolean errorShown;
    private BookListCache cache;
    /**
     * clear disposes every request but keeps the container usable, so a later refresh can add new
     * ones.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public BookListPresenter(BookListContract.PageView view) {
        this.categoriesPending = true;
        this.booksPending = true;
        this.view = view;
        cache = new BookListCache();
    }

    @Override
    public void start() {
        // start shows the full loading state, while refresh alone leaves that to the caller.
        view.showLoading();
        refresh();
    }


    @Override
    public void refresh() {
        resetPending();
        loadCategories();
        loadBooks();
    }

    @Override
    public void release() {
        disposables.clear();
    }

    private void resetPending() {
        this.categoriesPending = true;
        this.booksPending = true;
    }

    private void loadCategories() {
        QxtRetrofitManager qxtRetrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (qxtRetrofitManager != null) {
            disposables.add(qxtRetrofitManager.getServerApi().listBookCategories()
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<BookCategoriesBean>>() {
                        @Override
                        public void accept(TypeWrapper<BookCategoriesBean> result) throws Exception {
                            categoriesPending = false;
                            BookCategoriesBean data = result.getTypedValue();

                            // The view gets the same object the cache holds, so the fragment's
                            // edits to its category list show up here too.
                            cache.categories = data;
                            view.showCategories(data);

                            handleLoadResult(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable exception) throws Exception {
                            exception.printStackTrace();
                            // Cached data was served despite the error, so only the fallback
                            // notice is shown, and the flags and handleLoadResult are left alone.
                            if (exception instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) exception).isCacheSuccess()) {
                                view.showCacheFallback();
                                return;
                            }
                            categoriesPending = true;
                            // The empty bean makes cache.categories non-null, but with
                            // categoriesPending true isCategoriesLoaded stays false.
                            cache.categories = new BookCategoriesBean();

                            // true lets this failure raise the error page.
                            handleLoadResult(true);
                        }
                    }));
        }
    }

    private void loadBooks() {
        QxtRetrofitManager qxtRetrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (qxtRetrofitManager != null) {
            // Always the first page: offset 0, 10 items.
            disposables.add(qxtRetrofitManager.getServerApi().listBookPage(0, 10).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new Consumer<TypeWrapper<ListBooksBean>>() {
                        @Override
                        public void accept(TypeWrapper<ListBooksBean> result) throws Exception {
                            booksPending = false;
                            ListBooksBean data = result.getTypedValue();

                            cache.listBooks = data;
                            view.showBooks(data);

                            handleLoadResult(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable exception) throws Exception {
                            exception.printStackTrace();
                            if(exception instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) exception).isCacheSuccess()){
                                view.showCacheFallback();
                                return;
                            }
                            // A failed book load stays pending unless earlier books are cached, and
                            // leaves cache.listBooks as it was. It passes false, so it never raises
                            // the error page itself.
                            booksPending = cache.listBooks == null;

                            handleLoadResult(false);
                        }
                    }));
        }
    }


    @Override
    public void loadMore(final int offset, int limit) {
        disposables.add(QxtRetrofitManager.Companion.getInstance().getServerApi().listBookPage(offset, limit)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(Schedulers.io()).subscribe(new Consumer<TypeWrapper<ListBooksBean>>() {
            @Override
            public void accept(TypeWrapper<ListBooksBean> wrapper) throws Exception {
                // A cached answer to a later page counts as no page, which makes the fragment show
                // its loading footer.
                if(offset > 0 && wrapper.isCache()){//非首次加载，未得到网络的响应
                    view.showMoreBooks(null);
                    return;
                }
                ListBooksBean result = wrapper.getTypedValue();
                if (result != null) {
                    view.showMoreBooks(result.data);
                } else {
                    view.showMoreBooks(null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable exception) throws Exception {
                exception.printStackTrace();
                if(exception instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) exception).isCacheSuccess()){
                    view.showCacheFallback();
                    return;
                }
                view.showMoreBooks(null);
            }
        }));
    }


    private void handleLoadResult(boolean isCategory) {
        // If categories arrive first, finishLoading runs and the fragment shows only the tag row;
        // when books arrive, it runs again and the list is rebuilt with the books.
        if (isCategoriesLoaded() || isBooksLoaded()) {
            finishLoading();
            return;
        }
        // Only the category path passes true: if categories fail while books are still pending,
        // both flags are true and the error page appears; a book load that later succeeds hides it
        // in finishLoading.
        if (isCategory && isNothingLoaded()) {
            view.showError(10, Color.WHITE, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry hides the error page and runs start again, which reloads both sources.
                    view.hideError();
                    start();
                }
            });
            errorShown = true;
        }
    }

    private boolean isCategoriesLoaded() {
        return cache.categories != null && !categoriesPending;
    }

    private boolean isBooksLoaded() {
        return cache.listBooks != null && !booksPending;
    }

    private boolean isNothingLoaded() {
        return booksPending && categoriesPending;
    }

    private void finishLoading() {
        if (errorShown) {
            view.hideError();
            errorShown = false;
        }

        // Stops the refreshing state first; hideLoading then makes the fragment rebuild the list
        // from the stored beans.
        view.setRefreshing(false);
        view.hideLoading();
    }
}
