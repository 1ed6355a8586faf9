/*
 * A horizontally paged image preview, with a page indicator, previous/next buttons and controls
 * that can fade in and out. The constructor inflates the layout, wires the buttons and attaches a
 * PagerSnapHelper so each swipe settles on a single page. The page shown is read back from the
 * snap helper. A scroll listener compares that page with lastPageIndex and, when they differ,
 * updates the indicator text and calls onCurrentPageIndexChangeListener. Setting imageUris swaps
 * the adapter's data and resets to page 0; the nested adapter and view holder load each URI with
 * Glide.
 */
package com.ximalaya.kidknowledge.views.easycreatecourse

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.utils.DpConverter

class PPTPreviewView : ConstraintLayout, View.OnClickListener {
    private var fullScreen = false
    /**
     * Called with the previous and new page index each time the snapped page changes; either index
     * is null when no page is snapped.
     */
    var onCurrentPageIndexChangeListener: ((last: Int?, new: Int?) -> Unit)? = null
        get() = field
        set(value) {
            field = value
        }
    /**
     * The last index passed to dispatchPageChange, so listeners fire once per page change rather
     * than on every scroll frame.
     */
    private var lastPageIndex: Int? = null
    /**
     * Setting this shows or hides the indicator and both arrow buttons together.
     */
    var instructionViewVisible = View.VISIBLE
        set(value) {
            field = value

            findViewById<AppCompatImageView>(R.id.appCompatImageViewNext).visibility = instructionViewVisible
            findViewById<AppCompatTextView>(R.id.appCompatTextViewPageIndicator).visibility = instructionViewVisible
            findViewById<AppCompatImageView>(R.id.appCompatImageViewPrevious).visibility = instructionViewVisible
        }

    private val snapHelper = PagerSnapHelper()

    /**
     * The lazy adapter is used only through pptPreviewRecyclerViewAdapter.
     */
    private val pptPreviewRecyclerViewAdapterLazy = lazy<PPTPreviewAdapter> {
        PPTPreviewAdapter()
    }

    private val pptPreviewRecyclerViewAdapter
        get() = pptPreviewRecyclerViewAdapterLazy.value

    /**
     * The views faded by fadeOutControls and fadeInControls; they are assigned once in the
     * constructor.
     */
    private val controlViews: Array<View>

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    ) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.easy_create_course_layout_ppt_preview, this)
        findViewById<AppCompatImageView>(R.id.appCompatImageViewNext).run {
            setOnClickListener(this@PPTPreviewView)
        }
        findViewById<AppCompatImageView>(R.id.appCompatImageViewPrevious).run {
            setOnClickListener(this@PPTPreviewView)
        }
        controlViews = arrayOf(
            findViewById<AppCompatTextView>(R.id.appCompatTextViewPageIndicator),
            findViewById<AppCompatImageView>(R.id.appCompatImageViewPrevious),
            findViewById<AppCompatImageView>(R.id.appCompatImageViewNext)
        )
        findViewById<RecyclerView>(R.id.recyclerViewPreview).run {
            adapter = pptPreviewRecyclerViewAdapter
        }
        findViewById<RecyclerView>(R.id.recyclerViewPreview).run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        // The snap helper has to be attached before currentPageIndex can report a page, because
        // the getter asks it for the snapped view.
        snapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerViewPreview))
        findViewById<RecyclerView>(R.id.recyclerViewPreview).run {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Reads the snapped page on each scroll callback and dispatches only when it
                    // differs from the last one seen.
                    currentPageIndex.apply {
                        if (lastPageIndex != this) {
                            dispatchPageChange(lastPageIndex, this)
                            lastPageIndex = this
                        }
                    }
                }
            })
        }
    }

    /**
     * Null when the snap helper finds no view, for example before layout or when there are no
     * pages.
     */
    var currentPageIndex: Int?
        get() {
            // The current page is the item the snap helper has snapped to
            val snapView = snapHelper.findSnapView(findViewById<RecyclerView>(R.id.recyclerViewPreview).layoutManager)
            var index: Int? = null
            snapView?.let {
                index = findViewById<RecyclerView>(R.id.recyclerViewPreview).getChildAdapterPosition(snapView)
            }
            return index
        }
        set(value) {
            // The indicator is set right away, before the scroll has happened, so it shows the
            // requested page even if no scroll callback follows.
            setPageIndicatorText(value, totalPageCount)
            value?.run {
                scrollToPage(this, false)
            }
        }

    /**
     * Derived from imageUris, so an empty or null list counts as 0 pages.
     */
    var totalPageCount: Int
        get() {
            return imageUris?.size ?: 0
        }
        private set(value) {
            setPageIndicatorText(currentPageIndex, totalPageCount)
        }

    var imageUris: Array<String>?
        get() = pptPreviewRecyclerViewAdapter.getImageUris()
        set(value) {
            pptPreviewRecyclerViewAdapter.setImageUris(value)
            pptPreviewRecyclerViewAdapter.notifyDataSetChanged()
            // Returns to the first page after new data; with 3 URIs the indicator reads "1/3".
            currentPageIndex = 0
        }

    var isFullScreen: Boolean
        get() = fullScreen
        set(value) {
            fullScreen = value
            findViewById<AppCompatTextView>(R.id.appCompatTextViewPageIndicator).layoutParams?.run {
                (this as? MarginLayoutParams)?.apply {
                    // In full screen the indicator is pushed down to 57dp from the top instead of
                    // 12dp.
                    topMargin = (if (fullScreen) DpConverter.dpToPxFloat(MainApplication.getInstance(), 57) else
                        DpConverter.dpToPxFloat(
                            MainApplication.getInstance(),
                            12
                        )).toInt()

                }
            }
            // Editing margins in place does not re-lay-out the view, so a layout pass is requested
            // to apply them.
            findViewById<AppCompatTextView>(R.id.appCompatTextViewPageIndicator).requestLayout()

        }

    private val animationDuration = 1500L

    /**
     * Set as soon as a fade starts, not when its animation ends.
     */
    private var controlsVisible = true

    /**
     * Animates the alpha of all three controls from 1 to 0 in parallel, or sets it to 0 at once
     * when animation is false. The views stay in place and keep their visibility.
     */
    fun fadeOutControls(animation: Boolean) {
        if (animation) {
            controlViews.mapTo(mutableListOf<Animator>()) { controlView ->
                ObjectAnimator.ofFloat(controlView, ALPHA, 1f, 0f)
            }.apply animators@{
                AnimatorSet().apply {
                    playTogether(this@animators)
                    start()
                }
            }
        } else {
            controlViews.forEach {
                it.alpha = 0f
            }
        }
        controlsVisible = false
    }

    fun fadeInControls(animation: Boolean) {
        if (animation) {
            controlViews.mapTo(mutableListOf<Animator>()) { controlView ->
                ObjectAnimator.ofFloat(controlView, ALPHA, 0f, 1f)
            }.apply animators@{
                AnimatorSet().apply {
                    playTogether(this@animators)
                    start()
                }
            }
        } else {
            controlViews.forEach {
                it.alpha = 1f
            }
        }
        controlsVisible = true
    }

    fun isControlsVisible() = controlsVisible

    /*-------------------------------------------- 页面内部算法 业务方法 --------------------------------------------*/
    private fun dispatchPageChange(lastPageIndex: Int?, newPageIndex: Int?) {
        // The indicator is refreshed before the external listener runs, so the listener sees the
        // new text.
        refreshPageIndicator(lastPageIndex, newPageIndex)
        onCurrentPageIndexChangeListener?.invoke(lastPageIndex, newPageIndex)
    }

    private fun refreshPageIndicator(lastPageIndex: Int?, newPageIndex: Int?) {
        setPageIndicatorText(newPageIndex, totalPageCount)
    }

    private fun setPageIndicatorText(pageIndex: Int?, totalPageCount: Int?) {
        // Converts the zero-based index to one-based text: page 0 of 5 reads "1/5". If either
        // value is null the text is cleared.
        findViewById<AppCompatTextView>(R.id.appCompatTextViewPageIndicator).text =
            if (pageIndex != null && totalPageCount != null) "${pageIndex + 1}/$totalPageCount" else null

    }

    var onRecyclerViewPreviewClickListener: View.OnClickListener? = null
        set(value) {
            field = value
            // Rebinds all pages so each image view takes the new listener, since the listener is
            // applied only in loadImage.
            pptPreviewRecyclerViewAdapter.notifyDataSetChanged()
        }

    /**
     * Matches the clicked view against the arrow buttons by id; other ids are ignored.
     */
    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            findViewById<AppCompatImageView>(R.id.appCompatImageViewNext).id -> {
                showNextPage()
            }
            findViewById<AppCompatImageView>(R.id.appCompatImageViewPrevious).id -> {
                showPreviousPage()
            }
        }
    }

    /**
     * Moves one page forward and clamps at the last page: with 5 pages, index 4 gives 5, which is
     * clamped to 4. With no snapped page it jumps to the last page.
     */
    protected fun showNextPage() {
        (currentPageIndex?.run {
            this + 1
        } ?: totalPageCount - 1)
            .apply {
                currentPageIndex = if (this < totalPageCount) this else totalPageCount - 1
            }
    }

    /**
     * Moves one page back and clamps at 0. With no snapped page it goes to page 0.
     */
    protected fun showPreviousPage() {
        (currentPageIndex?.run {
            this - 1
        } ?: 0)
            .apply {
                currentPageIndex = if (this < 0) 0 else this
            }
    }

    /**
     * Animates the scroll; the scroll listener reports the page change once the snap settles.
     */
    fun smoothScrollToPage(pageIndex: Int) {
        findViewById<RecyclerView>(R.id.recyclerViewPreview).smoothScrollToPosition(pageIndex)
    }

    /**
     * Jumps without animation by default; currentPageIndex uses this with smoothScroll false.
     */
    fun scrollToPage(pageIndex: Int, smoothScroll: Boolean = false) {
        if (smoothScroll) {
            findViewById<RecyclerView>(R.id.recyclerViewPreview).smoothScrollToPosition(pageIndex)
        } else {
            findViewById<RecyclerView>(R.id.recyclerViewPreview).scrollToPosition(pageIndex)
        }
    }

    /**
     * Inner class so that view holders can reach onRecyclerViewPreviewClickListener. It keeps its
     * own URI array, which imageUris reads and writes.
     */
    private inner class PPTPreviewAdapter : RecyclerView.Adapter<PageViewHolder>() {
        private var mImageUris: Array<String>? = null

        fun getImageUris(): Array<String>? {
            return mImageUris
        }

        fun setImageUris(imageUris: Array<String>?) {
            mImageUris = imageUris
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            return PageViewHolder(parent.context)
        }

        override fun getItemCount(): Int {
            return mImageUris?.size ?: 0
        }

        override fun onBindViewHolder(
            holder: PageViewHolder,
            position: Int
        ) {
            // Clears first so a recycled view does not show the previous page's image while the
            // new one loads.
            holder.clearImage()
            mImageUris?.run {
                get(position)
            }?.apply {
                holder.loadImage(this)
            }
        }

    }

    /**
     * Each page is a bare image view that fills the RecyclerView in both directions, so one page
     * fills the viewport.
     */
    private inner class PageViewHolder(context: Context) : RecyclerView.ViewHolder(AppCompatImageView(context)) {
        init {
            itemView.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        fun clearImage() {
            loadImage(null)
        }

        /**
         * Glide is given the URL even when it is null, so a null URL clears the view. The click
         * listener is attached only when there is a URL and removed otherwise.
         */
        fun loadImage(url: String?) {
            val appCompatImageView = (itemView as? AppCompatImageView)
            appCompatImageView?.run {
                Glide.with(this).load(url).into(appCompatImageView)
                url?.apply {
                    setOnClickListener(onRecyclerViewPreviewClickListener)
                } ?: setOnClickListener(null)
            }

        }

    }
}
