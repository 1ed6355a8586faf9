/*
 * Keeps the one reply item view of a reply row, found once at construction, so binding does not
 * look it up again.
 */
package com.ximalaya.kidknowledge.pages.usercomment.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.views.usercommon.CommentReplyItemView

class ReplyViewHolder(item: View) : RecyclerView.ViewHolder(item) {

    val commentReplyItemView: CommentReplyItemView = item.findViewById(R.id.commentReplyItemView)
}
