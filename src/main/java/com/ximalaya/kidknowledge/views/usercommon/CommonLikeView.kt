/*
 * Renders a like summary as spanned text: a thumbs-up icon, up to maxUserNameToDisplay liker names
 * as separate tappable pieces joined by colored commas, then the like count. The three data
 * setters each call updateText, so the whole string is rebuilt on every assignment, in any order.
 * Taps reach onUserNameClickListener through the LinkMovementMethod set in the constructor. In the
 * layout editor, attaching to the window loads sample data.
 */
package com.ximalaya.kidknowledge.views.usercommon

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.IntRange
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.kidknowledge.utils.TextFormatUtils
import kotlin.math.min

class CommonLikeView : AppCompatTextView {

    var userNameList: List<String>? = null
        set(value) {
            field = value
            updateText()
        }

    @IntRange(from = 0)
    var userCount = 0
        set(value) {
            field = value
            updateText()
        }

    @IntRange(from = 0)
    var maxUserNameToDisplay = 5
        set(value) {
            field = if (value < 0) {
                0
            } else {
                value
            }
            updateText()
        }

    var onUserNameClickListener: ((index: Int, userName: String) -> Unit)? = null

    private fun hasUserNames(): Boolean {
        return !userNameList.isNullOrEmpty()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defAttrStyle: Int) : super(context, attributeSet, defAttrStyle) {
        movementMethod = android.text.method.LinkMovementMethod.getInstance()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (isInEditMode) {
            userCount = 24
            userNameList = listOf("aaa", "bbbb", "ccccc", "dddd", "ffffff", "aaa", "bbbb", "ccccc", "dddd", "ffffff")
            maxUserNameToDisplay = 5
        }
    }

    private fun updateText() {
        // With a null or empty name list the text is cleared, so the count is hidden even when
        // userCount is above 0.
        if (!hasUserNames()) {
            text = null
            return
        }

        val ssb = SpannableStringBuilder()

        // 图标
        val blankSpan = SpannableString(" ")
        val drawable = ContextCompat.getDrawable(context, R.drawable.user_common_ic_thumb_up_active)
        val iconSize = DpConverter.dpToPxRounded(context, 16)
        drawable?.setBounds(0, 0, iconSize, iconSize)
        blankSpan.setSpan(ImageSpan(drawable), 0, 1, 0)
        ssb.append(blankSpan)

        // 在图标和text之间加一点空白
        ssb.append("  ")


        var firstIndex = 0
        var lastIndex = (userNameList?.size ?: 0) - 1

        (0 until min(maxUserNameToDisplay, userNameList?.size ?: 0)).let {
            firstIndex = it.first
            lastIndex = it.last
        }

        // This is cleared after the first name, so a comma sits between consecutive names but not
        // before the first.
        var needAddCommaSpan = true

        for (index in firstIndex..lastIndex) {
            if (!needAddCommaSpan) {
                val colonSpan = SpannableString(",")
                colonSpan.setSpan(ForegroundColorSpan(Color.parseColor("#0084FF")), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.append(colonSpan)
            }

            val userName = userNameList?.get(index) ?: ""

            val builder = TextFormatUtils.createClickableText(userName = userName, listener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // index and userName are captured per iteration, so each tap reports its own
                    // position in userNameList.
                    onUserNameClickListener?.invoke(index, userName)
                }
            })

            ssb.append(builder)

            needAddCommaSpan = false

        }

        // 字体大小
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)

        // 拼接人数
        val countBuilder = StringBuilder()

        // Counts of 5 or fewer get the 共 prefix, so userCount 3 ends the text with 共3人. The
        // threshold is the literal 5, not maxUserNameToDisplay.
        if (userCount > 5) {
            countBuilder.append("")
        } else {
            countBuilder.append("共")
        }

        countBuilder.append(userCount)
                .append("人")

        ssb.append(countBuilder.toString())

        text = ssb
    }
}
