/*
 * Holds the two views that a main-comment row binds, the comment body and the like-user strip,
 * each found once when the holder is built.
 */
package com.ximalaya.kidknowledge.pages.usercomment.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.views.usercommon.CommentDetailMainView
import com.ximalaya.kidknowledge.views.usercommon.CommentReplyLikeView

class MainCommentViewHolder(item: View) : RecyclerView.ViewHolder(item) {

    val commentDetailView: CommentDetailMainView = item.findViewById(R.id.commentDetailView)

    val replyLikeView: CommentReplyLikeView = item.findViewById(R.id.replyLikeView)
}
