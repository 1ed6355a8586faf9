package kotlinx.android.synthetic.main.easy_create_course_fragment_course_detail

import android.app.Activity
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R

val Activity.recyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)!!
val Activity.appCompatImageViewBackToPlayPosition: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.appCompatImageViewBackToPlayPosition)!!
val Fragment.recyclerView: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.recyclerView)!!
val Fragment.appCompatImageViewBackToPlayPosition: AppCompatImageView get() = view!!.findViewById<AppCompatImageView>(R.id.appCompatImageViewBackToPlayPosition)!!
