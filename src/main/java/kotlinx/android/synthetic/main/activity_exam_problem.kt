/*
 * Finds the time-left and indicator text views by id each time a property is read, in an
 * activity's views or a fragment's view, null where the fragment has none.
 */
package kotlinx.android.synthetic.main.activity_exam_problem

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.textViewTimeLeft get() = SyntheticViews.find<TextView>(this, R.id.textViewTimeLeft)
val Activity.textViewIndicator get() = SyntheticViews.find<TextView>(this, R.id.textViewIndicator)
val Fragment.textViewTimeLeft get() = SyntheticViews.find<TextView>(view, R.id.textViewTimeLeft)
val Fragment.textViewIndicator get() = SyntheticViews.find<TextView>(view, R.id.textViewIndicator)
