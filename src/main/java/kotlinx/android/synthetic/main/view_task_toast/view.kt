/*
 * Finds the title and description TextViews beneath a View receiver, calling SyntheticViews.find
 * on each read.
 */
package kotlinx.android.synthetic.main.view_task_toast.view

import android.view.View
import android.widget.TextView
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val View.textViewTitle get() = SyntheticViews.find<TextView>(this, R.id.textViewTitle)
val View.textViewDescription get() = SyntheticViews.find<TextView>(this, R.id.textViewDescription)
