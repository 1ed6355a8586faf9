/*
 * Holds a check-in calendar as an integer-to-integer map, null until set.
 */
package com.ximalaya.kidknowledge.pages.main.study.bean

import androidx.annotation.Keep

@Keep
class CheckInStatusBean {
    var calendar: Map<Int, Int>? = null
}
