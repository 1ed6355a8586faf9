package kotlinx.android.synthetic.main.tempo_view_layout

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

val Activity.appCompatTextViewTempo: AppCompatTextView get() = findViewById<AppCompatTextView>(R.id.appCompatTextViewTempo)!!
val Fragment.appCompatTextViewTempo: AppCompatTextView get() = view!!.findViewById<AppCompatTextView>(R.id.appCompatTextViewTempo)!!
val View.appCompatTextViewTempo: AppCompatTextView get() = findViewById<AppCompatTextView>(R.id.appCompatTextViewTempo)!!
