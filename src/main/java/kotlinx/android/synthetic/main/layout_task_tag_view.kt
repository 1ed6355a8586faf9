package kotlinx.android.synthetic.main.layout_task_tag_view

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

val Activity.leftExamTag: TextView get() = findViewById<TextView>(R.id.leftExamTag)!!
val Activity.rightExamTag: TextView get() = findViewById<TextView>(R.id.rightExamTag)!!
val Activity.titleTaskTag: TextView get() = findViewById<TextView>(R.id.titleTaskTag)!!
val Fragment.leftExamTag: TextView get() = view!!.findViewById<TextView>(R.id.leftExamTag)!!
val Fragment.rightExamTag: TextView get() = view!!.findViewById<TextView>(R.id.rightExamTag)!!
val Fragment.titleTaskTag: TextView get() = view!!.findViewById<TextView>(R.id.titleTaskTag)!!
val View.leftExamTag: TextView get() = findViewById<TextView>(R.id.leftExamTag)!!
val View.rightExamTag: TextView get() = findViewById<TextView>(R.id.rightExamTag)!!
val View.titleTaskTag: TextView get() = findViewById<TextView>(R.id.titleTaskTag)!!
