/*
 * Defines the view and presenter pair for a comment detail screen. The presenter loads a comment
 * with its replies, pages in more replies, and likes, replies to and deletes comments. The view
 * receives the results through its show, add, refresh and close callbacks. CommentView is tied to
 * CommentPresenter through BaseView and re-declares showLoading and hideLoading as overrides.
 */
package com.ximalaya.kidknowledge.pages.usercomment

import com.ximalaya.kidknowledge.BaseView
import com.ximalaya.kidknowledge.bean.usercommon.ReplyComment
import com.ximalaya.kidknowledge.bean.usercommon.ReplyCommentList
import com.ximalaya.kidknowledge.bean.usercommon.SubCommon
import com.ximalaya.kidknowledge.bean.usercommon.User
import com.ximalaya.kidknowledge.bean.usercommon.UserCommentDetail

interface UserCommentContract {
    interface CommentView : BaseView<CommentPresenter> {
        /**
         * The flag is a nullable Boolean, so callers may pass null as well as true or false.
         */
        fun setLoadMoreEnabled(enabled: Boolean?)
        fun showDetail(detail: UserCommentDetail?, replyCommentList: ReplyCommentList?)
        fun showReplyHint(message: CharSequence, name: String)
        fun showError(error: String)
        override fun showLoading()
        override fun hideLoading()
        fun showNetworkError()
        fun showDeleteResult(success: Boolean, commentId: Long)
        fun addReply(data: ReplyComment)
        fun showReplies(replyCommentList: List<ReplyComment>)
        fun closePage()
        fun setRefreshing(enable: Boolean)
        fun setEmptyVisible(isVisible: Boolean)
    }

    interface CommentPresenter {
        fun hasMore(): Boolean
        /**
         * Both list getters return the mutable ArrayList type, so callers receive a list they can
         * change.
         */
        fun getLikeUsers(): ArrayList<User>
        fun getSubComments(): ArrayList<SubCommon>
        fun getCommentCount(): Int
        /**
         * The result is nullable, so the like state can be unknown as well as true or false.
         */
        fun getLikeState(): Boolean?
        fun getReplyTarget(): ReplyTarget
        fun loadComments()
        fun likeComment(commentId: Long, like: Boolean)
        fun sendReply(content: CharSequence, userCommentId: Long)
        fun deleteComment(commentId: Long)
        fun loadMoreReplies()
    }
}
