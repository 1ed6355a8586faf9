/*
 * Typed lookups for the image-edit list, the two cancel texts and the create image, run again on
 * each read against an activity's views or a fragment's view.
 */
package kotlinx.android.synthetic.main.easy_create_course_dit_activity

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.rv_image_edit get() = SyntheticViews.find<RecyclerView>(this, R.id.rv_image_edit)
/**
 * cancel_edit and tips_cancel are separate ids, each a TextView; a layout giving either id another
 * class does not match the property's type.
 */
val Activity.cancel_edit get() = SyntheticViews.find<TextView>(this, R.id.cancel_edit)
val Activity.tips_cancel get() = SyntheticViews.find<TextView>(this, R.id.tips_cancel)
val Activity.ivCreate get() = SyntheticViews.find<ImageView>(this, R.id.ivCreate)
val Fragment.rv_image_edit get() = SyntheticViews.find<RecyclerView>(view, R.id.rv_image_edit)
val Fragment.cancel_edit get() = SyntheticViews.find<TextView>(view, R.id.cancel_edit)
val Fragment.tips_cancel get() = SyntheticViews.find<TextView>(view, R.id.tips_cancel)
val Fragment.ivCreate get() = SyntheticViews.find<ImageView>(view, R.id.ivCreate)
