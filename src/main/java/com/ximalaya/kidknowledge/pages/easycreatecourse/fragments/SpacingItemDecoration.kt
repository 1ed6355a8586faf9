/*
 * Adds vertical gaps around RecyclerView rows. The top offset depends on the row's adapter
 * position, and the last row also gets bottom space.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.utils.dpToPxRounded

internal class SpacingItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        val childAdapterPosition = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter
        // True only for the final item, for example itemCount 5 and position 4.
        val reachEnd = adapter != null && adapter.itemCount == childAdapterPosition + 1
        if (reachEnd) {
            outRect.bottom = 28.dpToPxRounded()
        }
        // Top gaps in dp are 16 for the first row, 28 for the second and 12 for every other row,
        // then converted to pixels.
        val topSpacing = when (childAdapterPosition) {
            0 -> 16
            1 -> 28
            else -> 12
        }
        outRect.top = topSpacing.dpToPxRounded()
    }
}
