/*
 * Loads the book tab's data through the server API on an IO thread and delivers the results on the
 * main thread. fetchData stores the categories and onDataLoaded stores the first ten books in a
 * BookListModel. Each of them then calls handleResult with whether it failed. loadPage fetches
 * further pages and hands them straight to the view. The isReady and hasMore flags are cleared on
 * success and set on a non-cache failure; they feed isRequestEnabled and isLoadingMore, while
 * firstItem exposes the books and lastItem the categories.
 */
package com.ximalaya.kidknowledge.pages.discover.book.kt

import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.bean.category.BookCategoriesBean
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper
import com.ximalaya.kidknowledge.pages.discover.basekt.DiscoverBasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * 默认栏目的Presenter
 */
class BookListPresenter(var bookView: BookListView) : DiscoverBasePresenter(bookView) {
    init {
        // Every accessor below checks for this model type and falls back to false or null
        // otherwise.
        model = BookListModel()
    }


    /**
     * Fetches limit books from offset and passes their data straight to the view without touching
     * the model.
     */
    override fun loadPage(offset: Int, limit: Int) {
        val modelObservable = QxtRetrofitManager.getInstance().serverApi
                .listBookPage(offset, limit)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        modelObservable.subscribe(Consumer {
            // cached results for pages after the first are not appended
            if (offset > 0 && it.isCache) {
                // A null argument makes the fragment show its loading footer instead of appending
                // anything.
                bookView?.onBooksLoaded(null)
            } else {
                val bean = it!!.typedValue
                if (bean != null) {
                    bookView?.onBooksLoaded(bean.data)
                } else {

                    bookView?.onBooksLoaded(null)
                }
            }
        }, Consumer<Throwable> {
            it.printStackTrace()
            // A failure after cached data was delivered only shows a toast; any other failure
            // reports null, so the fragment shows its loading footer.
            if (it is CachedExceptionWrapper && it.isCacheSuccess) {
                bookView?.showToast()
            } else {
                bookView.onBooksLoaded(null)
            }
        })
    }


    override fun fetchData() {
        val retrofitManager = QxtRetrofitManager.getInstance()
        if (retrofitManager != null) {
            retrofitManager.serverApi.listBookCategories()
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(Consumer{
                        // Clearing isReady lets isRequestEnabled turn true once the categories are
                        // stored; handleResult gets false to mean no failure.
                        isReady = false
                        val categories = it.typedValue
                        if (model is BookListModel) {
                            (model as BookListModel).categories = categories
                        }
                        handleResult(false)

                    },Consumer<Throwable> {
                        it.printStackTrace()
                        if (it is CachedExceptionWrapper && it.isCacheSuccess) {
                            bookView.showToast()
                        } else {
                            // On a hard failure the categories become an empty bean, so hasContent
                            // can still become true, while isReady makes isRequestEnabled return
                            // false.
                            isReady = true
                            if (model is BookListModel) {
                                (model as BookListModel).categories = BookCategoriesBean()
                            }
                            handleResult(true)
                        }
                    })
        }
    }


    override fun onDataLoaded() {
        val retrofitManager = QxtRetrofitManager.getInstance()
        if (retrofitManager != null) {
            // The first page always starts at offset 0 with ten books and is stored in the model
            // rather than sent to onBooksLoaded.
            retrofitManager.serverApi.listBookPage(0, 10)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(Consumer {
                        hasMore = false
                        val listBooks = it.typedValue
                        if (model is BookListModel) {
                            (model as BookListModel).listBooks = listBooks
                        }

                        handleResult(false)

                    }, Consumer<Throwable> {
                        it.printStackTrace()
                        // A cached success only shows a toast; any other failure sets hasMore and
                        // calls handleResult with true, leaving listBooks as it was.
                        if (it is CachedExceptionWrapper && (it as CachedExceptionWrapper)!!.isCacheSuccess) {
                            view?.showToast()

                        } else {
                            hasMore = true
                            handleResult(true)
                        }

                    })
        }
    }


    override fun isRequestEnabled(): Boolean {
        if (model is BookListModel) {
            // True only when categories are stored and the last category request did not fail
            // outright.
            return (model as BookListModel).categories != null && !isReady
        }
        return false
    }

    override fun isLoadingMore(): Boolean {
        if (model is BookListModel) {
            // True only when a first book page is stored and the last page request did not fail
            // outright.
            return (model as BookListModel).listBooks != null && !hasMore
        }
        return false
    }

    override val firstItem: BaseBean?
        get() {
            if (model is BookListModel) {
                return (model as BookListModel).listBooks
            }
            return null
        }

    override val lastItem: BaseBean?
        get() {
            if (model is BookListModel) {
                return (model as BookListModel).categories
            }
            return null
        }

    override fun hasContent(): Boolean {
        if (model is BookListModel) {
            val bookListModel = model as BookListModel
            // Content exists only once both responses are stored; a failed category load still
            // counts because it stores an empty bean, while a failed book load stores nothing.
            return bookListModel.listBooks != null && bookListModel.categories != null
        }
        return false
    }
}
