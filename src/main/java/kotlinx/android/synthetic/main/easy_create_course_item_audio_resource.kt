/*
 * Finds the audio item's state image and duration text by id on each read. Besides the Activity
 * and Fragment forms, View forms search a given view and its children, such as an inflated list
 * item.
 */
package kotlinx.android.synthetic.main.easy_create_course_item_audio_resource

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.appCompatImageViewState get() = SyntheticViews.find<AppCompatImageView>(this, R.id.appCompatImageViewState)
val Activity.appCompatTextViewDuration get() = SyntheticViews.find<AppCompatTextView>(this, R.id.appCompatTextViewDuration)
val Fragment.appCompatImageViewState get() = SyntheticViews.find<AppCompatImageView>(view, R.id.appCompatImageViewState)
val Fragment.appCompatTextViewDuration get() = SyntheticViews.find<AppCompatTextView>(view, R.id.appCompatTextViewDuration)
/**
 * The View form includes the view itself, so it is found even when the item's root carries the id.
 */
val View.appCompatImageViewState get() = SyntheticViews.find<AppCompatImageView>(this, R.id.appCompatImageViewState)
val View.appCompatTextViewDuration get() = SyntheticViews.find<AppCompatTextView>(this, R.id.appCompatTextViewDuration)
