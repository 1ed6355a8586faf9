/*
 * Int extensions that convert dp to pixels through DpConverter using system metrics.
 */
package com.ximalaya.kidknowledge.utils

fun Int.dpToPxRounded() = DpConverter.dpToPxRounded(dp = this)
fun Int.dpToPxFloat() = DpConverter.dpToPxFloat(dp = this)
