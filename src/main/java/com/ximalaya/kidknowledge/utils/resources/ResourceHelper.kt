/*
 * Resolves colors, drawables and dp sizes using the application instance as the Context, so
 * callers need no Context of their own. Java reaches it through ResourceUtils.
 */
package com.ximalaya.kidknowledge.utils.resources

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils

internal object ResourceHelper {
    fun parseColor(colorString: String): Int {
        // Throws IllegalArgumentException for a string it does not recognize, such as a hex value
        // without the leading #.
        return Color.parseColor(colorString)
    }

    fun dpToPx(dp: Int): Int {
        return DensityUtils.dpToPx(MainApplication.getInstance(), dp.toFloat())
    }

    fun getDrawable(id: Int): Drawable? {
        return ContextCompat.getDrawable(MainApplication.getInstance(), id)
    }

    fun getColor(id: Int): Int {
        return ContextCompat.getColor(MainApplication.getInstance(), id)
    }
}
