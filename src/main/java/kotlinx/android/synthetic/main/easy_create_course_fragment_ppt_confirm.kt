package kotlinx.android.synthetic.main.easy_create_course_fragment_ppt_confirm

import android.app.Activity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

val Activity.appCompatButtonPreview: AppCompatButton get() = findViewById<AppCompatButton>(R.id.appCompatButtonPreview)!!
val Activity.appCompatButtonStartRecordCourse: AppCompatButton get() = findViewById<AppCompatButton>(R.id.appCompatButtonStartRecordCourse)!!
val Activity.appCompatButtonReupload: AppCompatButton get() = findViewById<AppCompatButton>(R.id.appCompatButtonReupload)!!
val Fragment.appCompatButtonPreview: AppCompatButton get() = view!!.findViewById<AppCompatButton>(R.id.appCompatButtonPreview)!!
val Fragment.appCompatButtonStartRecordCourse: AppCompatButton get() = view!!.findViewById<AppCompatButton>(R.id.appCompatButtonStartRecordCourse)!!
val Fragment.appCompatButtonReupload: AppCompatButton get() = view!!.findViewById<AppCompatButton>(R.id.appCompatButtonReupload)!!
