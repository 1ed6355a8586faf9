/*
 * Renders a fixed empty-state card for StudyPageMarkerB items in a multitype list. It inflates the
 * item_study_none_train layout and reads no item data, so every such row looks the same.
 */
package com.ximalaya.kidknowledge.pages.train.study

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import me.drakeet.multitype.ItemViewBinder

class StudyTrainNoneBinder(var context: Context?) :
    ItemViewBinder<StudyPageMarkerB, StudyTrainNoneBinder.NoneTrainViewHolder>() {

    override fun onBindViewHolder(
        holder: NoneTrainViewHolder,
        temp: StudyPageMarkerB
    ) {
        bindNoneItem(holder, temp)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): NoneTrainViewHolder {
        return createViewHolder(inflater, parent)
    }

    protected fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): NoneTrainViewHolder {
        val itemView = inflater.inflate(R.layout.item_study_none_train, parent, false)
        return NoneTrainViewHolder(itemView)
    }

    /**
     * The body is empty, because the row shows the layout exactly as it was inflated.
     */
    protected fun bindNoneItem(
        holder: NoneTrainViewHolder,
        trainItem: StudyPageMarkerB
    ) {
    }

    /**
     * Keeps a reference to the cover image view, found once when the holder is created.
     */
    class NoneTrainViewHolder(var rootView: View) :
        RecyclerView.ViewHolder(rootView) {

        var coverView: ImageView? = null

        init {
            coverView = itemView.findViewById(R.id.ivCover)
        }
    }
}
