/*
 * Looks up the show-all text and four special slots beneath a View receiver. The slots are typed
 * as plain View, so callers get only View methods without a cast, and each read runs
 * SyntheticViews.find again.
 */
package kotlinx.android.synthetic.main.recommend_layout_specials.view

import android.view.View
import android.widget.TextView
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val View.textViewShowAllTopic get() = SyntheticViews.find<TextView>(this, R.id.textViewShowAllTopic)
val View.specialViewOne get() = SyntheticViews.find<View>(this, R.id.specialViewOne)
val View.specialViewTwo get() = SyntheticViews.find<View>(this, R.id.specialViewTwo)
val View.specialViewThree get() = SyntheticViews.find<View>(this, R.id.specialViewThree)
val View.specialViewFour get() = SyntheticViews.find<View>(this, R.id.specialViewFour)
