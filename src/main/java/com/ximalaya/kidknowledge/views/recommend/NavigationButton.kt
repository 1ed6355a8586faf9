/*
 * Builds a navigation button from a layout holding a title and an icon. Both are read once, at
 * construction, from the nb_title and nb_icon attributes given in XML, and nothing here updates
 * them afterwards.
 */
package com.ximalaya.kidknowledge.views.recommend

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R

class NavigationButton @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.recommend_view_navigation_button, this)

        val attrs = context.obtainStyledAttributes(attributeSet, R.styleable.NavigationButton)

        findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle).text = attrs.getString(R.styleable.NavigationButton_nb_title)
        findViewById<AppCompatImageView>(R.id.appCompatImageViewIcon).setImageDrawable(attrs.getDrawable(R.styleable.NavigationButton_nb_icon))

        // The typed array must be recycled, and only after both values have been read from it.
        attrs.recycle()
    }
}
