/*
 * Finds a download item's title, size and duration texts and its check box beneath a View
 * receiver. textViewTitle shares its name with properties in other packages, so the import decides
 * which layout's id is used.
 */
package kotlinx.android.synthetic.main.view_chooseable_download_item.view

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val View.textViewTitle get() = SyntheticViews.find<TextView>(this, R.id.textViewTitle)
val View.textViewSize get() = SyntheticViews.find<TextView>(this, R.id.textViewSize)
val View.textViewDuration get() = SyntheticViews.find<TextView>(this, R.id.textViewDuration)
val View.checkBox get() = SyntheticViews.find<CheckBox>(this, R.id.checkBox)
