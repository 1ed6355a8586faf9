/*
 * Draws a horizontal bar whose colored child is a fraction of this layout's width. The progress
 * setter and onSizeChanged both recompute that width into one shared params object. Because of
 * this, a value set before layout takes effect once the size is known.
 */
package com.ximalaya.kidknowledge.views.easycreatecourse

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.FloatRange

class LinearProgressView @JvmOverloads constructor(
        context: Context,

        attrs: AttributeSet? = null,

        defStyle: Int = 0

) : FrameLayout(context, attrs, defStyle) {

    private val progressColor: Int by lazy {
        Color.parseColor("#0084FF")
    }

    private val progressView: View by lazy {
        View(context).apply {
            setBackgroundColor(progressColor)
        }
    }

    private val progressParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)

    /**
     * Values outside 0 to 1 throw before anything changes. Example: a measured width of 300 px and
     * progress 0.25 give a 75 px bar. Before the first layout, measuredWidth is 0, so the bar
     * stays empty.
     */
    @FloatRange(from = 0.0, to = 1.0)
    var progress: Float = 0F
        set(value) {
            validateProgress(value)
            progressParams.width = (measuredWidth * value).toInt()
            progressView.layoutParams = progressParams
            field = value
        }

    init {
        // Gives the layout editor preview a half-filled bar.
        if (isInEditMode) {
            progress = 0.5F
        }
        addView(progressView, progressParams)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        progressParams.width = (w * progress).toInt()
        progressView.layoutParams = progressParams
    }

    private fun validateProgress(progress: Float) {
        if (progress < 0 || progress > 1) {
            throw IllegalArgumentException("Progress in wrong range. current = $progress(range: [0, 1])")
        }
    }
}
