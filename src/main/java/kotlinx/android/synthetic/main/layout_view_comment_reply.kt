package kotlinx.android.synthetic.main.layout_view_comment_reply

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

val Activity.tvName: TextView get() = findViewById<TextView>(R.id.tvName)!!
val Activity.ivProfilePhoto: ImageView get() = findViewById<ImageView>(R.id.ivProfilePhoto)!!
val Activity.tvContent: TextView get() = findViewById<TextView>(R.id.tvContent)!!
val Activity.tvReply: TextView get() = findViewById<TextView>(R.id.tvReply)!!
val Activity.ivLike: ImageView get() = findViewById<ImageView>(R.id.ivLike)!!
val Activity.tvDelete: TextView get() = findViewById<TextView>(R.id.tvDelete)!!
val Activity.tvTime: TextView get() = findViewById<TextView>(R.id.tvTime)!!
val Fragment.tvName: TextView get() = view!!.findViewById<TextView>(R.id.tvName)!!
val Fragment.ivProfilePhoto: ImageView get() = view!!.findViewById<ImageView>(R.id.ivProfilePhoto)!!
val Fragment.tvContent: TextView get() = view!!.findViewById<TextView>(R.id.tvContent)!!
val Fragment.tvReply: TextView get() = view!!.findViewById<TextView>(R.id.tvReply)!!
val Fragment.ivLike: ImageView get() = view!!.findViewById<ImageView>(R.id.ivLike)!!
val Fragment.tvDelete: TextView get() = view!!.findViewById<TextView>(R.id.tvDelete)!!
val Fragment.tvTime: TextView get() = view!!.findViewById<TextView>(R.id.tvTime)!!
val View.tvName: TextView get() = findViewById<TextView>(R.id.tvName)!!
val View.ivProfilePhoto: ImageView get() = findViewById<ImageView>(R.id.ivProfilePhoto)!!
val View.tvContent: TextView get() = findViewById<TextView>(R.id.tvContent)!!
val View.tvReply: TextView get() = findViewById<TextView>(R.id.tvReply)!!
val View.ivLike: ImageView get() = findViewById<ImageView>(R.id.ivLike)!!
val View.tvDelete: TextView get() = findViewById<TextView>(R.id.tvDelete)!!
val View.tvTime: TextView get() = findViewById<TextView>(R.id.tvTime)!!
