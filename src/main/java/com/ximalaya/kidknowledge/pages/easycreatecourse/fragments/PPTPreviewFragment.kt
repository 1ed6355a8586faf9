/*
 * Shows the course's PPT slides in two horizontal lists, both filled once from the view model's
 * current course: a full-size list that snaps one page at a time, and a thumbnail strip. Scrolling
 * the main list writes the snapped position into a page-index LiveData that drives the "n/total"
 * label. The same scroll listener highlights the matching thumbnail and scrolls the strip to it.
 * Tapping a thumbnail scrolls the main list in turn.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.image.ImageAdapter
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.image.PptPreviewAdapter

class PPTPreviewFragment : EasyCreateCourseBaseFragment() {

    /**
     * Lazy, so each adapter is created once per fragment and reused if the view is recreated.
     */
    private val mainAdapter by lazy { ImageAdapter(this) }

    private val secondaryAdapter by lazy { PptPreviewAdapter(this) }

    // Current page of the main list; each change refreshes the "index/count" indicator.
    private val pageIndex = MutableLiveData<Int>().apply {
        observe(this@PPTPreviewFragment, Observer {
            // Null shows as "??"; otherwise the zero-based position is shown one-based, so
            // position 0 of a 12-page deck reads "1/12". The total is "??" until the course's PPT
            // is loaded.
            val index = if (it == null) "??" else it + 1
            val size = getViewModel()?.courseLiveData?.value?.ppt?.pageCount ?: "??"
            requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewPageIndicator).text = "$index/$size"
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.easy_create_course_fragment_ppt_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pageIndex.value = 0

        // Read once here, so later courseLiveData changes reach neither adapter.
        val ppt = getViewModel()?.courseLiveData?.value?.ppt
        val imgResources = ppt?.imgResources


        // Both arrays come from the same imgResources in order, so thumbnail i and slide i are the
        // same page. Without a PPT, both arrays are null.
        secondaryAdapter
                .thumbImgSources = imgResources?.map { it.thumbSrc }?.toTypedArray()
        mainAdapter
                .imageUrls = imgResources?.map { it.src }?.toTypedArray()

        val pagerSnapHelper = PagerSnapHelper().apply {
            this.attachToRecyclerView(requireView().findViewById(R.id.recyclerViewMain))
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewMain).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // PagerSnapHelper's snap view is the slide nearest the centre. It is null when
                // nothing is laid out, and then nothing changes.
                val snappingView = pagerSnapHelper.findSnapView(recyclerView.layoutManager)
                if (snappingView != null) {
                    pageIndex.value = recyclerView.getChildAdapterPosition(snappingView)
                    secondaryAdapter.selectedPosition = (pageIndex.value
                            ?: 0)
                    if (pageIndex.value == null) {
                        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewSecondary).scrollToPosition(0)
                    } else {
                        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewSecondary).scrollToPosition(pageIndex.value ?: 0)
                    }
                }
            }
        })
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewMain).adapter = mainAdapter
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewMain).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewSecondary).adapter = secondaryAdapter
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewSecondary).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // After scrollToPosition, RecyclerView reports the new layout through onScrolled with zero
        // deltas, so the listener above also updates the label and the thumbnail highlight.
        secondaryAdapter.onItemClickListener = { _, i ->
            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewMain).scrollToPosition(i)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
