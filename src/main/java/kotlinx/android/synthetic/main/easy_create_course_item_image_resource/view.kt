/*
 * View-only lookups for an image resource item: the image, the ImageResourceView, the red point
 * and the uploading-state image, each found by id in a view's subtree on every read.
 */
package kotlinx.android.synthetic.main.easy_create_course_item_image_resource.view

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.views.easycreatecourse.ImageResourceView
import kotlinx.android.synthetic.SyntheticViews

val View.appCompatImageView get() = SyntheticViews.find<AppCompatImageView>(this, R.id.appCompatImageView)
/**
 * The type argument is the app's ImageResourceView, so the view under this id must be of that
 * class.
 */
val View.imageResourceView get() = SyntheticViews.find<ImageResourceView>(this, R.id.imageResourceView)
val View.appCompatImageViewRedPoint get() = SyntheticViews.find<AppCompatImageView>(this, R.id.appCompatImageViewRedPoint)
val View.appCompatImageViewUploadingState get() = SyntheticViews.find<AppCompatImageView>(this, R.id.appCompatImageViewUploadingState)
