/*
 * Builds a reply line as spanned text: the author's clickable name, an optional clickable name
 * being replied to, a colored colon, then the reply body. All five public properties, listeners
 * included, call refreshText from their setters. The text is therefore rebuilt from scratch on
 * every change, and names and listeners can be set in any order. LinkMovementMethod from the
 * constructor lets the clickable name spans receive taps. In the layout editor, attaching fills in
 * preview text.
 */
package com.ximalaya.kidknowledge.views.usercommon

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.ximalaya.kidknowledge.utils.TextFormatUtils

// 用户评论 回复(的回复) 控件
class SecondaryUserCommonItemView : AppCompatTextView {
    var userName: String? = null
        set(value) {
            field = value
            refreshText()
        }

    var userNameOnClickListener: View.OnClickListener? = null
        set(value) {
            field = value
            refreshText()
        }

    var userNameReplyTo: String? = null
        set(value) {
            field = value
            refreshText()
        }

    var userNameReplyToOnClickListener: View.OnClickListener? = null
        set(value) {
            field = value
            refreshText()
        }

    var detail: String? = null
        set(value) {
            field = value
            refreshText()
        }

    /**
     * Built once on first use and appended on every rebuild. The color span covers only the colon,
     * not the following space.
     */
    val blueColonString: SpannableString by lazy {
        SpannableString(": ").apply {
            setSpan(ForegroundColorSpan(Color.parseColor("#0084FF")), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        movementMethod = LinkMovementMethod.getInstance()
        // Adds no extra spacing and multiplies line height by 1.4 for wrapped reply bodies.
        setLineSpacing(0F, 1.4f)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (isInEditMode) {
            userName = ""
            userNameReplyTo = ""
            detail = """呦呦呦，同感呦呦呦，同感呦呦呦，同感呦呦呦，同感呦呦呦，同感呦呦呦，同感呦呦呦，同感呦呦呦，同感呦呦呦，同感呦呦呦，同感呦呦呦，同感呦呦呦，同感呦呦呦，同感呦呦呦，同感呦呦呦，同感"""
        }
    }

    private fun refreshText() {
        val contentBuilder = SpannableStringBuilder()

        userName?.let {
            contentBuilder.append(TextFormatUtils.createClickableText(userName = it, listener = userNameOnClickListener))
        }

        userNameReplyTo?.let {
            contentBuilder.append("")
            contentBuilder.append(TextFormatUtils.createClickableText(userName = it, listener = userNameReplyToOnClickListener))
        }

        // The colon is appended even when every property is null, so an empty item still shows it.
        contentBuilder.append(blueColonString)

        detail?.let {
            contentBuilder.append(it)
        }

        // 字体大小
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)

        text = contentBuilder
    }
}
