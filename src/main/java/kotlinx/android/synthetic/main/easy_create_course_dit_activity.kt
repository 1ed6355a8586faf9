package kotlinx.android.synthetic.main.easy_create_course_dit_activity

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R

val Activity.rv_image_edit: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_image_edit)!!
val Activity.cancel_edit: TextView get() = findViewById<TextView>(R.id.cancel_edit)!!
val Activity.tips_cancel: TextView get() = findViewById<TextView>(R.id.tips_cancel)!!
val Activity.ivCreate: ImageView get() = findViewById<ImageView>(R.id.ivCreate)!!
val Fragment.rv_image_edit: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.rv_image_edit)!!
val Fragment.cancel_edit: TextView get() = view!!.findViewById<TextView>(R.id.cancel_edit)!!
val Fragment.tips_cancel: TextView get() = view!!.findViewById<TextView>(R.id.tips_cancel)!!
val Fragment.ivCreate: ImageView get() = view!!.findViewById<ImageView>(R.id.ivCreate)!!
