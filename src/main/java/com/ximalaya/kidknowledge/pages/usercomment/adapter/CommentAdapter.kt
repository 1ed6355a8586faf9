/*
 * Shows a mixed list of main comments and replies in a RecyclerView. getItemViewType picks a row
 * type from each item's class, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder copies the item's fields and the adapter's callback fields into the row's
 * views. Subclasses supply the item list and the host activity. Like changes on a main comment
 * update that comment's like list and count in place, then redraw its like strip.
 */
package com.ximalaya.kidknowledge.pages.usercomment.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.usercommon.ReplyComment
import com.ximalaya.kidknowledge.bean.usercommon.User
import com.ximalaya.kidknowledge.bean.usercommon.UserCommentDetail
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.views.usercommon.CommentReplyLikeView
import com.ximalaya.kidknowledge.views.usercommon.CommonLikeView

abstract class CommentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 用户点击名称回调
     */
    var userNameClickCallback: ((userId: String?) -> Unit)? = null


    /**
     * 回复点击回调
     */
    var replyListener: ((Long, String?) -> Unit)? = null



    /**
     * 点赞回调
     */
    var likeListener: ((Long, Boolean?) -> Unit)? = null


    /**
     * 点赞列表回调
     */
    var likeUserListener: ((user: User?, isAdd: Boolean) -> Unit)? = null


    /**
     * Like the other callback fields, this is copied into a row only when the row is bound, so set
     * it before binding or rebind afterwards.
     */
    var deleteListener: ((type: Long, Boolean) -> Unit)? = null

    /**
     * 点击内容回调
     */
    var contentClickListener: ((commentId: Long, content: String?, isSelf: Boolean?) -> Unit)? = null

    /**
     * getItemCount, getItemViewType and onBindViewHolder each read this list, so one index must
     * give the same item in all three.
     */
    abstract fun getItems(): MutableList<Any>

    /**
     * When this returns null, homepage taps do nothing.
     */
    abstract fun getActivity(): Activity?


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItems()[position]
        // If the item's class does not match the holder type, binding returns early and the row's
        // views are left as they were.
        when (holder) {
            is MainCommentViewHolder -> {
                if (data !is UserCommentDetail) return
                bindMainComment(holder, data)
            }

            is ReplyViewHolder -> {
                if (data !is ReplyComment) return
                bindReply(holder, data)
            }
        }
    }

    private fun bindReply(holder: ReplyViewHolder, data: ReplyComment) {
        with(holder.commentReplyItemView) {
            mTime = data.createTime
            mUser = data.user
            mIsCanDelete = data.isCanDelete
            // Both fields are needed for the triple; if either is null, mComment is not
            // reassigned.
            if (data.commentId != null && data.content != null) {
                mComment = Triple(data.content!!, data.commentId!!, data.parentUser)
            }
            // On a reply, avatar taps and name taps both go to the adapter callback.
            onUserNameProfileClickListener = userNameClickCallback
            onUserNameClickListener = userNameClickCallback
            onContentClickListener = contentClickListener

        }
    }

    private fun bindMainComment(holder: MainCommentViewHolder, data: UserCommentDetail) {
        with(holder.commentDetailView) {
            val likeView = holder.replyLikeView.getMLikeView()
            if (data.content != null && data.commentId != null) {
                mComment = Pair(data.content!!, data.commentId!!)
            }
            mIsCanDelete = data.isCanDelete
            mUser = data.user
            mTime = data.createTime
            // Below, an avatar tap opens this comment's homepage URL through openHomepage, if the
            // URL is present, instead of calling userNameClickCallback.
            mLike = data.likeRel
            //用户头像点击回调
            onUserNameProfileClickListener = { userId: Long? ->
                data.homepageH5Url?.let { openHomepage(userId, it) }
            }
            //点赞点击回调
            onLikeClickListener = likeListener
            //回复点击
            onReplyListener = replyListener
            onDeleteClickListener = deleteListener
            // This is set before bindLikeUsers so that the first draw already shows at most 5
            // names.
            likeView.maxUserNameToDisplay = 5
            bindLikeUsers(data, holder.replyLikeView, likeView)

            //点赞用户增删回调
            likeUserListener = { it, isAdd ->
                if (it != null) {
                    // Adding a user prepends them and raises a non-null count, so 3 becomes 4; a
                    // null count stays null. Removing goes through the comment's own remove and
                    // lowers the count the same way.
                    if (isAdd) {
                        data.likeUsers?.add(0, it)
                        data.likeCount = data.likeCount?.plus(1)
                    } else {
                        data.remove(it)
                        data.likeCount = data.likeCount?.minus(1)
                    }
                    // The strip is redrawn from the changed data, so it hides once no liker names
                    // remain.
                    bindLikeUsers(data, holder.replyLikeView, likeView)
                }
            }
        }

    }


    /**
     * The count falls back to the number of names; for example, two names and a null likeCount
     * show 2.
     */
    private fun bindLikeUsers(
        data: UserCommentDetail,
        replyLikeView: CommentReplyLikeView,
        likeView: CommonLikeView
    ) {
        if (data.getLikeUsersName().isNullOrEmpty()) {
            replyLikeView.visibility = View.GONE
        } else {
            replyLikeView.visibility = View.VISIBLE
            data.getLikeUsersName()?.apply {
                likeView.userNameList = this
                likeView.userCount = data.likeCount ?: this.size
                // The tapped index looks up the same position in likeUsers, so the names and
                // likeUsers are expected to share order.
                likeView.onUserNameClickListener = { index, _ ->
                    data.likeUsers?.get(index)?.homepageH5Url?.let {
                        openHomepage(
                            data.likeUsers!![index].id,
                            it
                        )
                    }

                }
            }


        }
    }

    /**
     * The page opens only with a live activity and a userId of 0 or more; a null userId or -1 is
     * ignored.
     */
    private fun openHomepage(userId: Long?, url: String) {
        getActivity()?.apply {
            if (userId != null && userId > -1) {
                HybridActivity.start(this, url)
            }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_MAIN_COMMENT -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_comment_main, parent, false)
                MainCommentViewHolder(itemView)
            }
            TYPE_REPLY_COMMENT -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_comment_reply, parent, false)
                ReplyViewHolder(itemView)
            }
            else -> {
                // An unknown type still gets a reply layout, so a holder is always returned, and
                // its binding then does nothing.
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_comment_reply, parent, false)
                ReplyViewHolder(itemView)
            }
        }
    }


    override fun getItemViewType(position: Int): Int {
        val data = getItems()[position]
        return when (data) {
            is UserCommentDetail -> TYPE_MAIN_COMMENT
            is ReplyComment -> TYPE_REPLY_COMMENT
            else -> TYPE_UNKNOWN
        }
    }

    override fun getItemCount(): Int = getItems().size

    companion object {

        /**
         * getItemViewType returns these values and onCreateViewHolder switches on them.
         */
        const val TYPE_MAIN_COMMENT = 1

        const val TYPE_REPLY_COMMENT = 2

        const val TYPE_UNKNOWN = -1
    }
}
