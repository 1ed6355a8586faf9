/*
 * Shows the grading of a subjective question: the user's score, the reference answer and an
 * analysis, each written into a view of the inflated layout. Setters copy values into views, while
 * the two visibility getters read the Group's current visibility rather than the backing field.
 */
package com.ximalaya.kidknowledge.views.exam

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.ximalaya.kidknowledge.R

class ExamSubjectiveAnswerKeyDescroptionView
@JvmOverloads
constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    init {
        View.inflate(context, R.layout.layout_exam_subjective_problem_answer, this)
    }


    var userScore: Int = 0
        set(value) {
            field = value
            // The number is shown followed by a fixed suffix character.
            findViewById<AppCompatTextView>(R.id.appCompatTextViewUserScore).text = "${value}分"
        }

    var correctAnswer: String = ""
        set(value) {
            field = value
            findViewById<AppCompatTextView>(R.id.textViewAnswerKey).setText(field)
        }
    // Toggles groupAnswerDescription and expects a View visibility constant such as View.GONE.
    var correctAnswerVisibility: Int = 0
        get() {
            return findViewById<Group>(R.id.groupAnswerDescription).visibility
        }
        set(value) {
            field = value
            findViewById<Group>(R.id.groupAnswerDescription).visibility = value
        }

    var answerAnalysis: String = ""
        set(value) {
            field = value
            findViewById<AppCompatTextView>(R.id.textViewRightAnswerDescription).setText(value)
        }
    // Toggles groupRightAnswer. No setter runs at construction, so both groups keep their layout
    // visibility until a value is assigned.
    var answerAnalysisVisibility: Int = 0
        get() {
            return findViewById<Group>(R.id.groupRightAnswer).visibility
        }
        set(value) {
            field = value
            findViewById<Group>(R.id.groupRightAnswer).visibility = value
        }

}
