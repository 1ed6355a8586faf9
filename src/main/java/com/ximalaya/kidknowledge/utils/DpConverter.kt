/*
 * Converts dp to pixels and caches each result by its dp value, so the density is looked up once
 * for each distinct dp.
 */
package com.ximalaya.kidknowledge.utils

import android.content.Context
import android.content.res.Resources
import kotlin.math.roundToInt

object DpConverter {
    @JvmOverloads
    fun dpToPxRounded(context: Context? = null, dp: Int) =
            dpToPxFloat(context, dp).roundToInt()

    @JvmOverloads
    fun dpToPxFloat(context: Context? = null, dp: Int) =
            dpToPxCached(context, dp.toFloat())

    /**
     *   获取dp对应的px数值
     */
    @JvmOverloads
    fun dpToPxCached(context: Context? = null, dp: Float): Float {
        var result: Float? = dpContainer[dp]
        if (result != null) {
            return result
        }

        // The cache key ignores the context, so the first caller's resources fix the value for
        // that dp. For example, 4dp at density 2.75 gives 11.0.
        val resources = context?.resources ?: Resources.getSystem()
        result = dp * resources.displayMetrics.density
        dpContainer[dp] = result
        return result
    }

    private val dpContainer by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        mutableMapOf<Float, Float>()
    }
}
