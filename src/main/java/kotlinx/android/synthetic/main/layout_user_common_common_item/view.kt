/*
 * Looks up the input text and the profile photo beneath a View receiver by resource id, calling
 * SyntheticViews.find on each read.
 */
package kotlinx.android.synthetic.main.layout_user_common_common_item.view

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.widgets.ShapedImageView
import kotlinx.android.synthetic.SyntheticViews

val View.appcompatTextInput get() = SyntheticViews.find<AppCompatTextView>(this, R.id.appcompatTextInput)
val View.shapedImageViewProfilePhoto get() = SyntheticViews.find<ShapedImageView>(this, R.id.shapedImageViewProfilePhoto)
