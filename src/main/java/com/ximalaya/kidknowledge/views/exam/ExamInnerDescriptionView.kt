/*
 * Builds a title-and-description pair from a layout and styles both text views once, from XML
 * attributes, during construction. Attributes left out fall back: the text stays null, the color
 * keeps the layout's own, and the size defaults to 15. Callers that need later changes reach the
 * two views through the public getters.
 */
package com.ximalaya.kidknowledge.views.exam

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R

class ExamInnerDescriptionView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_exam_inner_description, this)
        // The eidvTitle* attributes style the title view and the eidvDescription* attributes style
        // the description view.
        val typeArray = context.obtainStyledAttributes(attributeSet, R.styleable.ExamInnerDescriptionView)
        val description = typeArray.getString(R.styleable.ExamInnerDescriptionView_eidvDescription)
        val descriptionColor = typeArray.getColorStateList(R.styleable.ExamInnerDescriptionView_eidvDescriptionTextColor)
        // The default 15 is handed to getDimensionPixelSize as raw pixels, so it is not scaled by
        // screen density.
        val descriptionSize = typeArray.getDimensionPixelSize(R.styleable.ExamInnerDescriptionView_eidvDescriptionTextSize, 15)

        val title = typeArray.getString(R.styleable.ExamInnerDescriptionView_eidvTitle)
        val titleColor = typeArray.getColorStateList(R.styleable.ExamInnerDescriptionView_eidvTitleTextColor)
        val titleSize = typeArray.getDimensionPixelSize(R.styleable.ExamInnerDescriptionView_eidvTitleTextSize, 15)

        getTitleView().let {
            it.text = title
            titleColor?.let(it::setTextColor)
            // The size is set in COMPLEX_UNIT_PX because getDimensionPixelSize already returned
            // pixels; the default unit would scale it a second time.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
        }

        getDescriptionView().let {
            it.text = description
            descriptionColor?.let(it::setTextColor)
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize.toFloat())
        }

        // Recycling must come after every read, since the typed array is not used again.
        typeArray.recycle()
    }

    fun getDescriptionView(): AppCompatTextView {
        return findViewById(R.id.textViewDescription)
    }

    fun getTitleView(): AppCompatTextView {
        return findViewById(R.id.textViewTitle)
    }

}
