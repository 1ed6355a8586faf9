package kotlinx.android.synthetic.main.activity_exam_problem

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

val Activity.textViewTimeLeft: TextView get() = findViewById<TextView>(R.id.textViewTimeLeft)!!
val Activity.textViewIndicator: TextView get() = findViewById<TextView>(R.id.textViewIndicator)!!
val Fragment.textViewTimeLeft: TextView get() = view!!.findViewById<TextView>(R.id.textViewTimeLeft)!!
val Fragment.textViewIndicator: TextView get() = view!!.findViewById<TextView>(R.id.textViewIndicator)!!
