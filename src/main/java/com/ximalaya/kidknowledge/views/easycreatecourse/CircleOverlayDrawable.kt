/*
 * Draws a filled oval across the whole canvas using maskPaint's default colour, then draws the
 * given drawable on top of it. The drawable is bounded to a square as wide as the canvas. The same
 * paint and rect are reused on every draw.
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

class CircleOverlayDrawable(val originalDrawable: Drawable) : Drawable() {

    val maskPaint = Paint()
    val maskRect = RectF()

    override fun draw(canvas: Canvas) {
        val height = canvas.height
        val width = canvas.width
        maskRect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawOval(maskRect, maskPaint)

        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        originalDrawable.setBounds(0, 0, width, width)
        originalDrawable.draw(canvas)
        // Clearing the mode leaves maskPaint plain for the next oval.
        maskPaint.xfermode = null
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
