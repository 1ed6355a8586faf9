package kotlinx.android.synthetic.main.easy_create_course_item_audio_resource

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

val Activity.appCompatImageViewState: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.appCompatImageViewState)!!
val Activity.appCompatTextViewDuration: AppCompatTextView get() = findViewById<AppCompatTextView>(R.id.appCompatTextViewDuration)!!
val Fragment.appCompatImageViewState: AppCompatImageView get() = view!!.findViewById<AppCompatImageView>(R.id.appCompatImageViewState)!!
val Fragment.appCompatTextViewDuration: AppCompatTextView get() = view!!.findViewById<AppCompatTextView>(R.id.appCompatTextViewDuration)!!
val View.appCompatImageViewState: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.appCompatImageViewState)!!
val View.appCompatTextViewDuration: AppCompatTextView get() = findViewById<AppCompatTextView>(R.id.appCompatTextViewDuration)!!
