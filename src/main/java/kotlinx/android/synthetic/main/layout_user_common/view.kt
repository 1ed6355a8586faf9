package kotlinx.android.synthetic.main.layout_user_common.view

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.widgets.ShapedImageView

val View.appcompatTextViewName: AppCompatTextView get() = findViewById<AppCompatTextView>(R.id.appcompatTextViewName)!!
val View.textViewDelete: TextView get() = findViewById<TextView>(R.id.textViewDelete)!!
val View.appcompatTextViewTime: AppCompatTextView get() = findViewById<AppCompatTextView>(R.id.appcompatTextViewTime)!!
val View.appcompatTextViewReply: AppCompatTextView get() = findViewById<AppCompatTextView>(R.id.appcompatTextViewReply)!!
val View.appcompatTextViewDescription: AppCompatTextView get() = findViewById<AppCompatTextView>(R.id.appcompatTextViewDescription)!!
val View.shapedImageViewUserPhoto: ShapedImageView get() = findViewById<ShapedImageView>(R.id.shapedImageViewUserPhoto)!!
val View.appcompatImageViewThumbUp: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.appcompatImageViewThumbUp)!!
val View.viewStubSecondaryCommonArea: ViewStub get() = findViewById<ViewStub>(R.id.viewStubSecondaryCommonArea)!!
