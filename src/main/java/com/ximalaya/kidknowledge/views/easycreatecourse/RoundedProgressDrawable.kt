/*
 * Draws a rounded progress bar in three passes: a white rounded rectangle, a light fill from the
 * left sized by progress, and a grey 1dp border on top. The fill uses SRC_ATOP, so it lands only
 * on pixels the white rectangle already covers and keeps its rounded corners. Setting progress
 * calls invalidateSelf. targetView lets draw give that view a hardware layer under hardware
 * acceleration.
 */
package com.ximalaya.kidknowledge.views.easycreatecourse

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.IntRange
import com.ximalaya.kidknowledge.utils.dpToPxFloat
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils

class RoundedProgressDrawable(targetView: View? = null) : Drawable() {

    var targetView = targetView
        set(value) {
            field = value
        }

    /**
     * Fraction of the width to fill, expected in 0 to 1. The setter does not clamp it.
     */
    @IntRange(from = 0, to = 1)
    var progress: Float = 0f
        set(value) {
            field = value
            invalidateSelf()
        }


    private val paint = Paint().apply {
        isDither = true
        isAntiAlias = true
    }
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    private val progressRect = RectF()
    private val backgroundColor = Color.WHITE
    private val progressColor = Color.parseColor("#E8F4FF")
    private val borderColor = Color.parseColor("#EDEDED")

    override fun draw(canvas: Canvas) {
        // Gives the view a hardware layer so the SRC_ATOP fill composites against the view's own
        // offscreen pixels. Without a target view, only an error is logged.
        if (canvas.isHardwareAccelerated) {
            targetView?.run {
                setLayerType(View.LAYER_TYPE_HARDWARE, null)
            } ?: let {
                LogUtils.error("You donn't set the target view which use this drawable, may cause some display error, with hardware accelerated on")
            }
        }

        val drawBounds = bounds
        // 边框宽度
        val borderWidth = 1.dpToPxFloat()

        val progressBounds = RectF(0f, 0f, drawBounds.width().toFloat(), drawBounds.height().toFloat())
        // Insetting by half the stroke width keeps the centred border inside the bounds. The sizes
        // come from bounds, but drawing starts at the canvas origin.
        progressBounds.inset(borderWidth / 2f, borderWidth / 2f)
        paint.color = backgroundColor
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(progressBounds, 4.dpToPxFloat(), 4.dpToPxFloat(), paint)

        paint.color = progressColor
        paint.style = Paint.Style.FILL
        paint.xfermode = xfermode
        // Example: 200x40px bounds with a 2px border give progressBounds from 1 to 199, so the
        // width is 198. Progress 0.5 puts the right edge at 99.
        progressRect.set(progressBounds.left, progressBounds.top, progress * progressBounds.width(), progressBounds.height())
        canvas.drawRect(progressRect, paint)
        paint.xfermode = null

        paint.color = borderColor
        paint.strokeWidth = borderWidth
        paint.style = Paint.Style.STROKE
        canvas.drawRoundRect(progressBounds, 4.dpToPxFloat(), 4.dpToPxFloat(), paint)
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
