/*
 * Typed lookups for the multi-download screen's views: the list, page-index chooser, select-all
 * box, download button and refresh layout. Each read runs findViewById again and nothing is
 * cached, so a loop reading one property many times repeats the search. Activity forms search the
 * activity's current views, Fragment forms the fragment's view.
 */
package kotlinx.android.synthetic.main.activity_multi_download

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout
import kotlinx.android.synthetic.SyntheticViews

/**
 * swipe_target is typed as RecyclerView; the view the layout gives that id must be one, as the
 * type argument fixes the property's type.
 */
val Activity.swipe_target get() = SyntheticViews.find<RecyclerView>(this, R.id.swipe_target)
val Activity.linearLayoutChoosePageIndex get() = SyntheticViews.find<LinearLayout>(this, R.id.linearLayoutChoosePageIndex)
val Activity.imageViewPageIndexArrow get() = SyntheticViews.find<ImageView>(this, R.id.imageViewPageIndexArrow)
/**
 * activity_base_exam_detail declares an Activity.toolbar for the same id; the imported package
 * decides which one a caller uses, and both find the same view.
 */
val Activity.toolbar get() = SyntheticViews.find<Toolbar>(this, R.id.toolbar)
val Activity.imageViewBack get() = SyntheticViews.find<ImageView>(this, R.id.imageViewBack)
val Activity.checkBoxChooseAll get() = SyntheticViews.find<CheckBox>(this, R.id.checkBoxChooseAll)
val Activity.buttonDownload get() = SyntheticViews.find<Button>(this, R.id.buttonDownload)
val Activity.textViewSelectedDatasDescription get() = SyntheticViews.find<TextView>(this, R.id.textViewSelectedDatasDescription)
val Activity.swipeToLoadLayout get() = SyntheticViews.find<SwipeToLoadLayout>(this, R.id.swipeToLoadLayout)
val Activity.textViewPageIndex get() = SyntheticViews.find<TextView>(this, R.id.textViewPageIndex)
/**
 * A fragment's view is null before it is created and after it is destroyed, and these properties
 * then return null.
 */
val Fragment.swipe_target get() = SyntheticViews.find<RecyclerView>(view, R.id.swipe_target)
val Fragment.linearLayoutChoosePageIndex get() = SyntheticViews.find<LinearLayout>(view, R.id.linearLayoutChoosePageIndex)
val Fragment.imageViewPageIndexArrow get() = SyntheticViews.find<ImageView>(view, R.id.imageViewPageIndexArrow)
val Fragment.toolbar get() = SyntheticViews.find<Toolbar>(view, R.id.toolbar)
val Fragment.imageViewBack get() = SyntheticViews.find<ImageView>(view, R.id.imageViewBack)
val Fragment.checkBoxChooseAll get() = SyntheticViews.find<CheckBox>(view, R.id.checkBoxChooseAll)
val Fragment.buttonDownload get() = SyntheticViews.find<Button>(view, R.id.buttonDownload)
val Fragment.textViewSelectedDatasDescription get() = SyntheticViews.find<TextView>(view, R.id.textViewSelectedDatasDescription)
val Fragment.swipeToLoadLayout get() = SyntheticViews.find<SwipeToLoadLayout>(view, R.id.swipeToLoadLayout)
val Fragment.textViewPageIndex get() = SyntheticViews.find<TextView>(view, R.id.textViewPageIndex)
