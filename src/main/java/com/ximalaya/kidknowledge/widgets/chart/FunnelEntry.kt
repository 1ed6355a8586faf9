/*
 * Plain mutable holder for one funnel item's value, text fields, color, alpha and eight radius
 * values, each with a default.
 */
package com.ximalaya.kidknowledge.widgets.chart

import androidx.annotation.Keep
import com.ximalaya.kidknowledge.utils.ChartUtils

/**
 * 漏斗中的一个项目
 */
@Keep
class FunnelEntry {
    var value = 0//当前值

    var key = ""

    var label = ""

    var description = ""

    /**
     * The default comes from ChartUtils parsing a hex string for each new entry.
     */
    var color = ChartUtils.parseColor("#008fff")
    /**
     * 透明度
     */
    var alpha = 0xff

    /**
     * 每个漏斗的圆角半径，数组的长度是8
     */
    var radiusArr: FloatArray = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)

}
