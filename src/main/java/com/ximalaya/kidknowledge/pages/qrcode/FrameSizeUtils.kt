package com.ximalaya.kidknowledge.pages.qrcode

/**
 * The scan frame takes 5/8 of a screen side, kept within the given bounds.
 */
object FrameSizeUtils {
    fun dimensionInRange(resolution: Int, hardMin: Int, hardMax: Int): Int {
        val dim = 5 * resolution / 8
        if (dim < hardMin) {
            return hardMin
        }
        return if (dim > hardMax) hardMax else dim
    }
}
