/*
 * Custom tag that inflates its own layout and paints a two-part label: a drawable on the left
 * segment, a color on the right, and a title text. The kind of tag comes from the first
 * TaskTagView styleable attribute at construction. The show methods can be called later to repaint
 * the tag as another kind, each setting all three parts.
 */
package com.ximalaya.kidknowledge.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.main.layout_task_tag_view.*

class TaskTagView : ConstraintLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        View.inflate(context, R.layout.layout_task_tag_view, this)
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.TaskTagView)
        // Reads attribute index 0, defaulting to typeCourse. Values 1, 2, 15 and 16 pick a style,
        // and any other value, such as 3, falls back to the training style. showProject has no
        // attribute value and is reached only by calling it directly.
        when (typedArray.getInteger(0, typeCourse)) {
            typeCourse -> showTraining(context)
            typeExam -> showExam(context)
            typeHomework -> showHomework(context)
            typeQuestion -> showQuestion(context)
            else -> showTraining(context)
        }
        // Recycled after the single read, so the TypedArray must not be used past this point.
        typedArray.recycle()
    }

    fun showExam(context: Context) {
        leftExamTag.background = ContextCompat.getDrawable(context, R.drawable.shape_radius_12_15bc83)
        rightExamTag.background = ContextCompat.getDrawable(context, R.color.color_ffea9986)
        setText("考试")
    }


    fun showProject(context: Context) {
        leftExamTag.background = ContextCompat.getDrawable(context, R.drawable.shape_radius_12_ffbb96)
        rightExamTag.background = ContextCompat.getDrawable(context, R.color.color_ffbb96)
        setText("项目")
    }

    fun showTraining(context: Context) {
        leftExamTag.background = ContextCompat.getDrawable(context, R.drawable.shape_radius_12_0084ff)
        rightExamTag.background = ContextCompat.getDrawable(context, R.color.color_F1C26A)
        setText("培训")
    }


    fun showHomework(context: Context) {
        leftExamTag.background = ContextCompat.getDrawable(context, R.drawable.bg_state_work)
        rightExamTag.background = ContextCompat.getDrawable(context, R.color.color_80abe9)
        setText("作业")
    }


    fun showQuestion(context: Context) {
        leftExamTag.background = ContextCompat.getDrawable(context, R.drawable.bg_state_question)
        rightExamTag.background = ContextCompat.getDrawable(context, R.color.color_95d2eb)
        setText("问卷")
    }

    /**
     * 标签类型:1.课程(培训),
     *
     * 2.考试，
     *
     * 15:作业，
     *
     * 16:问卷，
     *
     */
    private fun setText(tagTitle: String) {
        titleTaskTag.text = tagTitle
    }

    // These are the attribute values matched in the constructor, and they have to equal the
    // integers the XML attribute supplies.
    companion object {
        const val  typeCourse = 1
        const val  typeExam = 2
        const val  typeHomework = 15
        const val  typeQuestion = 16
    }
}
