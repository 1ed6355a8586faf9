/*
 * A banner that inflates its layout, sets its background drawable and shows the number of new
 * tasks by formatting taskNumber into its detail text.
 */
package com.ximalaya.kidknowledge.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.ximalaya.kidknowledge.R
import java.util.Locale

class TaskNotificationView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    RelativeLayout(context, attributeSet, defStyle) {

    /**
     * Format string with a single %d slot, filled with taskNumber.
     */
    private val messageFormat = "您有 %d 条新的学习任务"

    /**
     * The initial 0 is stored without running the setter, so the text stays as the layout defines
     * it until the first assignment.
     */
    var taskNumber = 0
        set(value) {
            field = value
            // Formatting with the default locale renders the number according to the user's
            // locale.
            findViewById<AppCompatTextView>(R.id.textViewDetail).text = String.format(Locale.getDefault(), messageFormat, value)
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_task_notification, this)
        background = ContextCompat.getDrawable(context, R.drawable.bg_task_notification)
    }

}
