/*
 * Draws a filled circle centred in the view, with a diameter equal to the smaller of the measured
 * width and height, and an optional line of text centred inside it. Colours and text are public
 * properties and are read at draw time. When textSize is null, the font size is taken from the
 * circle's size.
 */
package com.ximalaya.kidknowledge.views.easycreatecourse

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.ximalaya.kidknowledge.utils.DpConverter

class RoundIndicatorView : View {

    var bgColor = Color.parseColor("#0084ff")
    var text: String? = null
    var textColor = Color.WHITE
    var textSize: Int? = null
    private val paint = Paint()

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        canvas ?: return
        // Despite its name, this is the circle's diameter. For a 100×60 view it is 60, so left is
        // 20, top is 0, and the circle is centred at (50, 30) with radius 30.
        val radius =
            if (measuredWidth > measuredHeight) measuredHeight else measuredWidth
        val left = (measuredWidth - radius) / 2
        val top = (measuredHeight - radius) / 2

        paint.color = bgColor
        canvas.drawCircle(
            (left + radius / 2).toFloat(),
            (top + radius / 2).toFloat(),
            (radius / 2).toFloat(),
            paint
        )
        text?.run {
            // textSize is in dp and converted back to pixels below. For a 60px diameter at density
            // 2, the default is 30/2 = 15dp, which is 30px, half the diameter.
            val size: Int = textSize ?: pxToDp(radius)
            paint.textSize = DpConverter.dpToPxFloat(dp = size)
            paint.textAlign = Paint.Align.CENTER
            paint.color = textColor
            // Shift the baseline so the text is vertically centred in the circle
            canvas.drawText(
                this, (left + radius / 2).toFloat(),
                (top + radius / 2 - (paint.fontMetrics.top + paint.fontMetrics.bottom) / 2),
                paint
            )
        }

    }

    // Default text size in dp: half of the given pixel size
    private fun pxToDp(pxValue: Int): Int {
        val scale = resources.displayMetrics.density
        return ((pxValue / 2).toFloat() / scale).toInt()
    }
}
