/*
 * Finds the flow_enabled image view by id in an activity's views or a fragment's view, null when
 * the fragment has none.
 */
package kotlinx.android.synthetic.main.activity_privacy

import android.app.Activity
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.flow_enabled get() = SyntheticViews.find<ImageView>(this, R.id.flow_enabled)
val Fragment.flow_enabled get() = SyntheticViews.find<ImageView>(view, R.id.flow_enabled)
