/*
 * Holds one member row, finding the avatar and name views once per holder; either stays null if
 * the layout lacks that id.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R

class ClassMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var avatarView: ImageView? = itemView.findViewById(R.id.ivMemberAvatar)
    var nameView: TextView? = itemView.findViewById(R.id.tvMemberName)


}
