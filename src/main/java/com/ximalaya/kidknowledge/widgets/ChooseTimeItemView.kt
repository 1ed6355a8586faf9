/*
 * Reuses the tempo row layout and styleable, but shows the raw string at attribute index 0 as the
 * title. Selection toggles the check icon through setTempoSelected and is read back through
 * isTimeSelected.
 */
package com.ximalaya.kidknowledge.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R

class ChooseTimeItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private var selected = false

    init {
        inflate(context, R.layout.choose_tempo_item_view_layout, this)
        context.obtainStyledAttributes(attributeSet, R.styleable.ChooseTempoItemView)?.run {
            // getString returns null when the attribute is absent, which leaves the title empty.
            findViewById<AppCompatTextView>(R.id.appCompatTextViewTempoTitle).text = getString(0)
            this.recycle()
        }

    }

    fun isTimeSelected(): Boolean {
        return selected
    }

    fun setTempoSelected(value: Boolean) {
        // Same guard as the tempo item: the icon is loaded only when the state actually changes.
        if (value != selected) {
            selected = value
            Glide.with(context).load(if (selected) R.drawable.icon_tempo_selected else R.drawable.icon_tempo_unselected).into(findViewById<AppCompatImageView>(R.id.appCompatImageViewChoose))
        }
    }
}
