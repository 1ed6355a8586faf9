/*
 * Shows a single comment with its author, text, time, like state and delete option, and turns taps
 * on its child views into calls to the public callback properties. Data goes in through the
 * property setters, and each setter writes straight to the inflated views. Click handlers read
 * mUser, mIsLike and mIsCanDelete only when the tap happens, so those values and the callbacks can
 * be set in any order after construction.
 */
package com.ximalaya.kidknowledge.views.usercommon

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.usercommon.User
import com.ximalaya.kidknowledge.utils.TextFormatUtils
import kotlinx.android.synthetic.main.layout_view_comment_reply.*

class CommentDetailMainView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defAttrStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defAttrStyle) {

    init {
        // Inflates the layout into this view itself, so the synthetic view references used by the
        // setters exist from construction on.
        View.inflate(context, R.layout.layout_view_comment_reply, this)
    }

    // The avatar and the name both report the same user id, so either one can open the profile.
    private fun bindUser(user: User) {
        tvName.text = user.name
        Glide.with(context).load(user.profilePhotoUrl)
            .apply(RequestOptions().placeholder(R.drawable.icon_default_avatar)).into(ivProfilePhoto)
        ivProfilePhoto.setOnClickListener {
            onUserNameProfileClickListener?.invoke(user.id)
        }
        tvName.setOnClickListener {
            onUserNameProfileClickListener?.invoke(user.id)
        }
    }


    var mUser: User? = null
        set(value) {
            // A null value is ignored, so the previous user and its bindings stay in place.
            value?.let {
                field = it
                bindUser(it)
            }
        }

    // first comment content
    // second comment id
    var mComment: Pair<String, Long>? = null
        set(value) {
            // The comment id in the second slot is captured by every click handler, and the author
            // name is looked up from mUser at the moment of the tap.
            value?.let { pair ->
                tvContent.text = pair.first
                tvReply.setOnClickListener {
                    onReplyListener?.invoke(pair.second, mUser?.name)
                }
                tvContent.setOnClickListener {
                    onReplyListener?.invoke(pair.second, mUser?.name)
                }
                ivLike.setOnClickListener {
                    // Flips the like state through mLike, which also swaps the icon. For example,
                    // true becomes false, shows the default thumb, and reports (id, false). If
                    // mIsLike is null, nothing changes and the callback gets null.
                    mLike = mIsLike?.let { it1 -> !it1 }
                    onLikeClickListener?.invoke(pair.second, mIsLike)
                }
                tvDelete.setOnClickListener {
                    // An unset delete permission is reported as false.
                    onDeleteClickListener?.invoke(pair.second, mIsCanDelete ?: false)
                }
            }
        }

    var mTime: Long? = null
        set(value) {
            value?.let {
                tvTime.text = TextFormatUtils.formatMessageTime(it)
            }
        }

    var mIsLike: Boolean? = null

    var mLike: Boolean? = null
        set(value) {
            value?.let {
                // Keeps the like state in mIsLike, which the like click reads to decide the next
                // toggle.
                mIsLike = it
                Glide.with(context)
                    .load(if (it) R.drawable.user_common_ic_thumb_up_active else R.drawable.user_common_ic_thumb_up_default)
                    .apply(RequestOptions().placeholder(R.drawable.user_common_ic_thumb_up_default)).into(ivLike)
            }
        }

    var mIsCanDelete: Boolean? = null
        set(value) {
            field = value
            // A null value hides the delete button like false does. INVISIBLE keeps its space in
            // the layout.
            if (value == true) {
                tvDelete.visibility = View.VISIBLE
            } else {
                tvDelete.visibility = View.INVISIBLE
            }
        }

    var onUserNameProfileClickListener: ((momentUserId: Long) -> Unit)? = null

    var onReplyListener: ((commentId: Long, momentUserName: String?) -> Unit)? = null

    var onLikeClickListener: ((commentId: Long, like: Boolean?) -> Unit)? = null

    var onDeleteClickListener: ((commentId: Long, canDelete: Boolean) -> Unit)? = null
}
