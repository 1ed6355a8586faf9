/*
 * Base for the tab lists on a class detail screen: it builds a swipe layout around a
 * RefreshRecycleView fed by a RefreshAdapter, and leaves item types and loading to subclasses.
 * Subclasses call super.onCreateView first, then register binders on mAdapter. Data comes from a
 * ClassDetailPresenter shared through the hosting activity, and load-more requests from the list
 * go straight to it.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.detail.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.NonNull
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseTabFragment
import com.ximalaya.kidknowledge.pages.discover.classes.detail.ClassDetailContract
import com.ximalaya.kidknowledge.pages.discover.classes.detail.ClassDetailPresenter
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout

abstract class BaseClassDetailListFragment : BaseTabFragment(),
        ClassDetailContract.LoadingView,
        RefreshMoreListener,
        OnRefreshListener {
    lateinit var mRecycleView: RefreshRecycleView
    lateinit var mAdapter: RefreshAdapter
    lateinit var mSwipeToLoadLayout: SwipeToLoadLayout

    /**
     * Looked up from the activity's ViewModel store on each access, so every fragment in the same
     * activity gets the same presenter; it is null once the fragment is detached.
     */
    val viewModel: ClassDetailPresenter?
        get() = activity?.let {
            ViewModelProviders.of(it)[ClassDetailPresenter::class.java]
        }

    @NonNull
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
 {
        val root = inflater.inflate(R.layout.fragment_train_exam_class_list, container, false)
        mSwipeToLoadLayout = root.findViewById(R.id.swipeToLoadLayout)
        // Pull-to-refresh is turned off, so the refreshing flag only changes through setRefreshing
        // and setLoadingMore.
        mSwipeToLoadLayout.isRefreshEnabled = false
        mRecycleView = root.findViewById(R.id.swipe_target)
        // mAdapter is assigned before the null-context return below, so a subclass that registers
        // binders after calling super still finds it set.
        mAdapter = RefreshAdapter()
        val context = context ?: return null
        val layoutManager = LinearLayoutManager(context)
        // 1 is LinearLayoutManager.VERTICAL.
        layoutManager.orientation = 1
        mRecycleView.setAdapter(mAdapter)
        mRecycleView.setLayoutManager(layoutManager)
        mSwipeToLoadLayout.setOnRefreshListener(this)
        // The fragment becomes the list's load-more callback, and the adapter serves as both its
        // data source and its footer updater.
        mRecycleView.setIRefreshMoreData(this)
        mRecycleView.setIGetData(mAdapter)
        mRecycleView.setIUpdateFooter(mAdapter)
        return root
    }

    fun setRefreshing(refreshing : Boolean) {
        this.mSwipeToLoadLayout.isRefreshing = refreshing
    }

    abstract fun reload()

    override fun loadMore() {
        viewModel?.loadMore()
    }

    override fun onLoadFinished() {
        context?.let {
            ToastUtils.failToast(it, "网络异常，请稍后再试", 0)
        }
    }

    override fun setLoadingMore(isRefresh: Boolean) {
        this.mSwipeToLoadLayout.isRefreshing = isRefresh
    }

    /**
     * Puts the footer back into its loading state and redraws the list.
     */
    override fun onLoadMoreFailed() {
        mRecycleView.showLoadingFooter()
        mAdapter.notifyDataSetChanged()
    }

    override fun onRefresh() {

    }

    override fun refresh() = onRefresh()

    override fun getContentFrameLayout() = R.id.content_framelayout
}
