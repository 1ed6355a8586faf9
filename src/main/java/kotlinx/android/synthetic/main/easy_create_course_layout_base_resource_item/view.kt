/*
 * View-only lookups for the base resource item: left images, content frame, red point and
 * uploading state, each found by id inside a view's subtree when read.
 */
package kotlinx.android.synthetic.main.easy_create_course_layout_base_resource_item.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val View.appCompatImageViewLeft get() = SyntheticViews.find<AppCompatImageView>(this, R.id.appCompatImageViewLeft)
val View.frameLayoutContent get() = SyntheticViews.find<FrameLayout>(this, R.id.frameLayoutContent)
/**
 * The image item's view package declares the same names; the import picks the package, and both
 * search the same id.
 */
val View.appCompatImageViewRedPoint get() = SyntheticViews.find<AppCompatImageView>(this, R.id.appCompatImageViewRedPoint)
val View.appCompatImageViewUploadingState get() = SyntheticViews.find<AppCompatImageView>(this, R.id.appCompatImageViewUploadingState)
val View.imageViewLeft get() = SyntheticViews.find<ImageView>(this, R.id.imageViewLeft)
