/*
 * A settings row that inflates its own layout and shows an icon and a title, read from XML
 * attributes or set later in code. Both setters write straight into the inflated children, which
 * are looked up by id on every set.
 */
package com.ximalaya.kidknowledge.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import com.ximalaya.kidknowledge.R

class SettingItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayoutCompat(context, attributeSet, defStyle) {

    var title: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.textViewTitle).text = value
        }

    var icon: Drawable? = null
        set(value) {
            field = value
            findViewById<AppCompatImageView>(R.id.imageViewIcon).setImageDrawable(value)
        }

    init {
        // Inflation must come before the attribute reads, because assigning icon and title runs
        // setters that look up these children.
        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this)
        context.obtainStyledAttributes(attributeSet, R.styleable.SettingItemView, defStyle, 0).apply {
            // A missing attribute yields null, which clears the image or the text.
            icon = getDrawable(R.styleable.SettingItemView_siv_icon)
            title = getString(R.styleable.SettingItemView_siv_title)
            recycle()
        }
    }
}
