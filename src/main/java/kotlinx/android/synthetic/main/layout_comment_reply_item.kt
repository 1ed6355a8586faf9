package kotlinx.android.synthetic.main.layout_comment_reply_item

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

val Activity.tvName: TextView get() = findViewById<TextView>(R.id.tvName)!!
val Activity.ivProfilePhoto: ImageView get() = findViewById<ImageView>(R.id.ivProfilePhoto)!!
val Activity.tvContent: TextView get() = findViewById<TextView>(R.id.tvContent)!!
val Activity.tvTime: TextView get() = findViewById<TextView>(R.id.tvTime)!!
val Fragment.tvName: TextView get() = view!!.findViewById<TextView>(R.id.tvName)!!
val Fragment.ivProfilePhoto: ImageView get() = view!!.findViewById<ImageView>(R.id.ivProfilePhoto)!!
val Fragment.tvContent: TextView get() = view!!.findViewById<TextView>(R.id.tvContent)!!
val Fragment.tvTime: TextView get() = view!!.findViewById<TextView>(R.id.tvTime)!!
val View.tvName: TextView get() = findViewById<TextView>(R.id.tvName)!!
val View.ivProfilePhoto: ImageView get() = findViewById<ImageView>(R.id.ivProfilePhoto)!!
val View.tvContent: TextView get() = findViewById<TextView>(R.id.tvContent)!!
val View.tvTime: TextView get() = findViewById<TextView>(R.id.tvTime)!!
