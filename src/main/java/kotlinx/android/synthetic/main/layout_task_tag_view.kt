/*
 * Gives an Activity, a Fragment or any View typed access to the three TextViews of the task tag
 * layout. Each one is looked up by resource id through SyntheticViews.find every time it is read,
 * and the getters keep no reference of their own.
 */
package kotlinx.android.synthetic.main.layout_task_tag_view

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.leftExamTag get() = SyntheticViews.find<TextView>(this, R.id.leftExamTag)
val Activity.rightExamTag get() = SyntheticViews.find<TextView>(this, R.id.rightExamTag)
val Activity.titleTaskTag get() = SyntheticViews.find<TextView>(this, R.id.titleTaskTag)
/**
 * The Fragment versions search from the fragment's view, which is null before the view is created
 * and after it is destroyed.
 */
val Fragment.leftExamTag get() = SyntheticViews.find<TextView>(view, R.id.leftExamTag)
val Fragment.rightExamTag get() = SyntheticViews.find<TextView>(view, R.id.rightExamTag)
val Fragment.titleTaskTag get() = SyntheticViews.find<TextView>(view, R.id.titleTaskTag)
val View.leftExamTag get() = SyntheticViews.find<TextView>(this, R.id.leftExamTag)
val View.rightExamTag get() = SyntheticViews.find<TextView>(this, R.id.rightExamTag)
val View.titleTaskTag get() = SyntheticViews.find<TextView>(this, R.id.titleTaskTag)
