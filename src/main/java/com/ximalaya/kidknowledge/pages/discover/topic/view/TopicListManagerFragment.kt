/*
 * Shows one of three child fragments (loading, topic list or network error) inside a single
 * FrameLayout, driven by the ViewModel's listState. loadTopicList fetches a page on the io
 * scheduler and, on the main thread, writes listState, loading and topicListItems. The
 * topicListItems observer turns an empty list into ErrorState and a non-empty one into
 * LoadedState. The listState observer then swaps the child fragment. onCreateView must run before
 * any state is handled, because showFragment reads the lateinit container id.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.airbnb.lottie.R
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.bean.topic.TopicEnd
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper
import com.ximalaya.kidknowledge.pages.LoadingFragment
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment
import com.ximalaya.kidknowledge.pages.discover.topic.viewmodel.TopicListViewModel
import com.ximalaya.kidknowledge.utils.NetworkToastHelper

import io.reactivex.functions.Consumer

/**
 * 主题列表的容器类，管理loading、error、和list
 *
 * @property frameLayoutContent FrameLayout
 * @see NetWorkErrorFragment.ErrorActionListener
 * @see Fragment
 */
class TopicListManagerFragment : Fragment(), NetWorkErrorFragment.ErrorActionListener {
    /**
     * A retry from the error view only starts a new load and does not reset listState to
     * IdleState, so the error view stays until a result arrives.
     */
    override fun onActionClicked(fragment: NetWorkErrorFragment) {
        loadTopicList()
    }

    /**
     * ViewModel
     *
     * @return TopicListViewModel?
     */
    fun getViewModel(): TopicListViewModel? {
        // Returns null instead of throwing, and every caller uses safe calls, so a failed lookup
        // silently skips that step.
        return try {
            ViewModelProviders.of(this).get(TopicListViewModel::class.java)
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
            null
        }
    }

    /**
     * Each lazy child is built once and reused, so repeated state changes put the same instance
     * back into the container.
     */
    private val loadingFragment: LoadingFragment by lazy { LoadingFragment.newInstance(false) }
    private val topicFragment: TopicListFragment by lazy { TopicListFragment() }
    private val netWorkErrorFragment: NetWorkErrorFragment by lazy { NetWorkErrorFragment.newInstance(true, false) }

    /**
     * Assigned only in onCreateView when a context exists; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var frameLayoutContent: FrameLayout

    companion object {
        private val TAG = TopicListManagerFragment::class.java.simpleName
    }

    /**
     * 创建容器布局
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup?
     * @param savedInstanceState Bundle?
     * @return View?
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no context the fragment has no view and frameLayoutContent stays unassigned.
        context?.let {
            frameLayoutContent = FrameLayout(it).apply {
                // showFragment uses this id as the container for replace, so it must be set before
                // any child fragment is shown.
                id = R.id.content
            }
            return frameLayoutContent
        }
        return null
    }

    /**
     * ViewModel 状态监听
     *
     * @param view View
     * @param savedInstanceState Bundle?
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 监听ViewModel的列表加载状态 - loading、error、list
        getViewModel()?.listState?.observe(this, Observer {
            // Each emission replaces the whole child, even if the value is equal to the previous
            // one, because LiveData notifies on every set.
            when (it) {
                TopicListViewModel.TopicListState.IdleState -> {
                    // 空闲状态，展示loading
                    showFragment(loadingFragment)
                }

                TopicListViewModel.TopicListState.LoadedState -> {
                    // 数据加载完成（这里并不是完全已经展示List数据，以下监听那里）
                    showFragment(topicFragment)
                }

                TopicListViewModel.TopicListState.ErrorState -> {
                    // 错误，展示加载错误提示
                    showFragment(netWorkErrorFragment)
                }
            }
        })

        // 监听ViewModel的列表数据集 - 数据非空的情况下，展示List；否则展示Error
        getViewModel()?.topicListItems?.observe(this, Observer {
            // isNullOrEmpty treats a null list the same as an empty one. The checks below avoid
            // setting an unchanged state, which would otherwise replace the child fragment again.
            if (it.isNullOrEmpty()) {
                // 列表数据空，则展示Error
                val state = getViewModel()?.listState?.value
                if (state != TopicListViewModel.TopicListState.ErrorState) {
                    getViewModel()?.listState?.value = TopicListViewModel.TopicListState.ErrorState
                }
            } else {
                // 不为空才展示
                val state = getViewModel()?.listState?.value
                if (state != TopicListViewModel.TopicListState.LoadedState) {
                    getViewModel()?.listState?.value = TopicListViewModel.TopicListState.LoadedState
                }
            }
        })

        // Only on first creation; after recreation the ViewModel already holds a state, and
        // re-observing delivers its current value.
        if (savedInstanceState == null) {
            // 默认loading状态
            getViewModel()?.listState?.value = TopicListViewModel.TopicListState.IdleState
            // 加载主题列表
            loadTopicList()
        }
    }



    /**
     * 加载主题列表数据
     */
    private fun loadTopicList() {
        // Each result is a pair of an expected item count and a mutable item list. delayError set
        // to true lets items queued ahead of an error still reach onNext before onError.
        getViewModel()?.loadTopicList()
                //将Observable与生命周期绑定
                ?.compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle())?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                //在主线程中接收结果
                ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), true)
                ?.subscribe(Consumer {
                    // An empty page publishes no items and switches the screen to the error view.
                    if (it.second.isNotEmpty()) {
                        // 每页加载成功
                        getViewModel()?.listState?.value = TopicListViewModel.TopicListState.LoadedState

                        // 数据项目个数达到给定数量时，说明后面已经无更多数据可以加载
                        val isComplete = it.second.size >= it.first
                        // 设置加载完成状态
                        getViewModel()?.loading?.value = isComplete

                        // 判断是否加载完成，以便于添加分页组件（已经全部加载完成的哦～）
                        if (isComplete) {
                            // For example, with first = 20 and 20 items, isComplete is true and
                            // TopicEnd becomes item 21. With 15 items, nothing is appended and
                            // loading is false.
                            it.second.add(TopicEnd())
                        }

                        getViewModel()?.topicListItems?.value = it.second
                    } else if (getViewModel()?.listState?.value != TopicListViewModel.TopicListState.ErrorState) {
                        getViewModel()?.listState?.value = TopicListViewModel.TopicListState.ErrorState
                    }
                }, Consumer {
                    // When a cached result was already served, only a toast is shown, and the
                    // current view is kept.
                    if (it is CachedExceptionWrapper && it.isCacheSuccess) {
                        NetworkToastHelper.showNetworkErrorToast(activity)
                    } else {
                        // Any other failure switches the screen to the error view.
                        getViewModel()?.listState?.value = TopicListViewModel.TopicListState.ErrorState

                        Log.e(TAG, Log.getStackTraceString(it))
                    }
                })
    }

    /**
     * 展示对应Fragment
     */
    private fun showFragment(showFragment: Fragment) {
		// commit is asynchronous, so the swap runs on a later main-thread pass.
		childFragmentManager.beginTransaction()
			.replace(frameLayoutContent.id, showFragment)
			.commit()
    }

    /**
     * 销毁
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
