package kotlinx.android.synthetic.main.activity_privacy

import android.app.Activity
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

val Activity.flow_enabled: ImageView get() = findViewById<ImageView>(R.id.flow_enabled)!!
val Fragment.flow_enabled: ImageView get() = view!!.findViewById<ImageView>(R.id.flow_enabled)!!
