/*
 * Shows a topic's books and courses as a load-more list inside a parent fragment, and opens the
 * book player or a course page when a row is tapped. It reads its data from a TopicDetailViewModel
 * scoped to the parent fragment: when the loading flag changes, the adapter gets the view model's
 * items. The group list is turned into maps that tell the adapter which row is a group header and
 * which is an item. Load-more asks the parent TopicContentManagerFragment to reload, and the view
 * model's empty flag turns further loading off.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.book.BookBean
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean
import com.ximalaya.kidknowledge.bean.common.AuthInfo
import com.ximalaya.kidknowledge.bean.course.CourseBean
import com.ximalaya.kidknowledge.bean.topic.TopicBaseItem
import com.ximalaya.kidknowledge.bean.topic.TopicContentBook
import com.ximalaya.kidknowledge.bean.topic.TopicContentCourse
import com.ximalaya.kidknowledge.bean.topic.TopicGroup
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivity
import com.ximalaya.kidknowledge.pages.coursealbum.CourseAlbumActivity
import com.ximalaya.kidknowledge.pages.discover.topic.adapter.TopicContentAdapter
import com.ximalaya.kidknowledge.pages.discover.topic.viewmodel.TopicDetailViewModel
import com.ximalaya.kidknowledge.utils.PlaybackHelper
import com.ximalaya.kidknowledge.utils.VipTools
import com.ximalaya.kidknowledge.utils.permission.PermissionHelper
import com.ximalaya.kidknowledge.widgets.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class TopicContentFragment: Fragment() {

    var recyclerView: RecyclerView? = null
    /**
     * Only a weak reference is kept to the last toast shown, so the next result can cancel it
     * before showing its own, without the fragment holding the toast alive.
     */
    private var toastRef: WeakReference<Toast>? = null
    /**
     * Holds the subscribe and unsubscribe requests so they can be cleared when the view is
     * destroyed.
     */
    private val disposables = CompositeDisposable()

    var refreshLayout: SmartRefreshLayout? = null

    /**
     * The latest groups from the view model, kept so that each new item load can rebuild the row
     * maps without waiting for the groups to change again.
     */
    var groups: List<TopicGroup> = mutableListOf<TopicGroup>()

    companion object {
        private val TAG = TopicContentFragment::class.java.simpleName
        fun getTag() = TAG
    }

    /**
     * The view model is taken from the parent fragment, not from this one, so this fragment and
     * its parent share one instance. It returns null when there is no parent, and then every
     * observer set up in onViewCreated is skipped.
     */
    fun getParentViewModel(): TopicDetailViewModel? {
        val parentFragment = parentFragment
        return if (parentFragment != null) {
            ViewModelProviders.of(parentFragment).get(TopicDetailViewModel::class.java)
        } else null
    }

    /**
     * Builds the view in code: a SmartRefreshLayout with pull-to-refresh off and auto load-more
     * on, wrapping a RecyclerView that fills it. When no activity is attached, nothing is built
     * and null is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = activity
        if (context != null) {
            refreshLayout = SmartRefreshLayout(context)
            refreshLayout?.let {
                it.setEnableRefresh(false)
                it.setEnableLoadMore(true)
                it.setEnableAutoLoadMore(true)
            }

            recyclerView = RecyclerView(context)
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            refreshLayout?.let {
                it.setLayoutParams(layoutParams)

                val topicContentAdapter = TopicContentAdapter(context)
                topicContentAdapter.onItemClickListener = { position, item ->

                    openItem(topicContentAdapter, position + 1, item, context)
                }
                // Sends the subscribe or unsubscribe request on the io scheduler and handles the
                // result on the main thread. On success the header's flag is updated and the list
                // is redrawn. On failure only a toast is shown and the flag stays as it was.
                topicContentAdapter.onSubscribeClickListener = { header, subscribe ->
                    disposables.add(header.subsucribe(subscribe).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe({
                                // Cancels any toast still on screen so repeated taps do not stack
                                // toasts.
                                toastRef?.get()?.cancel()
                                val toast = if (subscribe) {
                                    ToastUtils.successToast(MainApplication.getInstance(), "已收藏", 0)
                                } else {
                                    ToastUtils.messageToast(MainApplication.getInstance(), "已取消收藏", 100)
                                }
                                toastRef = WeakReference(toast)

                                header.isSubscribe = subscribe
                                recyclerView?.adapter?.notifyDataSetChanged()
                            }, {
                                Log.e(TAG, Log.getStackTraceString(it))
                                toastRef?.get()?.cancel()
                                val toast = if (subscribe) {
                                    ToastUtils.failToast(MainApplication.getInstance(), R.string.msg_sub_fail, 0)
                                } else {
                                    ToastUtils.messageToast(MainApplication.getInstance(), "取消失败", 0)
                                }
                                toastRef = WeakReference(toast)
                            }))
                    Unit
                }
                recyclerView?.adapter = topicContentAdapter
                recyclerView?.layoutManager = LinearLayoutManager(context)
                recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // The vertical scroll delta of each scroll event is passed on only when
                        // the host is a TopicContentActivity; other hosts get no toolbar update.
                        if (activity is TopicContentActivity) {
                            (activity as TopicContentActivity).updateToolbarAlpha(dy)
                        }
                    }
                })
                it.addView(recyclerView, layoutParams)

                it.setOnLoadMoreListener(object : OnLoadMoreListener {
                    // Loading more is delegated to the parent; the new rows arrive later through
                    // the loading observer in onViewCreated.
                    override fun onLoadMore(it: RefreshLayout) {
                        (parentFragment as TopicContentManagerFragment).reload()
                    }
                })
            }
        }
        return if (context != null) refreshLayout else null
    }

    /**
     * Only books and courses are handled; any other item type does nothing. For a book, every book
     * row in the adapter is collected in order, so the player gets the whole list of books and the
     * index of the tapped one.
     */
    private fun openItem(topicContentAdapter: TopicContentAdapter, position: Int, item: TopicBaseItem, context: FragmentActivity) {
        if (item is TopicContentBook) {
            val bookList = mutableListOf<BookBean>()
            val list = topicContentAdapter.items
            var bookPosition = 0
            for (topicListItem in list) {
                if (topicListItem is TopicContentBook) {
                    // Rows are compared with ==, so if several entries are equal, the index of the
                    // last one is kept. Example: for [course, bookA, course, bookB] and a tap on
                    // bookB, bookList holds two books and bookPosition is 1.
                    if (topicListItem == item) {
                        bookPosition = bookList.size
                    }
                    bookList.add(toBookBean(topicListItem))
                }
            }
            val book = toBookBean(item)

            PermissionHelper.fetchBookDetail(book.bookId, object: PermissionHelper.BookDetailCallback{
                override fun onCallBack(bookDetailBean: BookDetailBean?) {

                    // The player only opens when the fetched detail passes the VIP check. A null
                    // detail is passed on as null data.
                    if (!VipTools.checkAuthForBook(activity, bookDetailBean?.data)) return

                    // The activity is read again inside the callback, because the fragment may
                    // have been detached while the detail was being fetched.
                    activity?.apply {
                        val intent = Intent(this, AudioPlayActivity::class.java)
                                .putExtra("from", 1003)
                                .putExtra("audioType", 1001)
                                .putExtra("title", book.title)
                                .putExtra("bookId", book.bookId)
                                .putExtra("totalCount", bookList.size)
                        PlaybackHelper.playBooks(this, intent, bookList, bookPosition)
                    }

                }

                override fun onError() {

                }
            })

        } else if (item is TopicContentCourse) {
            startActivity(Intent(context, CourseAlbumActivity::class.java)
                    .putExtra("courseId", item.id))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        getParentViewModel()?.let {
            // Every change ends the load-more spinner, but only a true value copies the view
            // model's items into the adapter. The row maps are then rebuilt, because they depend
            // on the item count.
            it.loading?.observe(viewLifecycleOwner, object: Observer<Boolean> {
                override fun onChanged(loading: Boolean) {
                    refreshLayout?.finishLoadMore()
                    if (loading) {
                        val topicContentAdapter = recyclerView?.adapter
                        if (topicContentAdapter is TopicContentAdapter) {
                            topicContentAdapter.items = getParentViewModel()?.topicItems!!
                            Log.d("getItemViewType", "size"+topicContentAdapter.items.size)
                            applyGroupPositions(groups)
                            topicContentAdapter.notifyDataSetChanged()
                        }
                    }
                }
            })
        }

        // Stores the groups and rebuilds the maps right away, so the order in which groups and
        // items arrive does not matter.
        getParentViewModel()?.groupList?.observe(viewLifecycleOwner, object: Observer<List<TopicGroup>> {
            override fun onChanged(list: List<TopicGroup>) {
                groups = list
                applyGroupPositions(groups)
            }
        })

        getParentViewModel()?.empty?.observe(viewLifecycleOwner, object: Observer<Boolean> {
            override fun onChanged(data: Boolean) {

                // True stops the load-more footer from triggering again.
                refreshLayout?.setNoMoreData(data)
            }
        })
    }

    /**
     * Gives each group a row index: each group takes one header row plus sourceCount source rows,
     * starting at row 1. Every other row up to items plus groups is given to items in order.
     * Example: groups with sourceCount 2 and 3 and five items give headers at rows 1 and 4, and
     * items at rows 0, 2, 3, 5 and 6.
     */
    fun applyGroupPositions(list: List<TopicGroup>) {
        val items = recyclerView?.adapter
        var position = 1
        val indexList = mutableListOf<Int>()
        if (items is TopicContentAdapter) {
            // each group occupies its header row followed by its sources
            list.forEach {
                indexList.add(position)
                position += it.sourceCount + 1
            }
            // A copy is given to the adapter, so later changes to the view model's list do not
            // reach it.
            items.groups = list.toMutableList()
            var index = 0
            var groupIndex = 0
            // the rows the items and the group headers make (itemCount counts only headers already mapped)
            for (i in 0 until items.items.size + list.size) {
                if (indexList.contains(i)) {
                    items.groupPositionMap[i] = groupIndex++
                } else {
                    items.itemIndexMap[i] = index++
                }
            }
            items.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Converts a topic book into the BookBean the player takes. The one cover URL is used for the
     * small, normal and big covers, and the auth code and message are carried over for the
     * permission checks.
     */
    private fun toBookBean(book: TopicContentBook): BookBean {
        return BookBean().apply {
            bookId = book.id
            title = book.name
            smallCover = book.coverUrl
            cover = book.coverUrl
            bigCover = cover
            duration = book.duration
            authInfo = AuthInfo().apply {
                authCode = book.code
                authMsg = book.msg
            }
        }
    }

    /**
     * Builds a CourseBean in the same way as toBookBean, without a duration.
     */
    private fun toCourseBean(course: TopicContentCourse): CourseBean {
        return CourseBean().apply {
            courseId = course.id
            title = course.name
            smallCover = course.coverUrl
            cover = course.coverUrl
            bigCover = cover
            authInfo = AuthInfo().apply {
                authCode = course.code
                authMsg = course.msg
            }
        }
    }

    override fun onDestroyView() {
        // clear, not dispose, is used so the same composite can take new requests if the view is
        // created again; pending results will then no longer touch the old views.
        disposables.clear()
        super.onDestroyView()
    }

}
