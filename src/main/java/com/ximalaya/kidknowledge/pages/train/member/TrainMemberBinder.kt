/*
 * Binds TrainMemberBean items to a member row in a MultiType list. onCreateViewHolder inflates the
 * row into a TrainMemberViewHolder. onBindViewHolder fills in the nickname, progress label and
 * avatar, and sends taps on the row to itemClickListener.
 */
package com.ximalaya.kidknowledge.pages.train.member

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.train.member.TrainMemberBean
import me.drakeet.multitype.ItemViewBinder

class TrainMemberBinder(var activity: Activity) : ItemViewBinder<TrainMemberBean?, RecyclerView.ViewHolder?>() {

    var itemClickListener: ((item: TrainMemberBean) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: TrainMemberBean) {
        // The cast holds because onCreateViewHolder only ever returns TrainMemberViewHolder
        // instances.
        bindItem(holder as TrainMemberViewHolder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    protected fun bindItem(holder: TrainMemberViewHolder, item: TrainMemberBean) {
        // The lambda reads itemClickListener at tap time, so a listener assigned after binding
        // still fires; with none set the tap does nothing.
        holder.rootView.setOnClickListener { itemClickListener?.invoke(item) }
        holder.nicknameView?.text = item.nickname

        // A null trainProgress leaves the label as it was. Otherwise 100 or more shows "已完成", 0
        // shows "未学习", and 45 shows "已学习 45%".
        item.trainProgress?.let {
            if (it >= 100) {
                holder.progressView?.text = "已完成"
            } else if (it == 0) {
                holder.progressView?.text = "未学习"
            } else {
                holder.progressView?.text = "已学习 $it%"
            }
        }

        holder.avatarView?.let {
            // Glide is tied to the activity's lifecycle and shows the default avatar drawable
            // until the image has loaded.
            Glide.with(activity)
                    .load(item.avatar)
                    .apply(RequestOptions().placeholder(R.drawable.icon_default_avatar))
                    .into(it)
        }
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TrainMemberViewHolder {
        val view = inflater.inflate(com.ximalaya.kidknowledge.R.layout.layout_item_train_member, parent, false)
        return TrainMemberViewHolder(view)
    }

    class TrainMemberViewHolder(var rootView: View) : RecyclerView.ViewHolder(rootView) {
        var avatarView: ImageView? = rootView.findViewById(R.id.ivAvatar)
        var nicknameView: TextView? = rootView.findViewById(R.id.tvNickname)
        var progressView: TextView? = rootView.findViewById(R.id.tvProgress)
    }
}
