/*
 * Finds the list and the back-to-play-position image by id, on each read, in an activity's views
 * or a fragment's view, which is null when none exists.
 */
package kotlinx.android.synthetic.main.easy_create_course_fragment_course_detail

import android.app.Activity
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * recyclerView resolves only the id of that name; the import of this package picks it.
 */
val Activity.recyclerView get() = SyntheticViews.find<RecyclerView>(this, R.id.recyclerView)
val Activity.appCompatImageViewBackToPlayPosition get() = SyntheticViews.find<AppCompatImageView>(this, R.id.appCompatImageViewBackToPlayPosition)
val Fragment.recyclerView get() = SyntheticViews.find<RecyclerView>(view, R.id.recyclerView)
val Fragment.appCompatImageViewBackToPlayPosition get() = SyntheticViews.find<AppCompatImageView>(view, R.id.appCompatImageViewBackToPlayPosition)
