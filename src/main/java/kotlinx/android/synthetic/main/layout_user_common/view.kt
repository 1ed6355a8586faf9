/*
 * Finds the views of the user comment layout beneath a View receiver: the name, time, reply,
 * description and delete texts, the user photo, the thumb-up image and a stub for a secondary
 * area. Each read calls SyntheticViews.find again with the property's id, so the result reflects
 * the tree under the receiver at that moment.
 */
package kotlinx.android.synthetic.main.layout_user_common.view

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.widgets.ShapedImageView
import kotlinx.android.synthetic.SyntheticViews

val View.appcompatTextViewName get() = SyntheticViews.find<AppCompatTextView>(this, R.id.appcompatTextViewName)
val View.textViewDelete get() = SyntheticViews.find<TextView>(this, R.id.textViewDelete)
val View.appcompatTextViewTime get() = SyntheticViews.find<AppCompatTextView>(this, R.id.appcompatTextViewTime)
val View.appcompatTextViewReply get() = SyntheticViews.find<AppCompatTextView>(this, R.id.appcompatTextViewReply)
val View.appcompatTextViewDescription get() = SyntheticViews.find<AppCompatTextView>(this, R.id.appcompatTextViewDescription)
val View.shapedImageViewUserPhoto get() = SyntheticViews.find<ShapedImageView>(this, R.id.shapedImageViewUserPhoto)
val View.appcompatImageViewThumbUp get() = SyntheticViews.find<AppCompatImageView>(this, R.id.appcompatImageViewThumbUp)
/**
 * Inflating a ViewStub removes it from its parent, so this lookup finds the stub only before
 * inflation.
 */
val View.viewStubSecondaryCommonArea get() = SyntheticViews.find<ViewStub>(this, R.id.viewStubSecondaryCommonArea)
