/*
 * Provides a load-more footer for the swipe layout that shows only a progress spinner, 24 dp
 * square and centred.
 */
package com.ximalaya.kidknowledge.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeLoadMoreFooterLayout

/**
 * 说明：加载更多的底部视图，仅有一个居中的ProgressBar
 */
class XMSwipeLoadMoreFooterView @JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :  SwipeLoadMoreFooterLayout(context, attributeSet, defStyle) {


    init {
        val dimension = 24
        // Converts dp to pixels and truncates the result: density 3.0 gives 72 px, and density
        // 1.33 gives 31 px.
        val dimensionPixelSize = (dimension * context.resources.displayMetrics.density).toInt()
        val progressBar  = ProgressBar(context)
        val layoutParams = FrameLayout.LayoutParams(dimensionPixelSize,dimensionPixelSize)
        layoutParams.gravity = Gravity.CENTER
        addView(progressBar ,layoutParams)
    }
}
