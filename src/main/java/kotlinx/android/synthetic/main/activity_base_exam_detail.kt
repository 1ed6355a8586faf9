/*
 * Extension properties that find this layout's title and toolbar views by id on each read, from an
 * activity's views or a fragment's view, with null for a fragment that has none.
 */
package kotlinx.android.synthetic.main.activity_base_exam_detail

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.textViewTitle get() = SyntheticViews.find<TextView>(this, R.id.textViewTitle)
val Activity.toolbar get() = SyntheticViews.find<Toolbar>(this, R.id.toolbar)
val Fragment.textViewTitle get() = SyntheticViews.find<TextView>(view, R.id.textViewTitle)
val Fragment.toolbar get() = SyntheticViews.find<Toolbar>(view, R.id.toolbar)
