/*
 * Fills a three-column exam summary. Each setter finds its text view, applies the font loaded once
 * in init and writes a number. setTab1 and setTab2 reuse the first two columns for completed and
 * member counts and relabel them. hideTaskViews blanks the third column and its divider, so the
 * same layout can show a two-count summary.
 */
package com.ximalaya.kidknowledge.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R

class ExamInfoView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attributeSet, defStyleAttr) {

    var typeface: Typeface

    init {
        inflate(context, R.layout.layout_exam_info, this)
        // Created once per view and shared by every setter.
        typeface = Typeface.createFromAsset(context.assets, "fontboud.otf")
    }

    fun setDuration(duration: Int) {
        findViewById<AppCompatTextView>(R.id.tvDurationExam).typeface = typeface
        // A duration of zero or less shows a no-limit label at a smaller size instead of a number.
        if (duration <= 0) {
            findViewById<AppCompatTextView>(R.id.tvDurationExam).textSize = 18f
            findViewById<AppCompatTextView>(R.id.tvDurationExam).text = "不限时"
        } else {
            findViewById<AppCompatTextView>(R.id.tvDurationExam).textSize = 20f
            // The value is treated as seconds, and integer division truncates it to whole minutes:
            // 150 shows "2" and 59 shows "0".
            findViewById<AppCompatTextView>(R.id.tvDurationExam).text = (duration / 60).toString()
        }

    }

    fun setTotalScore(totalScore: Int) {
        findViewById<AppCompatTextView>(R.id.tvTotalScore).typeface = typeface
        findViewById<AppCompatTextView>(R.id.tvTotalScore).text = totalScore.toString()
    }

    fun setPassScore(passScore: Int) {
        findViewById<AppCompatTextView>(R.id.tvPassScore).typeface = typeface
        findViewById<AppCompatTextView>(R.id.tvPassScore).text = passScore.toString()
    }


    /**
     * Reuses the duration column but does not set a text size, so it keeps whatever size was
     * applied before.
     */
    fun setTab1(completedCount: Int) {
        findViewById<AppCompatTextView>(R.id.tvDurationExam).typeface = typeface
        findViewById<AppCompatTextView>(R.id.tvDurationExam).text = completedCount.toString()
        findViewById<AppCompatTextView>(R.id.appCompatTextView4).text = "已完成"
    }

    fun setTab2(memberCount: Int) {
        findViewById<AppCompatTextView>(R.id.tvTotalScore).typeface = typeface
        findViewById<AppCompatTextView>(R.id.tvTotalScore).text = memberCount.toString()
        findViewById<AppCompatTextView>(R.id.appCompatTextView5).text = "总人数"
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden views' space, so the remaining columns do not
     * shift.
     */
    fun hideTaskViews() {
        findViewById<View>(R.id.line_task).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.tvPassScore).visibility =
            View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.appCompatTextView6).visibility = View.INVISIBLE
    }


}
