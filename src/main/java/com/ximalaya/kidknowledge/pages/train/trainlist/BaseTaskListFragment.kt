/*
 * Provides the shared list screen for task pages: it inflates a swipe-to-refresh layout around a
 * RefreshRecycleView backed by a RefreshAdapter. The fragment itself is the pull-to-refresh
 * listener and the load-more source. Subclasses supply the task list and requestData, and they set
 * the presenter. Paging goes to the presenter, and the presenter's loading state drives the swipe
 * indicator. The view fields are lateinit and are set only in onCreateView, so anything that
 * touches them needs the view created first.
 */
package com.ximalaya.kidknowledge.pages.train.trainlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.NonNull
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseTabFragment
import com.ximalaya.kidknowledge.pages.train.TrainContract
import com.ximalaya.kidknowledge.pages.train.TrainPresenter
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout

abstract class BaseTaskListFragment : BaseTabFragment(), TrainContract.BaseView, RefreshMoreListener, OnRefreshListener {
    lateinit var mRecycleView: RefreshRecycleView
    lateinit var mAdapter: RefreshAdapter

    lateinit var mSwipeToLoadLayout: SwipeToLoadLayout

    abstract fun getTaskList(): List<Any>?

    abstract fun requestData()

    override fun onRefresh() {

    }

    /**
     * refresh from RefreshMoreListener is routed to onRefresh, so both refresh paths share one
     * handler.
     */
    override fun refresh() = onRefresh()

    /**
     * Paging is handed to the presenter's loadMore(). Nothing happens while presenter is null.
     */
    override fun loadMore() {
        presenter?.loadMore()
    }

    var presenter: TrainPresenter? = null

    fun onNetworkError() {
        context?.let {
            ToastUtils.failToast(
                it,
                "网络异常，请稍后再试",
                Toast.LENGTH_SHORT
            )
        }
    }

    override fun getContentFrameLayout(): Int {
        return R.id.content_framelayout
    }

    @NonNull
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_train_exam_class_list, container, false)
        mSwipeToLoadLayout = root.findViewById(R.id.swipeToLoadLayout)
        mRecycleView = root.findViewById(R.id.swipe_target)
        mAdapter = RefreshAdapter()
        // Setup runs only while a context is attached; without one the inflated layout is dropped
        // and no view is returned.
        context?.let {
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = RecyclerView.VERTICAL
            mRecycleView.setAdapter(mAdapter)
            mRecycleView.setLayoutManager(linearLayoutManager)
            mSwipeToLoadLayout.setOnRefreshListener(this)
            // The adapter serves the recycler both as its data source and as its footer updater,
            // while this fragment answers its load-more requests.
            mRecycleView.setIRefreshMoreData(this)
            mRecycleView.setIGetData(mAdapter)
            mRecycleView.setIUpdateFooter(mAdapter)
            return root
        }
        return null
    }


    fun setSwipeRefreshing(isRefreshing: Boolean) {
        mSwipeToLoadLayout.setRefreshing(isRefreshing)
    }

    /**
     * Loading state and pull-to-refresh share one indicator, so this has the same effect as
     * setSwipeRefreshing.
     */
    override fun setLoadingState(isLoading: Boolean) {
        mSwipeToLoadLayout.setRefreshing(isLoading)
    }

}
