/*
 * Shows a strip of slide thumbnails with 1-based position labels and highlights the selected item.
 * Each view holder owns two LiveData values that it observes with the fragment as lifecycle owner,
 * so Glide loads and label changes reach the views only while that fragment is active. Each bind
 * first resets the holder, then writes the URL, position, selection and click listener. A click
 * sets selectedPosition, whose setter redraws the old and new rows, and then passes the item view
 * and its position to onItemClickListener.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.image

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R

class PptPreviewAdapter constructor(
    private val fragmentBindTo: Fragment,
    var thumbImgSources: Array<String>? = null
) :
    RecyclerView.Adapter<PptPreviewAdapter.PptPreviewViewHolder>() {

    /**
     * Redraws both rows, for example 2 → 5 refreshes rows 2 and 5. The value is not range-checked.
     */
    var selectedPosition: Int = 0
        set(value) {
            val oldValue = field
            field = value
            notifyItemChanged(oldValue)
            notifyItemChanged(value)
        }
    var onItemClickListener: ((View, Int) -> Unit)? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PptPreviewViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.easy_create_course_item_ppt_preview_indicator,
            viewGroup,
            false
        )
        return PptPreviewViewHolder(
            fragmentBindTo,
            itemView
        )
    }

    override fun getItemCount(): Int = thumbImgSources?.size ?: 0
    override fun onBindViewHolder(viewHolder: PptPreviewViewHolder, position: Int) {
        // Resetting first clears whatever a recycled holder showed before it gets the new values.
        viewHolder.reset()
        val selected = position == selectedPosition
        viewHolder.bind(selected, position, thumbImgSources?.get(position), View.OnClickListener {
            selectedPosition = position
            onItemClickListener?.invoke(viewHolder.itemView, position)
        })
    }

    /**
     * The fragment scopes both the LiveData observers and the Glide requests.
     */
    class PptPreviewViewHolder constructor(private val fragmentBindTo: Fragment, itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Created only when a holder is first selected.
         */
        private val selectedBackgroundDrawable: ColorDrawable by lazy { ColorDrawable(Color.BLUE) }
        private val thumbUrlLiveData = MutableLiveData<String?>()
        private val positionLiveData = MutableLiveData<Int?>()
        val thumbImageView: AppCompatImageView =
            itemView.findViewById(R.id.appCompatImageViewThumb)
        val positionTextView: AppCompatTextView =
            itemView.findViewById(R.id.appCompatTextViewPosition)

        /**
         * Registered once per holder, when it is created. They stay attached for the life of the
         * fragment, not of the bound item.
         */
        init {
            thumbUrlLiveData.observe(fragmentBindTo, Observer {
                Glide.with(fragmentBindTo)
                    .load(it)
                    .into(thumbImageView)
            })
            positionLiveData.observe(fragmentBindTo, Observer {
                // A null position shows "Unknown"; otherwise 0 shows "1".
                positionTextView.text = it?.let {
                    it + 1
                }?.toString() ?: "Unknown"
            })
        }

        fun reset() {
            positionLiveData.value = null
            thumbUrlLiveData.value = null
            setSelectedState(false)
            itemView.setOnClickListener(null)
        }

        fun bind(
            selected: Boolean,
            position: Int,
            url: String?,
            onClickListener: View.OnClickListener
        ) {
            thumbUrlLiveData.value = url
            positionLiveData.value = position
            setSelectedState(selected)
            itemView.setOnClickListener(onClickListener)
        }

        fun setSelectedState(selected: Boolean) {
            // A null background removes the highlight.
            itemView.background = if (selected) {
                selectedBackgroundDrawable
            } else {
                null
            }
        }
    }
}
