/*
 * Shows a four-column grid of page ranges for picking one group of a list, and removes itself when
 * its background is tapped. newInstance packs the starting position and the range pairs into
 * arguments. onCreate copies them into PageIndexViewModel, which the grid's adapter then reads and
 * updates. Picking a range other than the current one stores it and reports the old and new
 * positions through onPageSelected.
 */
package com.ximalaya.kidknowledge.pages.coursealbum.multidownload

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R

class PageIndexFragment : Fragment() {

    var onPageSelected: ((previous: Int, current: Int) -> Unit)? = null

    private var rootView: View? = null

    /**
     * Scoped to this fragment, so the chosen position and the ranges survive configuration changes
     * of the host.
     */
    class PageIndexViewModel : ViewModel() {
        var currentGroupPosition = 0
        var groupArray: Array<Pair<Int, Int>>? = null
    }

    companion object {
        private const val KEY_CURRENT_GROUP_POSITION = "ArgumentKeyCurrentGroupPosition"
        private const val KEY_GROUP_ARRAY = "ArgumentKeyGroupArray"
        private const val SPAN_COUNT = 4

        fun newInstance(currentGroupPosition: Int, groupArray: Array<Pair<Int, Int>>): PageIndexFragment =
            PageIndexFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_CURRENT_GROUP_POSITION, currentGroupPosition)
                    putSerializable(KEY_GROUP_ARRAY, groupArray)
                }
            }
    }

    /**
     * Looked up anew on each access, and any failure yields null, which is why every use is
     * null-safe.
     */
    private val viewModel: PageIndexViewModel?
        get() = try {
            ViewModelProviders.of(this).get(PageIndexViewModel::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Runs on every creation, so after recreation the position from the arguments replaces
            // any position picked since.
            viewModel?.currentGroupPosition = it.getInt(KEY_CURRENT_GROUP_POSITION)
            viewModel?.groupArray = it.getSerializable(KEY_GROUP_ARRAY) as? Array<Pair<Int, Int>>
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept and returned again if the fragment's view is created a second
        // time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_page_index, container, false)
        }
        return rootView
    }

    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the background removes this page
        rootView?.setOnClickListener {
            it.setBackgroundColor(Color.WHITE)
            // Removes the fragment with a fade through its own FragmentManager, and nothing is
            // reported to onPageSelected.
            fragmentManager?.beginTransaction()?.apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                remove(this@PageIndexFragment)
                commit()
            }
        }

        val pageIndexView = requireView().findViewById<RecyclerView>(R.id.pageIndexView)
            .apply { layoutManager = GridLayoutManager(this@PageIndexFragment.context, SPAN_COUNT) }

        pageIndexView.adapter = object : RecyclerView.Adapter<PageViewHolder>() {
            override fun getItemCount(): Int = viewModel?.groupArray?.size ?: 0

            override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
                (holder.itemView as? TextView)?.apply {
                    // Labels each cell with its pair, so Pair(21, 40) shows as "21 - 40". The item
                    // layout must have a TextView as its root, or no text is set.
                    text = viewModel?.groupArray?.get(position)?.let { "${it.first} - ${it.second}" }
                    setOnClickListener {
                        // With ranges [(1,20),(21,40)] and position 0, tapping the second cell
                        // stores 1 and calls onPageSelected(0, 1), while tapping the current cell
                        // does nothing.
                        if (viewModel?.currentGroupPosition != position) {
                            val pre = viewModel?.currentGroupPosition ?: 0
                            viewModel?.currentGroupPosition = position
                            onPageSelected?.invoke(pre, position)
                        }
                    }
                    // Marks the cell of the current group as selected when it is bound.
                    isSelected = viewModel?.currentGroupPosition == position
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, i: Int): PageViewHolder =
                PageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_download_pageindex, parent, false))
        }
        pageIndexView.adapter?.notifyDataSetChanged()
    }
}
