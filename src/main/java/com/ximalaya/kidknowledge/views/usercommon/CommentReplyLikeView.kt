/*
 * Inflates the comment-reply like layout into this ConstraintLayout at construction and hands
 * callers the CommonLikeView inside it, so they fill in names and counts on that child.
 */
package com.ximalaya.kidknowledge.views.usercommon

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R

/**
 * 用户评论或评论回复的点赞
 */
class CommentReplyLikeView : ConstraintLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defAttrsStyle: Int) : super(context, attributeSet, defAttrsStyle) {
        inflate(context, R.layout.layout_comment_reply_like, this)
    }

    fun getMLikeView(): CommonLikeView {
        return findViewById(R.id.likeView)
    }
}
