/*
 * Draws a blue filled oval spanning the canvas, with a white label centred on it made of "P" and
 * the page number.
 */
package com.ximalaya.kidknowledge.views.easycreatecourse

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.TypedValue

class PageBadgeDrawable : Drawable() {

    /**
     * A null value renders as "Pnull", because the string template turns null into that text.
     */
    var pageNumber: Int? = null

    private val ovalRect = RectF()
    private val fillPaint = Paint().apply {
        color = Color.parseColor("#0084FF")
        isAntiAlias = true
        isDither = true
    }
    private val textPaint = TextPaint().apply {
        color = Color.WHITE
        // 15sp is converted using the system display metrics, not those of an app context.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, Resources.getSystem().displayMetrics)
    }

    override fun draw(canvas: Canvas) {
        ovalRect.set(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        canvas.drawOval(ovalRect, fillPaint)
        val text = "P$pageNumber"
        val textWidth = textPaint.measureText(text)
        // x centres the measured text width. The baseline sits half the free height down, minus
        // the ascent, which is negative. Example: height 60, textSize 40 and ascent -37 give a
        // baseline of 10 + 37 = 47.
        canvas.drawText(text, (canvas.width - textWidth) / 2f
                , (canvas.height - textPaint.textSize) / 2f - textPaint.fontMetrics.ascent, textPaint)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

}
