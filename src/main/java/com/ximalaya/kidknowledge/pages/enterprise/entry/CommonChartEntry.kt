/*
 * Holds one board's name, description, start time and its list of targets.
 */
package com.ximalaya.kidknowledge.pages.enterprise.entry

import androidx.annotation.Keep

@Keep class CommonChartEntry {
    var boardName: String? = ""
    var description: String? = ""
    var statStartTime: String? = ""
    // 信息列表
    var targets : List<Target>? = null
}
