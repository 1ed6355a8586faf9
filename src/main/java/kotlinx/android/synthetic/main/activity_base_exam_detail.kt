package kotlinx.android.synthetic.main.activity_base_exam_detail

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

val Activity.textViewTitle: TextView get() = findViewById<TextView>(R.id.textViewTitle)!!
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Fragment.textViewTitle: TextView get() = view!!.findViewById<TextView>(R.id.textViewTitle)!!
val Fragment.toolbar: Toolbar get() = view!!.findViewById<Toolbar>(R.id.toolbar)!!
