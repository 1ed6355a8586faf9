/*
 * Inflates the comment input layout into this ConstraintLayout at construction and exposes its
 * edit field and send text view. Both getters look the child up with findViewById on every call
 * rather than caching it, so callers keep their own reference when needed.
 */
package com.ximalaya.kidknowledge.views.usercommon

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R

/**
 * 用户评论输入框
 */
class UserCommentEditTextView : ConstraintLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context,
                attributeSet: AttributeSet?,
                defAttrStyle: Int) : super(context, attributeSet, defAttrStyle) {
        inflate(context, R.layout.layout_user_comment_edit_text, this)
    }

    fun getCommentEditText(): EditText = findViewById<EditText>(R.id.etComment)

    fun getSendText(): TextView = findViewById<TextView>(R.id.send_msg)
}
