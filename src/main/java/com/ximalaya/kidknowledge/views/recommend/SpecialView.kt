/*
 * Inflates a fixed layout into itself and adds no attributes or behaviour of its own, so
 * everything it shows comes from that layout.
 */
package com.ximalaya.kidknowledge.views.recommend

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R

class SpecialView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.recommend_view_special, this)
    }
}
