/*
 * Plain holder for best study records, kept by @Keep through code shrinking.
 */
package com.ximalaya.kidknowledge.pages.main.study.bean

import androidx.annotation.Keep

@Keep
class BestStudyDataBean {
    var longestTimeofDay = 0
    var earliestTime: Long = 0
    var latestTime: Long = 0
    var maxContinueDays = 0
}
