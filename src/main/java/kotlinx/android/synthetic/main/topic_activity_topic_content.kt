/*
 * Gives an Activity or a Fragment, but not a View, the topic content screen's toolbar, its title
 * text, two image views and the horizontal play bar layout. Each is found by id through
 * SyntheticViews.find on every read.
 */
package kotlinx.android.synthetic.main.topic_activity_topic_content

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.widgets.playbar.PlayHorizontalLayout
import kotlinx.android.synthetic.SyntheticViews

val Activity.tv_cancel get() = SyntheticViews.find<ImageView>(this, R.id.tv_cancel)
val Activity.toolbar get() = SyntheticViews.find<Toolbar>(this, R.id.toolbar)
val Activity.tv_share get() = SyntheticViews.find<ImageView>(this, R.id.tv_share)
val Activity.textViewTitle get() = SyntheticViews.find<TextView>(this, R.id.textViewTitle)
val Activity.vol_player_horizontal_layout get() = SyntheticViews.find<PlayHorizontalLayout>(this, R.id.vol_player_horizontal_layout)
/**
 * Fragment lookups start at the fragment's view, so these views are found only if they lie beneath
 * it, not elsewhere in the host activity.
 */
val Fragment.tv_cancel get() = SyntheticViews.find<ImageView>(view, R.id.tv_cancel)
val Fragment.toolbar get() = SyntheticViews.find<Toolbar>(view, R.id.toolbar)
val Fragment.tv_share get() = SyntheticViews.find<ImageView>(view, R.id.tv_share)
val Fragment.textViewTitle get() = SyntheticViews.find<TextView>(view, R.id.textViewTitle)
val Fragment.vol_player_horizontal_layout get() = SyntheticViews.find<PlayHorizontalLayout>(view, R.id.vol_player_horizontal_layout)
