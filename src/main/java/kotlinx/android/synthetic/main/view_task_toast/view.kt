package kotlinx.android.synthetic.main.view_task_toast.view

import android.view.View
import android.widget.TextView
import com.ximalaya.kidknowledge.R

val View.textViewTitle: TextView get() = findViewById<TextView>(R.id.textViewTitle)!!
val View.textViewDescription: TextView get() = findViewById<TextView>(R.id.textViewDescription)!!
