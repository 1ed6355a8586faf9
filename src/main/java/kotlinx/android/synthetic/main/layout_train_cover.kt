/*
 * Exposes the train cover ImageView on an Activity, a Fragment (searched from its view) or a View,
 * found by R.id.ivTrainCover through SyntheticViews.find each time the property is read.
 */
package kotlinx.android.synthetic.main.layout_train_cover

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.ivTrainCover get() = SyntheticViews.find<ImageView>(this, R.id.ivTrainCover)
val Fragment.ivTrainCover get() = SyntheticViews.find<ImageView>(view, R.id.ivTrainCover)
val View.ivTrainCover get() = SyntheticViews.find<ImageView>(this, R.id.ivTrainCover)
