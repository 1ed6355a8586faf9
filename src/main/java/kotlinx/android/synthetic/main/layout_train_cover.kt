package kotlinx.android.synthetic.main.layout_train_cover

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

val Activity.ivTrainCover: ImageView get() = findViewById<ImageView>(R.id.ivTrainCover)!!
val Fragment.ivTrainCover: ImageView get() = view!!.findViewById<ImageView>(R.id.ivTrainCover)!!
val View.ivTrainCover: ImageView get() = findViewById<ImageView>(R.id.ivTrainCover)!!
