/*
 * Paints the scan overlay on each draw from the framing rectangle of the helper set through
 * setCameraManager: a translucent mask outside it, eight corner bars, an optional border and a
 * moving scan line. Nothing is drawn before a helper is set or after release() clears it. Each
 * draw moves the line down and schedules the next redraw of the frame area, so the animation lasts
 * as long as drawing does.
 */
package com.ximalaya.kidknowledge.pages.qrcode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * Draws the scan window over the camera preview: the area outside the camera helper's framing
 * rectangle is dimmed, the window gets corner marks, and a scan line moves down it and wraps.
 */
class ViewfinderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var cameraHelper: CameraHelper? = null
    private val colors = ViewfinderColors()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Top of the scan line in view pixels; it persists between draws.
     */
    private var scanLineTop = 0

    fun setCameraManager(cameraHelper: CameraHelper) {
        this.cameraHelper = cameraHelper
        invalidate()
    }

    fun release() {
        cameraHelper = null
    }

    override fun onDraw(canvas: Canvas) {
        // With no helper or no rectangle, nothing is drawn and no redraw is scheduled, which stops
        // the animation.
        val frame = cameraHelper?.framingRect ?: return
        val width = width
        val height = height
        paint.color = MASK_COLOR
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top.toFloat(), paint)
        // The side bands end at bottom + 1 and the right one starts at right + 1, so the rows top
        // to bottom and columns left to right stay unmasked, edges included.
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), (frame.bottom + 1).toFloat(), paint)
        canvas.drawRect((frame.right + 1).toFloat(), frame.top.toFloat(), width.toFloat(), (frame.bottom + 1).toFloat(), paint)
        canvas.drawRect(0f, (frame.bottom + 1).toFloat(), width.toFloat(), height.toFloat(), paint)

        paint.color = ContextCompat.getColor(context, colors.reactColor)
        val corner = CORNER_LENGTH
        val thick = CORNER_WIDTH
        val l = frame.left.toFloat()
        val t = frame.top.toFloat()
        val r = frame.right.toFloat()
        val b = frame.bottom.toFloat()
        // Each corner is two bars, CORNER_LENGTH long and CORNER_WIDTH thick, laid inward along
        // the frame's edges.
        canvas.drawRect(l, t, l + corner, t + thick, paint)
        canvas.drawRect(l, t, l + thick, t + corner, paint)
        canvas.drawRect(r - corner, t, r, t + thick, paint)
        canvas.drawRect(r - thick, t, r, t + corner, paint)
        canvas.drawRect(l, b - thick, l + corner, b, paint)
        canvas.drawRect(l, b - corner, l + thick, b, paint)
        canvas.drawRect(r - corner, b - thick, r, b, paint)
        canvas.drawRect(r - thick, b - corner, r, b, paint)

        // -1 means no border colour; after stroking, the style goes back to FILL, which the scan
        // line needs.
        if (colors.frameLineColor != -1) {
            paint.color = ContextCompat.getColor(context, colors.frameLineColor)
            paint.style = Paint.Style.STROKE
            canvas.drawRect(frame, paint)
            paint.style = Paint.Style.FILL
        }

        // For a frame from 100 to 400, the line starts at 100 and moves 6 px per draw; once its
        // top passes 396 (400 minus the line height) it goes back to 100.
        if (scanLineTop < frame.top || scanLineTop > frame.bottom - SCAN_LINE_HEIGHT) {
            scanLineTop = frame.top
        }
        paint.color = ContextCompat.getColor(context, colors.scanLineColor)
        canvas.drawRect(l + thick, scanLineTop.toFloat(), r - thick, (scanLineTop + SCAN_LINE_HEIGHT).toFloat(), paint)
        scanLineTop += SCAN_LINE_STEP
        // Only the frame rectangle is redrawn after 16 ms, since only the scan line moves.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom)
    }

    companion object {
        /**
         * Alpha 0x60 of 0xFF dims the preview to about 38 percent black.
         */
        private val MASK_COLOR = Color.argb(0x60, 0, 0, 0)
        private const val CORNER_LENGTH = 40f
        private const val CORNER_WIDTH = 8f
        private const val SCAN_LINE_HEIGHT = 4
        private const val SCAN_LINE_STEP = 6
        private const val ANIMATION_DELAY = 16L
    }
}
