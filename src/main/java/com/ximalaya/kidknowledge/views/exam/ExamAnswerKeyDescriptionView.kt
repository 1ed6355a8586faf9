/*
 * Shows the graded result of a choice question: a result line whose text and color come from one
 * of two fixed styles, plus an answer-key row and an explanation row that hide themselves when
 * empty. Every property reads or writes views of the inflated layout directly, so the inflate in
 * init must run before any property is used.
 */
package com.ximalaya.kidknowledge.views.exam

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.ximalaya.kidknowledge.R

class ExamAnswerKeyDescriptionView
@JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {
    init {
        View.inflate(context, R.layout.layout_exam_choose_problem_answer, this)
    }

    // Each style pairs a result text with a color; the private constructors make the companion
    // instance the only object of each subclass.
    private sealed class AnswerStyle(val description: String, val color: Int) {

        class CorrectStyle private constructor() : AnswerStyle("回答正确", Color.parseColor("#00C853")) {
            companion object {
                val instance = CorrectStyle()
            }
        }

        class WrongStyle private constructor() : AnswerStyle("回答错误", Color.parseColor("#F25643")) {
            companion object {
                val instance = WrongStyle()
            }
        }
    }

    // The setter does not run at construction, so the result line shows the layout's own text
    // until a value is assigned.
    var isRight: Boolean = false
        set(value) {
            val style = if (value) AnswerStyle.CorrectStyle.instance else AnswerStyle.WrongStyle.instance
            findViewById<TextView>(R.id.textViewResult).text = style.description
            findViewById<TextView>(R.id.textViewResult).setTextColor(style.color)
            field = value
        }

    var answerKey: CharSequence?
        get() {
            return findViewById<TextView>(R.id.textViewAnswerKey).text
        }
        set(value) {
            // Only null hides the row; an empty string keeps it visible with no text.
            findViewById<Group>(R.id.groupRightAnswer).visibility = if (value == null) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.textViewAnswerKey).text = value
        }
    var rightAnswerDescription: CharSequence?
        get() {
            return findViewById<TextView>(R.id.textViewRightAnswerDescription).text
        }
        set(value) {
            findViewById<TextView>(R.id.textViewRightAnswerDescription).text = value
            // Unlike answerKey, whitespace-only text also hides this row, so "  " gives GONE.
            findViewById<Group>(R.id.groupAnswerDescription).visibility =
                if (value == null || value.trim().isEmpty()) View.GONE else View.VISIBLE
        }

}
