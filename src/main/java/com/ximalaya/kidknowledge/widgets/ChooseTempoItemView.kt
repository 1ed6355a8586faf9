/*
 * Shows one tempo option row. At construction it reads a float attribute, default 1f, and maps it
 * to a Tempo whose display name becomes the title. The selection state is kept locally, and
 * changing it swaps the check icon through Glide.
 */
package com.ximalaya.kidknowledge.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R

class ChooseTempoItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private var selected = false

    init {
        inflate(context, R.layout.choose_tempo_item_view_layout, this)
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ChooseTempoItemView)
        typedArray?.run {
            // Index 0 is the first attribute in the ChooseTempoItemView styleable.
            getFloat(0, 1f)
        }?.let {
            findViewById<AppCompatTextView>(R.id.appCompatTextViewTempoTitle).text = Tempo.fromValue(it).getDisplayName()
            // getFloat never yields null, so this block runs and recycles whenever the array
            // itself is non-null.
            typedArray.recycle()
        }
    }

    fun isTempoSelected(): Boolean {
        return selected
    }

    fun setTempoSelected(value: Boolean) {
        // Skips the reload when the state is unchanged, so passing false to a fresh view leaves
        // whatever icon the layout declares.
        if (value != selected) {
            selected = value
            Glide.with(context).load(if (selected) R.drawable.icon_tempo_selected else R.drawable.icon_tempo_unselected).into(findViewById<AppCompatImageView>(R.id.appCompatImageViewChoose))
        }
    }
}
