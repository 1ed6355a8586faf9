/*
 * Shows a discover tab of books as one shared items list that the adapter renders: a category row
 * at the top, then the books, then a trailing footer. The presenter created in loadData fills its
 * model with the categories and a first book page. onLoadingHidden rebuilds items from both and
 * then trims the category row to the lines that were laid out. Later pages arrive through
 * onBooksLoaded and are inserted before the footer. Tapping a book starts playback of every loaded
 * book from that book's position.
 */
package com.ximalaya.kidknowledge.pages.discover.book.kt

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View

import com.ximalaya.kidknowledge.bean.book.BookBean
import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksBean
import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksDataBean
import com.ximalaya.kidknowledge.bean.category.BaseCategoriesBean
import com.ximalaya.kidknowledge.bean.category.BookCategoriesBean
import com.ximalaya.kidknowledge.bean.category.BookCategory
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener
import com.ximalaya.kidknowledge.pages.discover.basekt.BaseDiscoverContentFragment
import com.ximalaya.kidknowledge.pages.discover.book.fragment.BookListViewBinder
import com.ximalaya.kidknowledge.utils.PlaybackHelper

class BookListFragment : BaseDiscoverContentFragment(), BookListView {

    override fun loadData() {
        // The presenter's init installs a BookListModel, which currentResponses later reads
        // through firstItem and lastItem.
        presenter = BookListPresenter(this)
    }

    /**
     * Filters items down to the books in list order, skipping the category row, the footer and
     * anything else; the result is the playlist handed to playback.
     */
    private fun collectBooks(): List<BookBean> {
        val size = items.size
        val books = ArrayList<BookBean>(size)
        for (i in 0 until size) {
            if (items[i] is BookBean) {
                books.add(items[i] as BookBean)
            }
        }
        return books
    }

    /**
     * Matches on bookId, not on identity; when no id matches it returns 0, so playback then starts
     * from the first book.
     */
    private fun indexOfBook(bookBean: BookBean, books: List<BookBean>): Int {
        val size = books.size
        for (i in 0 until size) {
            if (bookBean.bookId == books[i].bookId) {
                return i
            }
        }
        return 0
    }

    /**
     * A null argument shows the loading footer, and a bean with a null or empty list shows the
     * error footer; either way the adapter is refreshed and nothing is inserted.
     */
    override fun onBooksLoaded(listBooksData: ListBooksDataBean?) {
        val books = listBooksData?.dataList
        if (books == null || books.size == 0) {
            if (listBooksData == null) {
                recycleView?.showLoadingFooter()
            } else {
                recycleView?.showErrorFooter()
            }
            adapter.notifyDataSetChanged()
            return
        }

        // insert before the trailing footer item
        val index = items.size - 1
        items.addAll(index, books)

        // page becomes the count of items ahead of the footer. For example, a category row plus 20
        // books plus the footer gives 22 items and page 21; onLoadingHidden compares page with
        // totalCount.
        page = items.size - 1
        recycleView?.showEndFooter()
        adapter.notifyDataSetChanged()
        isLoadingMore = false
    }

    override fun onLoadingHidden() {
        // The pair holds the categories response first and the books response second.
        val (categories, books) = currentResponses
        // Nothing is rebuilt when both responses are missing or empty, so the existing items stay
        // on screen.
        if ((categories?.data == null || categories.data!!.size == 0) && (books?.data == null || books.data?.dataList == null || books.data?.dataList!!.size == 0)) {
            return
        }
        // Items are rebuilt from scratch: the category row first when any category exists, then
        // the books.
        items.clear()
        val categoryData = categories?.data
        if (categories != null && categoryData != null && categoryData.size > 0) {
            val categoriesBean = categories.toBaseCategoriesBean()
            if (categoriesBean != null) {
                items.add(categoriesBean)
            }
        }
        val listBooksData = books?.data
        val dataList = listBooksData?.dataList
        if (listBooksData != null && dataList != null && dataList.size > 0) {
            items.addAll(dataList)
            // The footer code passed to addFooter depends on whether the server reports more books
            // than page.
            if (listBooksData.totalCount > page) {
                recycleView?.addFooter(1010)
            } else {
                recycleView?.addFooter(1021)
            }
        }

        adapter.notifyDataSetChanged()
        // The trim runs after a 100 ms delay so that the category row has a chance to be bound and
        // its flow layout to have lines; updateCategories returns early while either is missing.
        recycleView?.postDelayed(Runnable { updateCategories(categories, books) }, 100L)
    }

    private val currentResponses: Pair<BookCategoriesBean?, ListBooksBean?>
        get() {
            // lastItem is the categories response and firstItem the first book page; each becomes
            // null when it is absent or of another type.
            val lastItem = presenter?.lastItem
            val firstItem = presenter?.firstItem
            val book = lastItem as? BookCategoriesBean
            val listBooks = firstItem as? ListBooksBean
            return Pair(book, listBooks)
        }

    // Cuts the category row down to what fits in the laid-out lines and appends a "更多" entry
    private fun updateCategories(categories: BookCategoriesBean?, books: ListBooksBean?) {
        try {
            if (categoryBinder.boundHolder == null) {
                return
            }

            if (items.size == 0) {
                return
            }
            if (items[0] !is BaseCategoriesBean) {
                return
            }
            val categoriesBean = items[0] as BaseCategoriesBean
            // resultItemsCount counts the categories currently in the row, not those in the
            // original response.
            val resultItemsCount = categoriesBean.data?.size
            if (resultItemsCount != null) {
                val data = categoriesBean.data
                val category = data?.get(resultItemsCount - 1)
                val categoryName = category?.categoryName
                // A row already ending in 更多 was trimmed before, so a repeated call changes
                // nothing.
                if ("更多" == categoryName) {
                    return
                }
            }

            val categoriesViewHolder = categoryBinder.boundHolder
            val flowLayout = categoriesViewHolder!!.flowLayout
            val flowLines = flowLayout.lines ?: return
            val flowLineSize = flowLines.size
            if (flowLineSize == 0) {
                return
            }

            // viewCount is the number of category views the flow layout placed, summed over all
            // its lines.
            var viewCount = 0
            for (i in 0 until flowLineSize) {
                viewCount += flowLines[i].views.size
            }

            // Trimming happens only when there are more categories than placed views; otherwise
            // the row is left untouched.
            if ((resultItemsCount ?: 0) > viewCount) {
                val baseBean = BaseCategoriesBean()
                if (baseBean.data == null) {
                    baseBean.data = ArrayList()
                }
                val category = categoriesBean.data?.get(viewCount - 1)
                val categoryName = category?.categoryName
                val length = categoryName?.length ?: 0
                // One slot is freed for 更多 when the last fitting name has more than three
                // characters, and two otherwise. For example, with 12 categories and 8 placed
                // views, a 4-character name at index 7 keeps 7 categories and a 2-character name
                // keeps 6, each followed by 更多.
                val count = viewCount - if (length > 3) 1 else 2
                for (i in 0 until count) {
                    // Entries are copied in order from the original categories response, not from
                    // the current row.
                    baseBean.data!!.add(categories?.data!![i])
                }
                baseBean.data!!.add(BookCategory(-1, "更多"))
                // The trimmed bean replaces the row in place; its 更多 entry with id -1 is what the
                // early check at the top finds on later calls.
                items[0] = baseBean
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            // Any failure while trimming is printed, and the row keeps its current contents.
            e.printStackTrace()
        }

    }

    override fun onVisible() {
        // Records a tracking event each time the tab becomes visible.
        SimpleTrackHelper.getInstance().recordStartTellingBookPage()
    }

    override fun initAdapter() {
        val binder = BookListViewBinder(activity)
        binder.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // position indexes items directly, so the tapped row is taken to be a BookBean;
                // this binder is registered for BookBean only.
                val bookBean = items[position] as BookBean
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"))
                // The intent carries fixed from and audioType codes plus the tapped book's title
                // and id.
                intent.putExtra("from", 1003)
                intent.putExtra("audioType", 1001)
                intent.putExtra("title", bookBean.title)
                intent.putExtra("bookId", bookBean.bookId)
                // The count is the number of books, excluding the category row and the footer.
                val books = collectBooks()
                intent.putExtra("totalCount", books.size)
                val index = indexOfBook(bookBean, books)

                // Playback receives the intent, every loaded book, and the tapped book's index
                // within that list.
                PlaybackHelper.playBooks(activity, intent, books, index)
            }

        })
        adapter.register(BookBean::class.java, binder)
        // The category binder is the click handler created in initViews; its boundHolder is what
        // updateCategories reads.
        adapter.register(BaseCategoriesBean::class.java, categoryBinder)
    }

    override fun initViews() {
        categoryBinder = BookCategoryClickHandler(activity as Activity)
    }
}
