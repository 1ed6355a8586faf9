/*
 * Shows topics in a two-column grid with pull-to-refresh and load-more. Its data lives in the
 * TopicListViewModel owned by the parent TopicListManagerFragment. Refresh and load-more each
 * subscribe to loadTopicList on the io scheduler, deliver on the main thread and are disposed with
 * the fragment lifecycle. Results are written into topicListItems and loading, and the observers
 * of those two LiveData values rebind the adapter and toggle load-more. When the list size reaches
 * the count carried in the result, a TopicEnd item is appended, loading becomes true and load-more
 * is disabled; TopicSpanSizeLookup then stretches that last item across both columns.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.topic.TopicEnd
import com.ximalaya.kidknowledge.bean.topic.TopicListItem
import com.ximalaya.kidknowledge.pages.discover.topic.adapter.TopicListAdapter2
import com.ximalaya.kidknowledge.pages.discover.topic.viewmodel.TopicListViewModel
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnLoadMoreListener
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout

class TopicListFragment : Fragment() {

    companion object {
        val TAG: String = TopicListFragment::class.java.simpleName
    }

    /**
     * Resolved on every access; with any other parent it is null, so every safe-call chain below
     * becomes a no-op and refreshes or loads do nothing.
     */
    val viewModel: TopicListViewModel?
        get() = if (parentFragment is TopicListManagerFragment)
            (parentFragment as TopicListManagerFragment).getViewModel()
        else
            null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.topic_fragment_topic_list, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context
        // Setup refresh listener which triggers new data loading
        requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).setOnRefreshListener(
            object : OnRefreshListener {
                // Calls loadTopicList(true), unlike loadMore, and the returned list replaces
                // topicListItems instead of being appended to it.
                override fun refresh() {
                    // observeOn with delayError true lets items already emitted reach the main
                    // thread before an error does.
                    viewModel
                        ?.loadTopicList(true)
                        ?.compose(AndroidLifecycle.createLifecycleProvider(this@TopicListFragment).bindToLifecycle())
                        ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), true)
                        ?.subscribe(
                            { it ->
                                requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).isRefreshing =
                                    false
                                // Example: with first = 20 and 20 topics, 20 >= 20, so a TopicEnd
                                // is appended (21 items), loading becomes true and load-more is
                                // switched off; with 12 topics nothing is appended and load-more
                                // stays on.
                                val hasMore = it.second.size >= it.first

                                // The loading observer sets isLoadMoreEnabled to the opposite of
                                // this value.
                                viewModel?.loading?.value = hasMore
                                if (hasMore) {
                                    it.second.add(TopicEnd())
                                }
                                viewModel?.topicListItems?.value = it.second
                            },
                            {
                                // Errors only stop the refresh spinner and are logged; the items
                                // already shown stay unchanged.
                                requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).isRefreshing =
                                    false
                                Log.e(TAG, Log.getStackTraceString(it))
                            }
                        )
                }
            }
        )
        // Setup swipe layout to show more items when user is at the end of the recycler view
        requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).setOnLoadMoreListener(
            object : OnLoadMoreListener {
                override fun onRelease() {
                    loadMore()
                }
            }
        )
        // Created once here; the topicListItems observer later only swaps its items and listener
        // instead of creating a new adapter.
        val adapter = TopicListAdapter2()
        requireView().findViewById<RecyclerView>(R.id.swipe_target).let {
            it.adapter = adapter
            // Two columns; TopicSpanSizeLookup gives each item one span except the last item while
            // loading is true, which takes both.
            val manager = GridLayoutManager(context, 2)
            manager.spanSizeLookup = TopicSpanSizeLookup(manager, this)

            it.layoutManager = manager
        }

        // Null or empty lists are ignored, so an empty result never clears what the grid shows.
        // Each update reassigns the items and the click listener, then redraws the whole grid.
        viewModel
            ?.topicListItems
            ?.observe(this, Observer<List<TopicListItem>> { topicItems ->
                if (topicItems.isNullOrEmpty()) return@Observer
                requireView().findViewById<RecyclerView>(R.id.swipe_target).let {
                // Only a TopicListAdapter2 is updated; with any other adapter the observer has no
                // effect.
                it.adapter?.let adapterLet@{ adapter ->
                    if (adapter !is TopicListAdapter2) {
                        return@adapterLet
                    }
                    adapter.items = topicItems
                    // A click opens TopicContentActivity with the topic id under
                    // "ARGUMENT_KEY_TOPIC_ID"; nothing happens if the fragment is no longer
                    // attached to an activity.
                    adapter.onItemClickListener = { topic, _ ->
                        (activity)?.let {
                            it.startActivity(
                                Intent(
                                    it,
                                    TopicContentActivity::class.java
                                ).apply {
                                    putExtra(
                                        "ARGUMENT_KEY_TOPIC_ID",
                                        topic.id
                                    )
                                }
                            )
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        })
        // A null value is skipped; true disables load-more and false enables it, so the switch
        // mirrors the end-of-list state set in refresh and loadMore.
        viewModel
            ?.loading?.observe(this, Observer<Boolean> { t ->
                if (t == null) return@Observer

                requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)
                    .isLoadMoreEnabled = !t
            }
        )
    }

    /**
     * Calls loadTopicList without arguments and merges the new page into the list already shown.
     */
    private fun loadMore() {
        viewModel
            ?.loadTopicList()
            ?.compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle())
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            ?.subscribe({
                // The load-more indicator is cleared first, on success here and on error below
                // alike.
                requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)
                    .isLoadingMore =
                    false

                // Append the new page to the items already loaded
                var items = it.second
                // The new page is added into the list already held by topicListItems, so that list
                // grows in place. If there is no value yet, only the new page is used.
                viewModel?.topicListItems?.value?.let {
                    it.addAll(items)
                    items = it
                }

                // The size check uses the merged list: for example, 15 held plus 5 new against
                // first = 20 gives 20 >= 20, so TopicEnd is appended and load-more stops.
                val hasMore = items.size >= it.first
                viewModel?.loading?.value = hasMore

                if (hasMore) {
                    items.add(TopicEnd())
                }
                // Setting the same list instance again still notifies observers, because LiveData
                // dispatches on every setValue, so the adapter rebinds to the grown list.
                viewModel?.topicListItems?.value = items
            }, {
                // On error the list is left as it was and the failure is only logged.
                requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)
                    .isLoadingMore =
                    false
                Log.e(TAG, Log.getStackTraceString(it))
            })
    }
}
