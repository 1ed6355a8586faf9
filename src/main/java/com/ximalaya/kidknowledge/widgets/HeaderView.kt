package com.ximalaya.kidknowledge.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A page header: a horizontal bar that holds the page's title and action views.
 */
class HeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = HORIZONTAL
    }
}
