package kotlinx.android.synthetic.main.easy_create_course_view_title_and_description.view

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.ximalaya.kidknowledge.R

val View.appCompatTextViewTitle: AppCompatTextView get() = findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle)!!
val View.appCompatTextViewDescription: AppCompatTextView get() = findViewById<AppCompatTextView>(R.id.appCompatTextViewDescription)!!
