/*
 * Binds a TrainDataBean header row in a multi-type RecyclerView list, inflating item_train_title
 * and showing the bean's totalCount inside a fixed count label.
 */
package com.ximalaya.kidknowledge.pages.train

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.train.TrainDataBean

import me.drakeet.multitype.ItemViewBinder

class TrainTitleAdapter(var activity: Activity) : ItemViewBinder<TrainDataBean, TrainTitleAdapter.TitleViewHolder>() {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: TitleViewHolder, item: TrainDataBean) {
        val totalCount = item.totalCount
        // If the layout has no tvTitle view, titleView is null and the text is not set.
        holder.titleView?.text = "共${totalCount}个培训"
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TitleViewHolder {

        val view = inflater.inflate(R.layout.item_train_title, parent, false)

        return TitleViewHolder(view)
    }

    class TitleViewHolder(var itemview: View) : RecyclerView.ViewHolder(itemview) {

        var titleView: TextView? = null

        init {
            // The title view is looked up once per holder, not on every bind.
            titleView = itemview.findViewById(R.id.tvTitle)
        }
    }
}
