/*
 * Public forwarding layer over the internal ResourceHelper. @JvmStatic lets Java call each
 * function as a static method.
 */
package com.ximalaya.kidknowledge.utils.resources

import android.graphics.drawable.Drawable

object ResourceUtils {
    @JvmStatic
    fun parseColor(colorString: String): Int {
        return ResourceHelper.parseColor(colorString)
    }

    @JvmStatic
    fun dpToPx(dp: Int): Int {
        return ResourceHelper.dpToPx(dp)
    }

    @JvmStatic
    fun getDrawable(id: Int): Drawable? {
        return ResourceHelper.getDrawable(id)
    }

    @JvmStatic
    fun getColor(id: Int): Int {
        return ResourceHelper.getColor(id)
    }
}
