/*
 * Inflates the train cover layout into this ConstraintLayout and exposes its cover ImageView
 * through cover, so callers can load an image into it.
 */
package com.ximalaya.kidknowledge.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.main.layout_train_cover.*

class TrainCoverView : ConstraintLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.layout_train_cover, this)
    }


    // Looked up through the synthetic view accessor on each read.
    val cover: ImageView
        get() = ivTrainCover
}
