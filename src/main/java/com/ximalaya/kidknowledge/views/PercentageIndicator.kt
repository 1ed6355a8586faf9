/*
 * Draws a circular progress ring with the percentage written in its centre. Thickness and colours
 * are read from XML attributes in init, and their setters keep the three paints in step. On each
 * draw, onDraw fits a square into the view and stores it in arcRect. It then turns percentage into
 * start and sweep angles and draws the background arc, the foreground arc and the centred text in
 * that order, so the foreground is painted over the background.
 */
package com.ximalaya.kidknowledge.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.IntRange
import com.ximalaya.kidknowledge.R

class PercentageIndicator @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attributeSet, defStyle) {

    /**
     * Stroke width in pixels for both arcs. The setter pushes it into both paints, and half of it
     * goes into the inset in onDraw so the stroke stays inside the view.
     */
    var circleThickness = 10
        set(value) {
            field = value
            applyStrokeWidth(bgPaint, value)
            applyStrokeWidth(fgPaint, value)
        }

    /**
     * Extra margin of 4 dp, converted to pixels, kept between the ring's stroke and the view edge;
     * at density 2 this is 8.
     */
    val protectedEdge = 4 * resources.displayMetrics.density

    var fgColor = Color.BLUE
        set(value) {
            field = value
            fgPaint.color = value
        }

    var bgColor = Color.LTGRAY
        set(value) {
            field = value
            bgPaint.color = value
        }

    var textColor = Color.DKGRAY
        set(value) {
            field = value
            percentagePaint.color = value
        }

    /**
     * The range annotation is only a lint hint. The XML value is clamped with coerceIn in init,
     * and the value is read on each draw for both the sweep and the text.
     */
    @IntRange(from = 0, to = 100)
    var percentage = 50

    /**
     * Start angle and sweep in degrees, rebuilt by computeArcAngles on every draw.
     */
    private var fgArc = Pair(0f, 0f)
    private var bgArc = Pair(0f, 0f)

    private val bgPaint: Paint = Paint().also {
        it.color = bgColor
        it.isAntiAlias = true
        it.isDither = true
        it.strokeWidth = circleThickness.toFloat()
        it.style = Paint.Style.STROKE
    }

    private val textBounds = Rect()

    private val fgPaint: Paint = Paint().also {
        it.color = fgColor
        it.isAntiAlias = true
        it.isDither = true
        it.strokeWidth = circleThickness.toFloat()
        it.style = Paint.Style.STROKE
        it.strokeCap = Paint.Cap.ROUND
    }

    private val percentagePaint = TextPaint().also {
        it.color = textColor
        it.isAntiAlias = true
        it.isDither = true
    }

    /**
     * Returns the same TextPaint used for drawing, so changes made by callers take effect, except
     * textSize, which onDraw overwrites each time.
     */
    val percentageTextPaint: TextPaint get() = percentagePaint

    private val arcRect = RectF()

    /**
     * The same rect that onDraw fills, so it holds the bounds of the last drawn ring.
     */
    val arcRectF: RectF
        get() = arcRect

    /**
     * Runs after the paints are created, which the setters need because they write into them; each
     * assignment here goes through its setter.
     */
    init {
        context.obtainStyledAttributes(attributeSet, R.styleable.PercentageIndicator, defStyle, 0).apply {
            circleThickness = getDimensionPixelSize(R.styleable.PercentageIndicator_pi_thickness, 10)
            textColor = getColor(R.styleable.PercentageIndicator_pi_textColor, Color.DKGRAY)
            bgColor = getColor(R.styleable.PercentageIndicator_pi_bgColor, Color.BLUE)
            fgColor = getColor(R.styleable.PercentageIndicator_pi_fgColor, Color.LTGRAY)
            percentage = getInt(R.styleable.PercentageIndicator_pi_percentage, 0).coerceIn(0, 100)
            recycle()
        }
    }

    /**
     * Writes the width only when it differs from the paint's current value.
     */
    private fun applyStrokeWidth(paint: Paint, width: Int) {
        val lineWidth = paint.strokeWidth
        if (lineWidth != width.toFloat()) {
            paint.strokeWidth = width.toFloat()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        // Inset the square arc bounds by half the stroke plus the protected edge
        val inset = circleThickness / 2 + protectedEdge
        // Example: thickness 10 at density 2 gives inset = 5 + 8 = 13 and doubleInset = 26.
        val doubleInset = inset + inset

        val left: Float
        val top: Float
        val right: Float
        val bottom: Float
        // Full measured length of the shorter side, before the inset, used only to scale the text.
        val arcSide: Int

        // The ring is a square on the shorter side, centred along the longer one. Example: 200 ×
        // 300 with inset = 13 gives the rect (13, 63, 187, 237).
        if (measuredHeight > measuredWidth) {
            left = 0f + inset
            top = inset + (measuredHeight - measuredWidth) / 2f
            right = measuredWidth + left - doubleInset
            bottom = measuredWidth + top - doubleInset
            arcSide = measuredWidth
        } else {
            top = 0f + inset
            left = inset + (measuredWidth - measuredHeight) / 2f
            bottom = measuredHeight + top - doubleInset
            right = measuredHeight + left - doubleInset
            arcSide = measuredHeight
        }

        // Text size is 12/50 of the side; for example, a 200-pixel side gives 48.
        val textSize = arcSide / 50f * 12f

        arcRect.set(left, top, right, bottom)
        computeArcAngles()
        drawBackgroundArc(canvas)
        drawForegroundArc(canvas)

        drawPercentageText(canvas, textSize)
    }

    // Foreground sweeps clockwise from 12 o'clock; background covers the rest of the circle
    private fun computeArcAngles() {
        // Canvas angles run clockwise from 3 o'clock, so -90 is 12 o'clock. The sweep is the
        // percentage of 360; for example, 25 gives 90 degrees, ending at 3 o'clock.
        fgArc = Pair(-90f, percentage * 360f / 100)
        val bgFirst = fgArc.first + fgArc.second
        val delta = 360f - bgFirst
        bgArc = Pair(bgFirst, delta)
    }

    private fun drawBackgroundArc(canvas: Canvas?) {
        canvas ?: return
        canvas.drawArc(arcRect, bgArc.first, bgArc.second, false, bgPaint)
    }

    private fun drawForegroundArc(canvas: Canvas?) {
        canvas ?: return
        canvas.drawArc(arcRect, fgArc.first, fgArc.second, false, fgPaint)
    }

    private fun drawPercentageText(canvas: Canvas?, textSize: Float) {
        canvas ?: return
        val text = "$percentage%"
        percentagePaint.textSize = textSize
        percentagePaint.getTextBounds(text, 0, text.length, textBounds)
        // x is the ring's centre minus half the measured text width. drawText places the baseline
        // at y, so the baseline is set half the text height below the centre, then shifted by
        // baselineShift.
        canvas.drawText(text, arcRect.left + arcRect.width() / 2 - textBounds.width() / 2,
            arcRect.top + arcRect.height() / 2 + textBounds.height() / 2 + percentagePaint.baselineShift, percentagePaint)
    }
}
