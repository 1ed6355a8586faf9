/*
 * Builds a pull-to-refresh list screen. onCreateView sets up a RefreshAdapter and
 * RefreshRecycleView, lets subclasses finish setup, then calls loadData. A swipe resets paging
 * state and forwards to the presenter and an optional LoadablePage, and scrolling for more calls
 * loadMore, which asks the presenter for a page. The presenter reports back through DiscoverView,
 * where setRefreshing keeps the swipe indicator in step and redraws the list when refreshing ends.
 * presenter stays null until a subclass sets it, and every call on it is null-safe, so without
 * one, start, refresh and paging do nothing.
 */
package com.ximalaya.kidknowledge.pages.discover.basekt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseTabFragment
import com.ximalaya.kidknowledge.pages.discover.LoadablePage
import com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment.CategoryFragmentViewBinder
import com.ximalaya.kidknowledge.utils.NetworkToastHelper
import com.ximalaya.kidknowledge.widgets.refresh.DataProvider
import com.ximalaya.kidknowledge.widgets.refresh.FooterUpdater
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout

abstract class BaseDiscoverContentFragment : BaseTabFragment(), DiscoverView, RefreshMoreListener, OnRefreshListener {
    protected var presenter: DiscoverPresenter? = null
    /**
     * Created in onCreateView and given to the adapter; reading it before then throws because it
     * is lateinit.
     */
    lateinit var items: MutableList<Any>
    lateinit var adapter: RefreshAdapter
    var recycleView: RefreshRecycleView? = null
    private var swipeLayout: SwipeToLoadLayout? = null
    var page: Int = 0
    /**
     * Blocks repeat page requests; in this class only onRefresh clears it.
     */
    var isLoadingMore: Boolean = false
    private var fragmentUpdate: LoadablePage? = null
    private var refreshing = false
    lateinit var categoryBinder: CategoryFragmentViewBinder
    /**
     * Lazily created map from view id to looked-up view, cleared in onDestroyView so views from a
     * destroyed hierarchy are not returned.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun setDiscoverFragmentUpdate(IDiscoverFragmentUpdate: LoadablePage) {
        fragmentUpdate = IDiscoverFragmentUpdate
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_inner_course_list, container, false)
        recycleView = view.findViewById(R.id.recycleview)
        swipeLayout = view.findViewById(R.id.swipe_layout)
        swipeLayout?.setOnRefreshListener(this)
        adapter = RefreshAdapter()
        items = ArrayList()
        adapter.setItems(items)
        recycleView?.adapter = adapter
        // Both casts throw ClassCastException unless RefreshAdapter implements FooterUpdater and
        // DataProvider.
        recycleView?.setIUpdateFooter(adapter as FooterUpdater)
        recycleView?.setIGetData(adapter as DataProvider)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recycleView?.layoutManager = layoutManager
        // Adapter, items and layout manager already exist here, so subclass setup can use them;
        // loadData runs only after setup and listener registration.
        initViews()
        initAdapter()
        recycleView?.setIRefreshMoreData(this)
        loadData()
        return view
    }

    abstract fun initViews()
    abstract fun initAdapter()

    abstract fun loadData()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the view exists when start calls showLoading.
        presenter?.start()
    }

    override fun onRefresh() {
        page = 0
        // Set directly so a later setRefreshing(true) is a no-op and setRefreshing(false) still
        // turns the indicator off.
        refreshing = true
        isLoadingMore = false
        presenter?.refresh()
        fragmentUpdate?.loadData()
    }

    override fun refresh() {
        onRefresh()
    }

    override fun loadMore() {
        if (!isLoadingMore) {
            isLoadingMore = true
            // With 12 items this requests position 10 with page size 10.
            presenter?.requestPage(items.size - 2, 10)
        }
    }

    fun onRefreshMoreEnd() {
    }

    override fun hideLoading() {
        super.hideLoading()
        onLoadingHidden()
    }

    abstract fun onLoadingHidden()
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            onVisible()
        }
    }

    abstract fun onVisible()

    /**
     * Ignores calls that match the current state, so the adapter is only redrawn on a
     * true-to-false change.
     */
    override fun setRefreshing(refreshing: Boolean) {
        if (this.refreshing == refreshing) {
            return
        }
        this.refreshing = refreshing
        swipeLayout?.setRefreshing(refreshing)
        if (!refreshing) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun isRefreshing(): Boolean {
        return refreshing
    }

    override fun showToast() {
        NetworkToastHelper.showNetworkErrorToast(activity)
    }

    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null result is stored, so the next call looks it up again. If there is no root view,
        // null is returned and nothing is cached.
        if (view == null) {
            val rootView = getView() ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    open fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun getContentFrameLayout(): Int {
        return R.id.content_framelayout
    }
}
