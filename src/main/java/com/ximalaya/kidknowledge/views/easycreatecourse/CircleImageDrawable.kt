/*
 * Draws a wrapped drawable clipped to an oval that fills the canvas. draw paints the drawable into
 * an offscreen layer, masks it with an oval using DST_IN, then restores the layer so only the
 * masked result reaches the canvas.
 */
package com.ximalaya.kidknowledge.views.easycreatecourse

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable

class CircleImageDrawable : Drawable() {

    /**
     * Read on every draw, so assigning a new drawable shows up on the next redraw.
     */
    var drawable: Drawable? = null

    val maskPaint = Paint()
    val maskRect = RectF()

    override fun draw(canvas: Canvas) {
        // Sized square to the canvas width. A null drawable skips both calls, so nothing is
        // drawn.
        @Suppress("DEPRECATION")
        val layer = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        drawable?.setBounds(0, 0, canvas.width, canvas.width)
        drawable?.draw(canvas)
        // DST_IN keeps the layer's existing pixels only where the oval is drawn, so the corners
        // outside the oval become transparent.
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        maskRect.set(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        canvas.drawOval(maskRect, maskPaint)
        canvas.restoreToCount(layer)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
