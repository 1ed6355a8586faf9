/*
 * Hosts a topic detail screen as a FrameLayout with exactly one child fragment, which it swaps to
 * match the state held in the fragment-scoped TopicDetailViewModel. On first creation it sets the
 * loading state and starts a full load. The header and list requests are zipped on an IO thread,
 * merged into one list and delivered on the main thread. There the result or error is written into
 * the view model's detailState, topicItems and flags, and the detailState observer then picks the
 * loading, content, no-content, network-error or removed child.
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
import com.ximalaya.kidknowledge.bean.topic.TopicBaseItem
import com.ximalaya.kidknowledge.bean.topic.TopicEnd
import com.ximalaya.kidknowledge.bean.topic.TopicHeader
import com.ximalaya.kidknowledge.bean.topic.TopicListItem
import com.ximalaya.kidknowledge.network.error.ServerErrorCode
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException
import com.ximalaya.kidknowledge.pages.LoadingFragment
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment
import com.ximalaya.kidknowledge.pages.discover.topic.exception.TopicException
import com.ximalaya.kidknowledge.pages.discover.topic.viewmodel.TopicDetailViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

class TopicContentManagerFragment : Fragment(), NetWorkErrorFragment.ErrorActionListener {

    /**
     * Assigned in onCreateView and read by showChildFragment, so no state may be shown before the
     * view exists.
     */
    lateinit var frameLayoutContent: FrameLayout

    /**
     * Each child is built lazily once and reused every time its state returns.
     */
    private val loadingFragment by lazy {
        LoadingFragment.newInstance(
            false
        )
    }
    private val topicFragment by lazy { TopicContentFragment() }
    private val netWorkErrorFragment by lazy {
        NetWorkErrorFragment.newInstance(true,false)
    }
    private val noneContentFragment by lazy { NoneContentFragment() }
    private val leaveContentFragment by lazy {
        // 下架页面
        BaseStatusFragment.newInstance(com.ximalaya.kidknowledge.R.layout.fragment_error_book_resource_down)
    }

    /**
     * Retry from the network error page runs a full load, including groups and the header.
     */
    override fun onActionClicked(fragment: NetWorkErrorFragment) {
        loadTopicData(true)
    }

    companion object {
        val TAG: String = TopicContentManagerFragment::class.java.simpleName

        const val TOPIC_ID_KEY = "ARGUMENT_KEY_TOPIC_ID"

        fun newInstance(topicId: Long): TopicContentManagerFragment {
            val contentFragment = TopicContentManagerFragment()
            val bundle = Bundle()
            bundle.putLong(TOPIC_ID_KEY, topicId)
            contentFragment.arguments = bundle
            return contentFragment
        }
    }

    /**
     * Fetches a further page: with isReload false, no header is prepended and the existing
     * topicItems are kept.
     */
    fun reload() {
        loadTopicData(false)
    }

    /**
     * The provider is scoped to this fragment, so repeated calls return the same instance. Any
     * exception is logged and turned into null, which every caller handles through safe calls.
     */
    fun getViewModel(): TopicDetailViewModel? {
        var viewModel: TopicDetailViewModel?
        try {
            viewModel = ViewModelProviders.of(this).get(TopicDetailViewModel::class.java)
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
            viewModel = null
        }

        return viewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = context
        if (context == null) {
            return null
        } else {
            frameLayoutContent = FrameLayout(context)
            // This id is the container for every child transaction in showChildFragment.
            frameLayoutContent.id = R.id.content
            return frameLayoutContent
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        var viewModel: TopicDetailViewModel? = getViewModel()
        // Bound to the view lifecycle, so a re-created view re-attaches and receives the current
        // state, restoring the matching child.
        viewModel?.detailState?.observe(viewLifecycleOwner,
            Observer<TopicDetailViewModel.TopicDetailState> { t -> handleState(t) })

        // A missing key yields 0 from getLong, and null arguments yield null; the id is set before
        // any load starts.
        getViewModel()?.topicId = arguments?.getLong(TOPIC_ID_KEY)

        // Only on first creation; on restore the view model already holds state and items, so
        // nothing is refetched.
        if (savedInstanceState == null) {
            viewModel = getViewModel()
            viewModel?.detailState?.value = TopicDetailViewModel.TopicDetailState.LoadingState
            loadTopicData(true)
        }
    }

    /**
     * ErrorState shows the no-content page, while RefreshingState shows the network error page
     * with its retry action.
     */
    private fun handleState(state: TopicDetailViewModel.TopicDetailState?) {
        when (state) {
            TopicDetailViewModel.TopicDetailState.LoadingState -> showChildFragment(loadingFragment)
            TopicDetailViewModel.TopicDetailState.SuccessState -> showChildFragment(topicFragment)
            TopicDetailViewModel.TopicDetailState.ErrorState -> showChildFragment(noneContentFragment)
            TopicDetailViewModel.TopicDetailState.RefreshingState -> showChildFragment(netWorkErrorFragment)
            TopicDetailViewModel.TopicDetailState.EmptyState -> {
                showChildFragment(leaveContentFragment)
                // Leaving the removed-content page closes the whole activity.
                leaveContentFragment.setClickListener(View.OnClickListener {
                    activity?.finish()
                })
            }
            null -> {}
        }
    }

    private fun loadTopicData(isReload: Boolean) {
        if (isReload) {
            // Clears the end-of-list flag before a fresh first page.
            getViewModel()?.empty?.value = false
            // Groups load independently of the zipped request below, and their failure does not
            // change detailState.
            getViewModel()?.loadGroups()?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.subscribe(Consumer { m -> getViewModel()?.groupList?.value = m }, Consumer { e ->
                    // 判断一下是否是错误页面
                    val isErrorCode = e is ServerErrorWrapperException
                })
        }


        var headerObservable = getViewModel()?.loadTopicHeader()
        var observable = getViewModel()?.loadTopicList(isReload)

        if (headerObservable != null && observable != null) {
            // zip pairs the header with the list, so results arrive only when both emit. An error
            // from either source goes to onItemsError.
            Observable.zip(
                headerObservable,
                observable,
                BiFunction<TopicHeader, List<TopicBaseItem>, List<TopicListItem>> { topicHeader, topicItems ->
                    combineHeader(
                        topicHeader,
                        topicItems,
                        isReload
                    )
                })
                ?.compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle<List<TopicListItem>>())
                ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                    Consumer {
                        onItemsLoaded(it, isReload)
                    },
                    Consumer {
                        onItemsError(it)
                    })
        }
    }


    /**
     * Example: a subscribed header with 3 items and isFirst true gives 4 entries, header first,
     * each item marked subscribed. With no items the result is empty even though a header exists.
     */
    private fun combineHeader(
        topicHeader: TopicHeader, topicItems: List<TopicBaseItem>,
        isFirst: Boolean
    ): List<TopicListItem> {
        val result = ArrayList<TopicListItem>()
        if (topicItems.isNotEmpty()) {
            if (isFirst) {
                result.add(topicHeader)
            }
            for (item in topicItems) {
                item.isSubscribe = topicHeader.isSubscribe
            }
            result.addAll(topicItems)
        }
        return result
    }

    private fun onItemsLoaded(items: List<TopicListItem>?, reload: Boolean) {
        // An empty first page means no content. An empty later page falls through and counts as
        // the end, since 0 < 10.
        if (reload && items.isNullOrEmpty()) {
            val state = getViewModel()?.detailState?.value
            if (state != TopicDetailViewModel.TopicDetailState.ErrorState) {
                getViewModel()?.detailState?.value = TopicDetailViewModel.TopicDetailState.ErrorState
            }
            return
        }

        var hasReachedEnd: Boolean = false
        // A reload also carries the header item, hence the higher threshold
        if (reload) {
            // Example: header plus 10 items is 11, so more may follow; header plus 7 items is 8,
            // so the end is reached.
            hasReachedEnd = items!!.size < 11
            getViewModel()?.topicItems?.clear()
        } else {
            hasReachedEnd = items!!.size < 10
        }
        getViewModel()?.topicItems?.addAll(items)
        val sortOrder = getViewModel()?.sortOrder?.get()
        // && binds tighter than ||. Example: sortOrder 5 and a page of 8 items appends the end
        // marker even though the page is not short.
        if (hasReachedEnd || sortOrder != null && items.size >= sortOrder) {
            getViewModel()?.topicItems?.add(TopicEnd())
            getViewModel()?.empty?.value = true
        }
        // Set after every successful page, whether or not the end was reached.
        getViewModel()?.loading?.value = true
        val state = getViewModel()?.detailState?.value
        // Posting only on change avoids re-triggering the observer and repeating the fragment
        // transaction.
        if (state != TopicDetailViewModel.TopicDetailState.SuccessState) {
            getViewModel()?.detailState?.value = TopicDetailViewModel.TopicDetailState.SuccessState
        }

    }

    /**
     * A ServerErrorWrapperException with any other code leaves the state untouched, so the current
     * child (for example the loading page) stays visible.
     */
    private fun onItemsError(e: Throwable?) {
        if (e is TopicException) {
            val state = TopicDetailViewModel.TopicDetailState.ErrorState
            getViewModel()?.detailState?.value = state
        } else if (e is ServerErrorWrapperException) {
            if (e.errorCode == ServerErrorCode.StudyListNotExistOrUndercarriage) {
                getViewModel()?.detailState?.value = TopicDetailViewModel.TopicDetailState.EmptyState
            }
            Log.e(TAG, Log.getStackTraceString(e))
        } else {
            val state = TopicDetailViewModel.TopicDetailState.RefreshingState
            getViewModel()?.detailState?.value = state
        }


    }

    private fun showChildFragment(fragment: Fragment) {
        // replace keeps a single child in the container; commit runs asynchronously.
        childFragmentManager.beginTransaction().replace(frameLayoutContent.id, fragment).commit()
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }
}
