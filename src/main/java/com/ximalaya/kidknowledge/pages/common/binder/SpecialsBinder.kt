/*
 * Binds a Specials item to a card with a title, a show-all link and up to four fixed tiles.
 * Subclasses supply two nullable callbacks, one for a tapped tile and one for the show-all link.
 * Each bind fills tiles 0 to 3 from specials.value and hides any tile whose index is missing. A
 * shown tile gets its icon loaded with Glide and a click listener that passes the view and its
 * Special to the callback.
 */
package com.ximalaya.kidknowledge.pages.common.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.recommend.Specials
import com.ximalaya.kidknowledge.bean.recommend.Specials.Special
import kotlinx.android.synthetic.main.recommend_layout_specials.view.*
import me.drakeet.multitype.ItemViewBinder

abstract class SpecialsBinder : ItemViewBinder<Specials, SpecialsBinder.SpecialsViewHolder>() {

    /**
     * Null is allowed: tiles still get click listeners, but those listeners then do nothing.
     */
    abstract val itemClickListener: ((View, Special) -> Unit)?

    abstract val showAllListener: (() -> Unit)?

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SpecialsViewHolder {
        return SpecialsBinder@this.createHolder(inflater, parent)
    }

    protected open fun createHolder(inflater: LayoutInflater, parent: ViewGroup): SpecialsViewHolder {
        return SpecialsViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: SpecialsViewHolder, item: Specials) {
        SpecialsBinder@this.bindHolder(holder, item)
    }

    protected open fun bindHolder(holder: SpecialsViewHolder, item: Specials) {
        holder.bind(item, itemClickListener)
    }

    /**
     * An inner class, so the show-all handler reads showAllListener from the binder at click time
     * instead of copying it.
     */
    inner class SpecialsViewHolder(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
            inflater.inflate(R.layout.recommend_layout_specials, parent, false)) {

        init {

            // Set once per holder rather than on each bind, because it depends only on the binder.
            itemView.textViewShowAllTopic.setOnClickListener {
                showAllListener?.invoke()
            }
        }

        fun bind(specials: Specials, itemClickListener: ((View, Special) -> Unit)?) {

            itemView.findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle).text = specials.title

            // Only the first four entries are shown. For a list of two, tiles at indices 2 and 3
            // are set to GONE, and any later entries are never read.
            for (index in 0..3) {

                // A missing index is caught and turned into null, and a stack trace is printed for
                // each hidden tile.
                val item = try {
                    specials.value[index]
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                    null
                }

                val specialView = when (index) {
                    0 -> itemView.specialViewOne
                    1 -> itemView.specialViewTwo
                    2 -> itemView.specialViewThree
                    3 -> itemView.specialViewFour
                    else -> throw IllegalArgumentException()
                }


                // Visibility is reset on every bind, so a recycled holder that showed four tiles
                // hides the extras when bound to a shorter list.
                specialView.visibility = if (item == null) View.GONE else View.VISIBLE

                item?.let {
                    // The fixed placeholder color fills the icon until the image load completes.
                    Glide.with(itemView).load(it.icon).apply(
                            RequestOptions.placeholderOf(R.color.color_E3E4E4)).into(specialView.findViewById<AppCompatImageView>(R.id.appCompatImageViewIcon))
                    specialView.findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle).text = it.title
                    specialView.setOnClickListener(SpecialClickListener(itemClickListener, item))
                }
            }
        }

        /**
         * Holds the nullable callback and the Special bound at that moment. Rebinding replaces the
         * listener, so a click always reports the tile's current item.
         */
        inner class SpecialClickListener(private val function: ((View, Special) -> Unit)?, private val special: Special) : View.OnClickListener {

            override fun onClick(v: View) {
                function?.invoke(v, special)

            }

        }

    }
}
