/*
 * Holds a rank with its trend and change count, all kept as strings.
 */
package com.ximalaya.kidknowledge.pages.enterprise.entry

import androidx.annotation.Keep

@Keep class Ranking {
    var rank: String? = ""
    // 排行趋势
    var rankingTrends: String? = ""
    // 排行变化数量
    var rankingChangedNum: String? = ""
}
