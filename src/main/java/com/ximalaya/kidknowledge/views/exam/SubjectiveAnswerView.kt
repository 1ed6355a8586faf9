/*
 * Holds one text field for a free-text exam answer inside a flat card. The answer property reads
 * the field's current text as a plain string and replaces it on set, while answerEditTextView
 * hands out the field itself.
 */
package com.ximalaya.kidknowledge.views.exam

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import com.ximalaya.kidknowledge.R

class SubjectiveAnswerView: CardView {
    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attributeSet, defStyleAttr) {
        View.inflate(context, R.layout.layout_exam_subject_answer_item, this)
        // Zero elevation removes the card's shadow.
        cardElevation = 0f
    }
    var answer: String
        get() {
            return findViewById<AppCompatEditText>(R.id.appcompatEditTextSubjectiveAnswer).text.toString()
        }
        set(value) {
            findViewById<AppCompatEditText>(R.id.appcompatEditTextSubjectiveAnswer).setText(value)
        }
    val answerEditTextView get() = findViewById<AppCompatEditText>(R.id.appcompatEditTextSubjectiveAnswer)
}
