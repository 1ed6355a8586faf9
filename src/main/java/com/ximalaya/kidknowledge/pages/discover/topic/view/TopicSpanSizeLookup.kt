/*
 * Decides column spans for the topic grid. The last adapter item fills the whole row when the view
 * model's loading flag is true, and every other position takes one column. Both the items and the
 * flag are read afresh through the fragment on each call.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.view

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.discover.topic.adapter.TopicListAdapter2

class TopicSpanSizeLookup(
    private val manager: GridLayoutManager,
    private val fragment: TopicListFragment
) : GridLayoutManager.SpanSizeLookup() {
    /**
     * Example: with 21 items and loading true, position 20 returns manager.spanCount (2); position
     * 19, or any position while loading is false or null, returns 1. requireView throws if the
     * fragment's view is gone.
     */
    override fun getSpanSize(i: Int): Int {
        val items =
            (fragment.requireView().findViewById<RecyclerView>(R.id.swipe_target)!!).adapter.let {
                if (it is TopicListAdapter2) {
                    it.items
                } else {
                    null
                }
            }
        // Stays false when the adapter is not a TopicListAdapter2, so every position then gets one
        // column.
        val lastItem = (
            items != null &&
                i == items.size - 1)
        // The last item takes the whole row once the end of the list is reached
        if ((
            fragment.viewModel?.loading?.value == true) &&
            lastItem
        ) {
            return manager.spanCount
        }
        return 1
    }
}
