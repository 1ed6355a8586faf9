/*
 * Typed lookups for the three buttons of the confirm screen (preview, start recording, re-upload),
 * each an AppCompatButton, found by id on every read in an activity's views or a fragment's view.
 */
package kotlinx.android.synthetic.main.easy_create_course_fragment_ppt_confirm

import android.app.Activity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.appCompatButtonPreview get() = SyntheticViews.find<AppCompatButton>(this, R.id.appCompatButtonPreview)
/**
 * Null from a Fragment form means the fragment has no view at that moment, not a missing button.
 */
val Activity.appCompatButtonStartRecordCourse get() = SyntheticViews.find<AppCompatButton>(this, R.id.appCompatButtonStartRecordCourse)
val Activity.appCompatButtonReupload get() = SyntheticViews.find<AppCompatButton>(this, R.id.appCompatButtonReupload)
val Fragment.appCompatButtonPreview get() = SyntheticViews.find<AppCompatButton>(view, R.id.appCompatButtonPreview)
val Fragment.appCompatButtonStartRecordCourse get() = SyntheticViews.find<AppCompatButton>(view, R.id.appCompatButtonStartRecordCourse)
val Fragment.appCompatButtonReupload get() = SyntheticViews.find<AppCompatButton>(view, R.id.appCompatButtonReupload)
