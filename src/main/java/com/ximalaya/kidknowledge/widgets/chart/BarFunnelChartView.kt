/*
 * Draws a four-step funnel as bars whose heights are scaled against the first entry. Between each
 * pair of neighbouring bars it fills a light trapezoid joining their tops, and it shows the next
 * entry's label in a dark rounded bubble. onSizeChanged works out the baseline, the maximum bar
 * height and the gap width from the view size, and onDraw reads those fields, so nothing is drawn
 * correctly before the first layout. setData replaces the entries and triggers a redraw. The
 * layout and the three connector passes assume at least four entries, because they read list[i +
 * 1] for i up to 2.
 */
package com.ximalaya.kidknowledge.widgets.chart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.ximalaya.kidknowledge.utils.ChartUtils
import kotlin.math.abs
import kotlin.math.min

class BarFunnelChartView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * X of the left content edge, set from paddingStart in onSizeChanged.
     */
    var startX = 0
    /**
     * Baseline where every bar stands, with bottomSpace kept below it for the x-axis labels.
     */
    var startY = 0
    var topStartY = 0
    private var contentWidth = 0
    var contentHeight = 0

    /**
     * 柱形图高度和图表顶部内边距的距离
     */
    var chartTopSpace = ChartUtils.dpToPxF(24)

    /**
     * 柱形图之间的宽度
     */
    var dividerWidth = ChartUtils.dpToPx(13f)

    /**
     * 第一个柱形图距离左边距离
     */
    var leftSpace = ChartUtils.dpToPxF(12)

    /**
     * 底部需要预留高度给X轴显示
     */
    private val bottomSpace = ChartUtils.dpToPxF(21)

    /**
     * 柱形图的宽度
     */
    var barWidth = ChartUtils.dpToPx(40f)

    /**
     * 柱形图最大高度
     */
    private var barMaxHeight = ChartUtils.dpToPx(215f)


    var list: List<FunnelEntry> = listOf()

    var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = ChartUtils.dpToPx(1f).toFloat()
    }
    var textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = ChartUtils.dpToPx(12f).toFloat()
    }
    /**
     * Half the distance between ascent and descent, added to a y value to centre text vertically
     * on it. It is computed once, from the 12dp paint.
     */
    var textOffsetY = abs(textPaint.ascent() + textPaint.descent()) / 2

    var rect = RectF()
    var barPath = Path()
    var shadowPath = Path()

    /**
     * 气泡背景框
     */
    var bubbleRectF = RectF()


    /**
     * Recomputes geometry for four bars and three gaps. For example, with contentWidth 400,
     * leftSpace 12, a right margin of 12 and barWidth 40, dividerWidth = (400 - 12 - 12 - 160) / 3
     * = 72, truncated by toInt.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        startX = paddingStart
        startY = h - paddingBottom - bottomSpace.toInt()
        topStartY = paddingTop
        contentWidth = w - paddingStart - paddingEnd
        contentHeight = h - paddingTop - paddingBottom
        // Full bar height is what remains after the top space and the reserved axis space.
        barMaxHeight = (contentHeight - chartTopSpace - bottomSpace).toInt()
        dividerWidth =
            ((contentWidth - leftSpace - ChartUtils.dpToPxF(12) - (barWidth * 4)) / 3).toInt()
    }

    /**
     * 虚线
     */
    private val dashEffect: PathEffect =
        DashPathEffect(
            floatArrayOf(
                ChartUtils.dpToPx(2f).toFloat(),
                ChartUtils.dpToPx(2f).toFloat()
            ), 0f
        )

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn for an empty list; fewer than four entries throws
        // IndexOutOfBoundsException in the repeat loops.
        if (list.isEmpty()) return
        canvas?.apply {
            //设置虚线效果
            paint.pathEffect = dashEffect

            val lastInfo = list[0]
            val maxY = startY.toFloat()
            // The first entry defines full height; a value of 0 becomes 1 to avoid dividing by
            // zero.
            val allValue = lastInfo.value.toFloat().let { if (it == 0f) 1f else it }
            // First connector pass, drawn before the bars so they cover its edges.
            repeat(3) { i ->
                val x =
                    ((startX + leftSpace) + (i + 1) * (barWidth + dividerWidth) - dividerWidth / 2)
                // For example, with a first value of 200, a value of 50 and barMaxHeight 200, the
                // top lies 50 above maxY.
                val maxFirstHei =
                    maxY - list[i].value.toFloat() / allValue * barMaxHeight
                shadowPath.reset()

                // The trapezoid spans the gap: its left edge is at bar i's top height and its
                // right edge at bar i + 1's.
                shadowPath.moveTo(x - dividerWidth / 2, maxY)
                //底部
                shadowPath.lineTo(x + dividerWidth / 2, maxY)
                //当前高度2
                shadowPath.lineTo(
                    x + dividerWidth / 2,
                    (min(
                        maxY - list[i + 1].value / allValue * barMaxHeight,
                        maxY - ChartUtils.dpToPx(32f)
                    ))
                )
                //当前高度1
                shadowPath.lineTo(x - dividerWidth / 2, (min(maxFirstHei, maxY - ChartUtils.dpToPx(32f))))
                drawPath(shadowPath, paint.apply {
                    // The paint is shared, so it is reset before each use; this also clears the
                    // dash effect set above.
                    reset()
                    style = Paint.Style.FILL
                    color = ChartUtils.parseColor("#e5f3ff")
                })
            }

            list.forEachIndexed { index, entry ->
                val startX1 = startX + (barWidth + dividerWidth) * index + leftSpace
                // Smaller y is higher on screen; the min on the next line makes every bar at least
                // 32dp tall, even for a value of 0.
                val y = maxY - entry.value.toFloat() / allValue * barMaxHeight

                rect.set(startX1, min(y, maxY - ChartUtils.dpToPx(32f)), startX1 + barWidth, maxY)
                barPath.reset()
                barPath.addRoundRect(rect, entry.radiusArr, Path.Direction.CW)
                //柱形画笔
                drawPath(barPath, paint.apply {
                    reset()
                    style = Paint.Style.FILL
                    color = entry.color
                    alpha = entry.alpha
                })

                // The last label is right-aligned to its bar's right edge and the first is
                // left-aligned to its left edge, so edge labels stay inside the chart; middle
                // labels are centred.
                if(index == (list.size -1)) {
                    //画文本
                    drawText(
                        entry.key,
                        startX1 + barWidth,
                        maxY + ChartUtils.dpToPxF(14) + textOffsetY,
                        textPaint.apply {
                            reset()
                            textSize = ChartUtils.dpToPxF(12).toFloat()
                            color = ChartUtils.parseColor("#666666")
                            textAlign = Paint.Align.RIGHT
                        }
                    )
                }else if(index == 0) {
                    //画文本
                    drawText(
                        entry.key, startX1,
                        maxY + ChartUtils.dpToPxF(14) + textOffsetY,
                        textPaint.apply {
                            reset()
                            textSize = ChartUtils.dpToPxF(12).toFloat()
                            color = ChartUtils.parseColor("#666666")
                            textAlign = Paint.Align.LEFT
                        }
                    )
                } else{
                    //画文本
                    drawText(
                        entry.key, startX1 + barWidth / 2,
                        maxY + ChartUtils.dpToPxF(14) + textOffsetY,
                        textPaint.apply {
                            reset()
                            textSize = ChartUtils.dpToPxF(12).toFloat()
                            color = ChartUtils.parseColor("#666666")
                            textAlign = Paint.Align.CENTER
                        }
                    )
                }

                //画柱形上面的值文本
                val textHei = min(y, maxY - ChartUtils.dpToPx(32f)) - ChartUtils.dpToPxF(12)
                drawText(
                    entry.value.toString(),
                    startX1 + barWidth / 2,
                    textHei + textOffsetY,
                    textPaint.apply {
                        reset()
                        textSize = ChartUtils.dpToPxF(15).toFloat()
                        color = ChartUtils.parseColor("#666666")
                        textAlign = Paint.Align.CENTER
                        textScaleX = 0.9f
                    }
                )
                // Restores the scale changed for the value text.
                textPaint.textScaleX = 1f
            }

            // Second pass redraws each connector over the bars and adds a bubble centred in the
            // gap, just above the baseline.
            repeat(3) { i ->
                val x = ((startX + leftSpace) + (i + 1) * (barWidth + dividerWidth))
                val maxFirstHei =
                    maxY - list[i].value.toFloat() / allValue * barMaxHeight
                shadowPath.reset()

                shadowPath.moveTo(x - dividerWidth, maxY)
                shadowPath.lineTo(x, maxY)
                //当前高度2
                shadowPath.lineTo(
                    x,
                    (min(
                        maxY - list[i + 1].value / allValue * barMaxHeight,
                        maxY - ChartUtils.dpToPx(32f)
                    ))
                )
                //当前高度1
                shadowPath.lineTo(x - dividerWidth, (min(maxFirstHei, maxY - ChartUtils.dpToPx(32f))))
                drawPath(shadowPath, paint.apply {
                    reset()
                    style = Paint.Style.FILL
                    color = ChartUtils.parseColor("#e5f3ff")
                })

                // The bubble is 46dp wide and sits between 4dp and 23dp above the baseline.
                bubbleRectF.set(
                    x - dividerWidth / 2 - ChartUtils.dpToPxF(46) / 2f,
                    maxY - ChartUtils.dpToPxF(4),
                    x - dividerWidth / 2 + ChartUtils.dpToPxF(46) / 2f,
                    maxY - ChartUtils.dpToPxF(23)
                )
                drawRoundRect(
                    bubbleRectF,
                    ChartUtils.dpToPx(8f).toFloat(),
                    ChartUtils.dpToPx(8f).toFloat(), paint.apply {
                        reset()
                        style = Paint.Style.FILL
                        color = ChartUtils.parseColor("#80000000")
                    }
                )
                // Shows the label of the bar to the right of the gap. The vertical offset is read
                // from textPaint before the apply block runs, so it uses the paint state left by
                // the previous draw.
                drawText(
                    list[i+1].label,
                    bubbleRectF.centerX(),
                    bubbleRectF.centerY() + (abs(
                        textPaint.ascent()
                                + textPaint.descent()
                    ) / 2),
                    textPaint.apply {
                        reset()
                        color = ChartUtils.parseColor("#ffffff")
                        isFakeBoldText = true
                        textSize = ChartUtils.dpToPxF(15).toFloat()
                        textAlign = Paint.Align.CENTER
                        textScaleX = 0.9f
                    }
                )
                textPaint.textScaleX = 1f
            }

        }
    }

    /**
     * Replaces the entries and invalidates the view, so onDraw runs again with the new list.
     */
    fun setData(list: List<FunnelEntry>) {
        this.list = list
        invalidate()
    }
}
