/*
 * Holds two nullable text values, both null until assigned; @Keep preserves the class under code
 * shrinking.
 */
package com.ximalaya.kidknowledge.widgets.chart

import androidx.annotation.Keep

@Keep
class CombinedMarkerEntry {
    var value1: CharSequence? = null
    var value2: CharSequence? = null
}
