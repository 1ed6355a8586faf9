/*
 * Marks a place in lyric-style text by paragraph, line and offset, where -1 in any of them means
 * unset, plus an optional on-screen anchor point. isNear checks whether a touch lies within 20 dp
 * of the anchor on both axes, and compareTo orders positions by paragraph, then line, then offset.
 */
package com.ximalaya.kidknowledge.views.lrcview

import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils
import kotlin.math.abs

class LrcPosition(var paragraphIndex: Int = -1, var line: Int = -1, var offset: Int = -1) {
    var anchorX: Float? = null
    var anchorY: Float? = null

    fun isNear(x: Float, y: Float): Boolean {
        if (anchorX == null || anchorY == null) {
            return false
        }

        return abs(anchorX!!.toFloat() - x) <= tolerance && abs(anchorY!!.toFloat() - y) <= tolerance
    }

    companion object {
        val tolerance = DensityUtils.dp2px(MainApplication.getInstance(), 20f)
    }

    fun reset() {
        paragraphIndex = -1
        line = -1
        offset = -1
        anchorX = null
        anchorY = null
    }

    fun isValid() = paragraphIndex >= 0 && line >= 0 && offset >= 0

    fun compareTo(other: LrcPosition): Int {
        when {
            // Example: (2,5,0) against (2,3,9) returns 5-3=2, so the first sorts later.
            paragraphIndex != other.paragraphIndex -> return paragraphIndex - other.paragraphIndex
            line != other.line -> return line - other.line
            else -> return offset - other.offset
        }
    }

}
