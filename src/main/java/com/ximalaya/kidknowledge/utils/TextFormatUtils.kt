/*
 * Builds clickable, colored spans over a whole string and formats message timestamps relative to
 * the current day. Both createClickableText overloads produce one SpannableString carrying a
 * ColorClickableSpan from 0 to the text length; the two-argument form uses a fixed blue.
 * formatMessageTime compares the year and day of year of the timestamp with now, in the device's
 * default time zone, and formats with Locale.CHINA patterns.
 */
package com.ximalaya.kidknowledge.utils

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorInt
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TextFormatUtils {


    companion object {
        fun createClickableText(
            @ColorInt color: Int,
            userName: String,
            listener: View.OnClickListener?
        ): SpannableString {
            val end = userName?.length ?: 0
            val spannableString = SpannableString(userName)
            // Clicks reach the span only when the TextView showing it has a movement method such
            // as LinkMovementMethod.
            spannableString.setSpan(
                ColorClickableSpan(color, listener, end),
                0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return spannableString
        }

        fun createClickableText(
            userName: String,
            listener: View.OnClickListener?
        ): SpannableString {
            return createClickableText(Color.parseColor("#0084FF"), userName, listener)
        }

        /**
         * 格式化时间
         *
         * 1.当天的显示为：12:00
         * 2.昨天的显示为：昨天15:00
         * 3.否则为：7月11日 15:00
         * */
        fun formatMessageTime(time: Long): String {
            var cal: Calendar = Calendar.getInstance()
            cal.time = Date()
            val calCompared: Calendar = Calendar.getInstance()
            calCompared.time = Date(time)
            //跨年显示为：2016年7月11日 15:00
            if (cal.get(Calendar.YEAR) != calCompared.get(Calendar.YEAR)) {
                // The year is checked first, so a time from 31 December seen on 1 January takes
                // the full-date form rather than 昨天.
                return SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(time)
            } else if (cal.get(Calendar.DAY_OF_YEAR) - calCompared.get(Calendar.DAY_OF_YEAR) == 0) {
                // The same day of year gives only the time; a difference of exactly 1 gives 昨天
                // plus the time.
                return SimpleDateFormat("HH:mm", Locale.CHINA).format(time)
            } else if (cal.get(Calendar.DAY_OF_YEAR) - calCompared.get(Calendar.DAY_OF_YEAR) == 1) {
                return "昨天" + SimpleDateFormat("HH:mm", Locale.CHINA).format(time)
            }
            // Any other gap, including timestamps later than today, falls through to month and day
            // with the time.
            return SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(time)
        }

        class ColorClickableSpan(
            private val color: Int,
            private val listener: View.OnClickListener?,
            private val length: Int
        ) :
            ClickableSpan() {
            override fun onClick(widget: View) {
                // A null listener makes the click do nothing.
                listener?.onClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                // super applies the default link styling first; the color set after it overrides
                // the link color, and underlining is turned off.
                super.updateDrawState(ds)
                ds?.isUnderlineText = false
                ds?.color = color
            }
        }

    }
}
