package kotlinx.android.synthetic.main.recommend_layout_specials.view

import android.view.View
import android.widget.TextView
import com.ximalaya.kidknowledge.R

val View.textViewShowAllTopic: TextView get() = findViewById<TextView>(R.id.textViewShowAllTopic)!!
val View.specialViewOne: View get() = findViewById<View>(R.id.specialViewOne)!!
val View.specialViewTwo: View get() = findViewById<View>(R.id.specialViewTwo)!!
val View.specialViewThree: View get() = findViewById<View>(R.id.specialViewThree)!!
val View.specialViewFour: View get() = findViewById<View>(R.id.specialViewFour)!!
