/*
 * Binds a list of class members into rows showing an avatar and a nickname. Subclasses supply the
 * member list and the activity that Glide ties image loads to. Row taps go to clickListener, which
 * is read at tap time, so it can be set or changed after rows are bound.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.detail

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.classes.detail.ClassMember

abstract class ClassMemberAdapter : RecyclerView.Adapter<ClassMemberViewHolder>() {

    var clickListener: ((member: ClassMember) -> Unit)? = null

    abstract fun getMembers(): List<ClassMember>

    abstract fun getActivity(): Activity

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ClassMemberViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_class_member, parent, false)
        return ClassMemberViewHolder(view)
    }

    override fun onBindViewHolder(holder: ClassMemberViewHolder, i: Int) {
        // The list is fetched again on each bind, so getMembers must return the same list that
        // getItemCount measured.
        val member = getMembers()[i]
        holder.avatarView?.let {
            Glide.with(getActivity()).load(member.avatar).apply(RequestOptions.placeholderOf(R.drawable.icon_default_avatar)).into(it)
        }

        holder.nameView?.text = member.nickname

        holder.itemView.setOnClickListener {
            clickListener?.invoke(member)
        }
    }

    override fun getItemCount(): Int {
        return getMembers().size
    }

}
