/*
 * Compound view with two text views, for a title and a description, taken from an inflated layout.
 * Both texts can come from XML attributes or from the title and description properties, which read
 * and write the text views directly.
 */
package com.ximalaya.kidknowledge.views.easycreatecourse

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.main.easy_create_course_view_title_and_description.view.*
import kotlin.jvm.JvmOverloads

class TitleAndDescriptionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    var title: CharSequence?
        get() {
            return appCompatTextViewTitle.text
        }
        set(value) {
            appCompatTextViewTitle.text = value
        }

    var description: CharSequence?
        get() {
            return appCompatTextViewDescription.text
        }
        set(value) {
            appCompatTextViewDescription.text = value
        }

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TitleAndDescriptionView)
        val title = ta.getString(R.styleable.TitleAndDescriptionView_tadv_title)
        val description = ta.getString(R.styleable.TitleAndDescriptionView_tadv_description)
        // The strings are copied out before recycle. They are assigned only after inflate, because
        // the property setters need the inflated text views.
        ta.recycle()

        inflate(context, R.layout.easy_create_course_view_title_and_description, this)

        this.title = title
        this.description = description
    }
}
