/*
 * Shows StudyTrainPlaceholder entries as a fixed placeholder row in a multitype RecyclerView list.
 * onCreateViewHolder inflates the row into a holder that keeps the root view and looks up the
 * cover image once. onBindViewHolder then puts a click listener on the root that shows a long
 * toast with a fixed message. The item is never read while binding, so every placeholder row looks
 * and behaves the same.
 */
package com.ximalaya.kidknowledge.pages.train.study

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.widgets.ToastUtils

/**
 * context is mutable and is read when the row is tapped, not when it is bound, so the toast uses
 * whatever context is set at click time.
 */
class UnsupportedTypeBinder(var context: Context?) :
    me.drakeet.multitype.ItemViewBinder<StudyTrainPlaceholder, UnsupportedTypeBinder.UnsupportedTypeViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UnsupportedTypeViewHolder {
        val view = inflater.inflate(
            R.layout.item_study_unsupport_type
            , parent
            , false
        )
        return UnsupportedTypeViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: UnsupportedTypeViewHolder, item: StudyTrainPlaceholder) {
        holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (context == null) {
                    throw NullPointerException()
                } else {
                    ToastUtils.messageToast(
                        context!!,
                        "当前版本不支持该任务类型",
                        Toast.LENGTH_LONG
                    )

                }
            }
        })

    }

    class UnsupportedTypeViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var rootView: View = itemview
        var coverView: ImageView? = null

        init {
            coverView = rootView.findViewById(R.id.ivCover)
        }

    }

}
