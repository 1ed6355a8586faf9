package com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.choosetags

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.kidknowledge.utils.dpToPxRounded

/**
 * Wraps items left to right into fixed-height lines. Every item is laid out on each layout pass,
 * and scrolling only shifts the children that already exist.
 */
class TagLayoutManager : RecyclerView.LayoutManager() {

    /**
     * scrollVerticallyBy keeps this in 0..contentHeight - height.
     */
    private var scrollOffset = 0
    private var contentHeight = 0
    private val horizontalSpacing: Int = 8.dpToPxRounded()
    private val topPadding: Int = 12.dpToPxRounded()
    private val lineHeight: Int = 32.dpToPxRounded()

    sealed class ScrollDirection {
        object ForwardDirection : ScrollDirection()
        object BackwardDirection : ScrollDirection()
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        // Views without their own params, such as TagAdapter's code-built text views, get
        // wrap-content width and a 40dp height.
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, DpConverter.dpToPxFloat(dp = 40).toInt())
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        recycler ?: return 0
        // no scroll when total height is less than vertical space
        if (contentHeight <= height) {
            return 0
        }
        // The scroll is clamped to the content. For example, with contentHeight 1000, height 600,
        // offset 350 and dy 100, the offset becomes 400 and only 50 is consumed.
        var delta = dy
        val previousOffset = scrollOffset
        scrollOffset += delta
        when {
            scrollOffset < 0 -> {
                scrollOffset = 0
                delta = -previousOffset
            }
            scrollOffset > contentHeight - height -> {
                scrollOffset = contentHeight - height
                delta = contentHeight - height - previousOffset
            }
        }
        // Children move opposite to the scroll, so scrolling down by 50 moves them up by 50.
        offsetChildrenVertical(-delta)
        // Returning the clamped distance tells RecyclerView how much of dy was consumed. The rest
        // counts as overscroll.
        return delta
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        recycler ?: return
        // An empty adapter clears all children and leaves contentHeight unchanged.
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            return
        }
        //Take a view snapshot from recycler
        detachAndScrapAttachedViews(recycler)
        //Lay out all children and compute content height
        contentHeight = layoutAllChildren(recycler)
        scrollOffset = scrollOffset.coerceIn(0, maxOf(0, contentHeight - height))
        offsetChildrenVertical(-scrollOffset)
    }

    /**
     * Lays out every adapter item and returns the total content height. The result is not limited
     * to the visible area.
     */
    private fun layoutAllChildren(recycler: RecyclerView.Recycler): Int {
        // cursor[0]: horizontal offset in the current line, cursor[1]: top of the current line
        val cursor = IntArray(2)
        cursor[1] = topPadding
        for (position in 0 until itemCount) {
            val child = recycler.getViewForPosition(position)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            var childWidth = getDecoratedMeasuredWidth(child)
            val childHeight = getDecoratedMeasuredHeight(child)
            // The item wraps when the spacing plus its width no longer fits. For example, with
            // width 300 and spacing 8, items of 100, 120 and 90 start at lefts 8 and 108. The
            // third gives 220 + 8 + 90 = 318 > 300, so it starts a new line at left 8.
            if (cursor[0] + horizontalSpacing + childWidth > width) {
                // A child wider than the container is clamped to the container width less the inset.
                if (childWidth > width - horizontalSpacing) {
                    childWidth = width - horizontalSpacing
                }
                if (cursor[0] > 0) {
                    moveToNextLine(cursor)
                }
            }
            // horizontalSpacing acts only as a left inset for each line. cursor[0] advances by the
            // child width alone, so neighbouring items sit edge to edge apart from their margins.
            val left = horizontalSpacing + cursor[0]
            val top = cursor[1]
            layoutDecoratedWithMargins(child, left, top, left + childWidth, top + childHeight)
            cursor[0] += childWidth
        }
        // The last line's top, plus one line, plus a bottom padding equal to topPadding. With
        // topPadding 12 and lineHeight 32, two lines give 12 + 44 + 32 + 12 = 100.
        return cursor[1] + lineHeight + topPadding
    }

    private fun moveToNextLine(cursor: IntArray) {
        cursor[0] = 0
        // Lines advance by the fixed lineHeight plus topPadding, whatever the measured child
        // height.
        cursor[1] = cursor[1] + lineHeight + topPadding
    }

    private fun scanForward(
        recycler: RecyclerView.Recycler,
        fillGaps: Boolean = false,
        mustBeInBounds: Boolean = true
    ): Int {
        var lastVerticalOffset = 0
        //First add from last child
        getChildAt(childCount - 1)?.let {
            var offsetWidth = getDecoratedRight(it)
            //Set vertical bounds based on the last child
            lastVerticalOffset = getDecoratedTop(it)
            val startPosition = getViewPosition(it)
            val childRect = Rect()
            for (position in startPosition + 1 until itemCount) {
                if (mustBeInBounds && isBelowLimit(lastVerticalOffset)) {
                    return lastVerticalOffset
                }
                val child = recycler.getViewForPosition(position)
                //Measure
                measureChildWithMargins(child, 0, 0)
                //Get width
                val width = getDecoratedMeasuredWidth(child)
                if (!fillGaps) {
                    addView(child)
                } else {
                    recycler.recycleView(child)
                }
                //检测宽度是否超出了view的界限
                if (offsetWidth + width > this.width) {
                    //We don't fit at all
                    //Add our height offset to the offsetHeight
                    lastVerticalOffset += lineHeight
                    //Drop to a second row
                    childRect.left = 0
                    childRect.top = lastVerticalOffset
                    childRect.bottom = lastVerticalOffset + lineHeight
                    //Update offsets
                    if (width > this.width) {
                        //Special case, the item won't fit on the whole row, shove it in a fill row
                        //Add to anchor so the next view gets added in the correct row
                        lastVerticalOffset += lineHeight
                        offsetWidth = 0
                        //Right child to everything
                        childRect.right = this.width
                    } else {
                        //Just drop down to the second row
                        offsetWidth = 0 + width
                        //Right child to just our width
                        childRect.right = width
                    }
                    if (!fillGaps) {
                        layoutDecoratedWithMargins(
                            child,
                            childRect.left,
                            childRect.top,
                            childRect.right,
                            childRect.bottom
                        )
                    }
                } else {
                    //Calculate left and right edges
                    childRect.left = offsetWidth
                    childRect.right = (offsetWidth + width)
                    //Calculate top and bottom edges
                    childRect.top = lastVerticalOffset
                    childRect.bottom = lastVerticalOffset + lineHeight
                    //Deploy child
                    if (!fillGaps) {
                        layoutDecoratedWithMargins(
                            child,
                            childRect.left,
                            childRect.top,
                            childRect.right,
                            childRect.bottom
                        )
                    }
                    //Increase the horizontal offset
                    offsetWidth += width
                }
            }
        }
        return lastVerticalOffset
    }

    private fun scanBackward(
        recycler: RecyclerView.Recycler,
        fillGaps: Boolean = false,
        mustBeInBounds: Boolean = true
    ): Int {
        var firstOffset = 0
        getChildAt(0)?.let {
            //Set vertical bounds based on top-most view
            firstOffset = getDecoratedTop(it)
            //Jump head first into each new line
            val viewPosition = getViewPosition(it)
            for (anchor in (0..viewPosition - 1).reversed()) {
                //Keep filling bottom-up until you hit the top of the container
                firstOffset -= lineHeight
                //Re-grab our reference to the current view to prevent weird indexOOB crashes
                val first =
                    getViewPosition(it)
                val placedChildren = ArrayList<Int>()
                var widthSoFar = 0
                //Loop backward from first visible view
                for (firstIndex in (first - 1) downTo 0) {
                    val next = recycler.getViewForPosition(firstIndex)
                    addView(next, 0)
                    measureChildWithMargins(next, 0, 0)
                    widthSoFar += getDecoratedMeasuredWidth(next)
                    if (widthSoFar > width) {
                        break
                    } else {
                        placedChildren.add(0, firstIndex)
                        detachAndScrapView(next, recycler)
                    }
                }//Fill the entire line
                var widthOffset = 0
                var lastView: View? = null
                for (i in placedChildren) {
                    lastView = recycler.getViewForPosition(i)
                    addView(lastView, i)
                    measureChildWithMargins(lastView, 0, 0)
                    val width = getDecoratedMeasuredWidth(lastView)
                    layoutDecoratedWithMargins(
                        lastView,
                        widthOffset,
                        firstOffset,
                        widthOffset + width,
                        firstOffset + lineHeight
                    )
                    widthOffset += width
                }
                lastView ?: return firstOffset
                val bottom = getDecoratedBottom(lastView)
                if (anchor == 0 || (mustBeInBounds && isAboveStart(bottom))) {
                    break
                }
            }//Scan from each line start to fill the line
        }
        return firstOffset
    }

    private fun scanByDirection(
        direction: ScrollDirection,
        recycler: RecyclerView.Recycler,
        fillGaps: Boolean = false,
        mustBeInBounds: Boolean = true
    ): Int {
        return if (childCount == 0) {
            //Scan forward when there are no views
            val view = recycler.getViewForPosition(0)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            //Get width
            val size = getDecoratedMeasuredWidth(view)
            //Use that width as the base line
            val width = if (size > this.width) this.width else size
            //Lay it out
            if (fillGaps) {
                layoutDecoratedWithMargins(view, 0, 0, width, lineHeight)
            }
            //Continue scanning out the rest of the views
            val forwardDirection = scanForward(recycler, fillGaps, mustBeInBounds)
            if (fillGaps) {
                detachAndScrapView(view, recycler)
                recycler.recycleView(view)//detach + re-pool
            }
            forwardDirection
        } else {
            when (direction) {
                ScrollDirection.ForwardDirection -> scanForward(
                    recycler,
                    fillGaps,
                    mustBeInBounds
                )
                ScrollDirection.BackwardDirection -> scanBackward(
                    recycler,
                    fillGaps,
                    mustBeInBounds
                )
            }
        }
    }

    /**
     * After view placement has completed, prune any views that are
     * no longer visible from the RecyclerView's adapter.
     */
    private fun recycleOutOfBounds(
        direction: ScrollDirection,
        recycler: RecyclerView.Recycler
    ) {
        if (direction == ScrollDirection.ForwardDirection) {
            //Scrolling Up
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val bottom = child?.let {
                    getDecoratedBottom(it)
                } ?: continue
                if (isAboveStart(bottom)) {
                    //Item can be marked as dead
                    removeAndRecycleView(child, recycler)
                }
            }
        } else if (direction == ScrollDirection.BackwardDirection) {
            //Scrolling Down
            //Start at last index
            for (i in (0..childCount).reversed()) {
                val child = getChildAt(i)
                val top = child?.let {
                    getDecoratedTop(it)
                } ?: continue
                if (isBelowLimit(top)) {
                    //Item can be marked as dead
                    removeAndRecycleView(child, recycler)
                }
            }
        }
    }

    private fun computeTotalHeight(recycler: RecyclerView.Recycler): Int {
        //Force a forward scan, but don't fill the child positions, and don't check for bounds
        return scanByDirection(
            ScrollDirection.ForwardDirection,
            recycler,
            fillGaps = true,
            mustBeInBounds = false
        ) + lineHeight
    }

    private fun isBelowLimit(top: Int): Boolean {
        return top > height
    }

    private fun isAboveStart(bottom: Int): Boolean {
        return bottom < 0
    }

    private fun getViewPosition(view: View) =
        (view.layoutParams as? RecyclerView.LayoutParams)?.viewLayoutPosition ?: 0

    override fun canScrollHorizontally() = false

    override fun canScrollVertically() = true

}
