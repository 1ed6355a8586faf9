/*
 * Shows one reply in a comment thread, with the replier's avatar, name, time and text. When the
 * reply targets another user, the text starts with that user's name as a tappable link. Data goes
 * in through the property setters. Taps are passed out through the nullable callback properties,
 * which are read when the tap happens, so they can be assigned after the data. getMId gives the
 * signed-in user's uid, or -1 when there is none.
 */
package com.ximalaya.kidknowledge.views.usercommon

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.bean.usercommon.User
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.utils.TextFormatUtils
import kotlinx.android.synthetic.main.layout_comment_reply_item.*
import java.text.SimpleDateFormat
import java.util.Locale

class CommentReplyItemView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defAttrStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defAttrStyle) {
    init {
        View.inflate(context, R.layout.layout_comment_reply_item, this)
    }

    fun getMId(): Long {
        // Each step of the account lookup can be absent, and then -1 stands in for the uid.
        var accountDelegate = MainApplication.getInstance().getService(
                ServiceKeys.accountKey) as AccountDelegate?
        return accountDelegate?.getCurrentAccount()?.getUserInfo()?.uid ?: -1
    }

    var mUser: User? = null
            set(value) {
                // A null user is ignored, and the last bound user stays.
                if (value != null) {
                    field = value
                    tvName.text = value.name
                    Glide.with(this.context).load(value.profilePhotoUrl)
                            .apply(RequestOptions().placeholder(R.drawable.icon_default_avatar))
                            .into(ivProfilePhoto)
                    // Profile taps pass the user's homepage URL, not an id, and it may be null.
                    ivProfilePhoto.setOnClickListener { onUserNameProfileClickListener?.invoke(value.homepageH5Url) }
                    tvName.setOnClickListener { onUserNameProfileClickListener?.invoke(value.homepageH5Url) }
                }
            }

    var mComment: Triple<String, Long, User?>? = null
        set(value) {
            if (value != null) {
                // The third slot is the user being replied to. When it is null, only the plain
                // content is shown.
                val toUser = value.third
                // The movement method lets the clickable name span get taps inside the TextView.
                tvContent.setMovementMethod(LinkMovementMethod.getInstance())
                // With a target user, the text becomes the reply prefix, then the clickable name,
                // then ": ", then the content. With no target, it is just the content.
                tvContent.text = SpannableStringBuilder().also {
                    toUser?.also { user ->
                        val userClick = TextFormatUtils.createClickableText(userName = user.name) {
                            onUserNameClickListener?.invoke(user.homepageH5Url)
                        }
                        it.append("回复 ")
                        it.append(userClick)
                        it.append(": ")
                    }
                    it.append(value.first)
                }
                // One tap on the content fires both callbacks with the same comment id. The second
                // one also gets the replier's name and the delete permission as they are at tap
                // time.
                tvContent.setOnClickListener { onReplyListener?.invoke(value.second);
                    onContentClickListener?.invoke(value.second, mUser?.name, mIsCanDelete) }
            }
        }

    var format = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA)
    var mTime: Long? = null
            set(value) {
                if (value != null) {
                    // A null time leaves the previous text in place.
                    tvTime.text = TextFormatUtils.formatMessageTime(value)
                }
            }

    var onUserNameProfileClickListener: ((momentUserH5Url: String?) -> Unit)? = null

    var onReplyListener: ((commentId: Long) -> Unit)? = null

    var onContentClickListener: ((commentId: Long, momentUserName: String?, canDelete: Boolean?) -> Unit)? = null

    var onUserNameClickListener: ((momentUserH5Url: String?) -> Unit)? = null

    /**
     * Has no setter logic. It is only forwarded to onContentClickListener, and it may be null.
     */
    var mIsCanDelete:Boolean? = null

}
