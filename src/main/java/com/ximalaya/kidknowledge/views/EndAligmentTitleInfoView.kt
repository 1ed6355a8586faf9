/*
 * Shows a title text and a description text side by side in a horizontal LinearLayoutCompat built
 * from layout_end_aligment_title_view. Each text's content, size and color come from the
 * EndAligmentTitleInfoView styled attributes. All reading of attributes happens once, in init, so
 * later changes must go through titleView and descriptionView. Both call findViewById on every
 * access.
 */
package com.ximalaya.kidknowledge.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.ximalaya.kidknowledge.R

class EndAligmentTitleInfoView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : LinearLayoutCompat(context, attributeSet, defStyle) {
    val titleView get() = findViewById<AppCompatTextView>(R.id.textViewTitle)
    val descriptionView get() = findViewById<AppCompatTextView>(R.id.textViewDescription)

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.layout_end_aligment_title_view, this)

        orientation = HORIZONTAL
        // With weightSum 10, child layout weights in the inflated layout are shares out of 10. For
        // example, a weight of 7 takes 70% of the width.
        weightSum = 10f

        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.EndAligmentTitleInfoView)
        val title = ta.getString(R.styleable.EndAligmentTitleInfoView_title)
        // Both size defaults are 15 pixels, not sp, when the attribute is absent.
        val titleTextSize = ta.getDimensionPixelSize(R.styleable.EndAligmentTitleInfoView_titleTextSize, 15)
        val titleTextColor = ta.getColorStateList(R.styleable.EndAligmentTitleInfoView_titleTextColor)

        val description = ta.getString(R.styleable.EndAligmentTitleInfoView_description)
        val descriptionColor = ta.getColorStateList(R.styleable.EndAligmentTitleInfoView_descriptionTextColor)
        val descriptionSize = ta.getDimensionPixelSize(R.styleable.EndAligmentTitleInfoView_descriptionTextSize, 15)

        titleView.run {
            setText(title)
            // getDimensionPixelSize has already converted the attribute to pixels, so the size is
            // applied in PX. Passing SP would scale it a second time, so 16sp at density 2 would
            // become 64px instead of 32px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize.toFloat())
            // A color is applied only when the attribute is present. Otherwise the color from the
            // inflated layout stays.
            if (titleTextColor != null)
               setTextColor(titleTextColor)
        }

        descriptionView.run {
            setText(description)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize.toFloat())
            if (descriptionColor != null)
                setTextColor(descriptionColor)
        }

        // Recycled only after every attribute has been read, because the TypedArray cannot be used
        // after recycle.
        ta.recycle()
    }
}
