/*
 * Describes one chart target: titles, cover, icon, style, layout and chart type, its data points,
 * and a ranking trend and change count kept as integers.
 */
package com.ximalaya.kidknowledge.pages.enterprise.entry

import androidx.annotation.Keep

@Keep class Target {
    var title: String? = ""
    var subTitle: String? = ""
    // 指标配图
    var resourceCover: String? = ""
    // 指标标识
    var icon: String? = ""
    // 样式
    var style: String? = ""
    var warp : Boolean? = null
    var sort : Int ? = null
    // 布局方式
    var layoutType = 0
    // 图表类型
    var chartType: String? = "LINE"
    var dataList : List<Point>? = null
    // 排行趋势
    var rankingTrends: Int? = 0
    // 排行变化数量
    var rankingChangedNum: Int? = 0
}
