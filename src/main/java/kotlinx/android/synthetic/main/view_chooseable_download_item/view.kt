package kotlinx.android.synthetic.main.view_chooseable_download_item.view

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.ximalaya.kidknowledge.R

val View.textViewTitle: TextView get() = findViewById<TextView>(R.id.textViewTitle)!!
val View.textViewSize: TextView get() = findViewById<TextView>(R.id.textViewSize)!!
val View.textViewDuration: TextView get() = findViewById<TextView>(R.id.textViewDuration)!!
val View.checkBox: CheckBox get() = findViewById<CheckBox>(R.id.checkBox)!!
