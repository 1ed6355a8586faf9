/*
 * Shows a class member's cover with a rank badge. The rank comes from an XML attribute and picks
 * one of three badge drawables, which Glide loads with a gray placeholder. Callers reach the cover
 * image through ivCover.
 */
package com.ximalaya.kidknowledge.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.kidknowledge.R

class ClassMemberRankView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private var cover: ImageView? = null

    /**
     * Setting this replaces only the held reference and does not swap the view in the layout.
     */
    var ivCover: ImageView?
        get() = cover
        set(value) {
            cover = value
        }

    companion object {
        const val RANK_CHAMPION = 1
        const val RANK_RUNNER_UP = 2
        const val RANK_THIRD = 3
    }

    init {
        inflate(context, R.layout.layout_class_member_view, this)
        // The cast requires the layout's view to be a ShapedImageView; any other ImageView type
        // throws ClassCastException here.
        cover = findViewById<ImageView>(R.id.ivClassMemberCover) as ShapedImageView?
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ClassMemberRankView)
        // A missing attribute defaults to 1, the champion rank.
        val rank = typedArray.getInt(0, 1)
        typedArray.recycle()
        val options = RequestOptions.placeholderOf(R.color.color_E3E4E4)
        // Preset to the champion icon, so a rank outside 1–3, such as 5, still shows the champion
        // badge.
        var res = R.drawable.icon_rank_champion
        when (rank) {
            RANK_CHAMPION -> {
                res = R.drawable.icon_rank_champion
            }
            RANK_RUNNER_UP -> {
                res = R.drawable.icon_rank_runner_up
            }
            RANK_THIRD -> {
                res = R.drawable.icon_rank_third
            }
        }
        Glide.with(context).load(res).apply(options).into(findViewById<AppCompatImageView>(R.id.ivRankCover))
    }

}
