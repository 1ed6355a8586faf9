/*
 * Finds the title and description text views by id within a given view and its children each time
 * a property is read.
 */
package kotlinx.android.synthetic.main.easy_create_course_view_title_and_description.view

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val View.appCompatTextViewTitle get() = SyntheticViews.find<AppCompatTextView>(this, R.id.appCompatTextViewTitle)
val View.appCompatTextViewDescription get() = SyntheticViews.find<AppCompatTextView>(this, R.id.appCompatTextViewDescription)
