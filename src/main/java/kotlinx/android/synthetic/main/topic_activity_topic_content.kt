package kotlinx.android.synthetic.main.topic_activity_topic_content

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.widgets.playbar.PlayHorizontalLayout

val Activity.tv_cancel: ImageView get() = findViewById<ImageView>(R.id.tv_cancel)!!
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.tv_share: ImageView get() = findViewById<ImageView>(R.id.tv_share)!!
val Activity.textViewTitle: TextView get() = findViewById<TextView>(R.id.textViewTitle)!!
val Activity.vol_player_horizontal_layout: PlayHorizontalLayout get() = findViewById<PlayHorizontalLayout>(R.id.vol_player_horizontal_layout)!!
val Fragment.tv_cancel: ImageView get() = view!!.findViewById<ImageView>(R.id.tv_cancel)!!
val Fragment.toolbar: Toolbar get() = view!!.findViewById<Toolbar>(R.id.toolbar)!!
val Fragment.tv_share: ImageView get() = view!!.findViewById<ImageView>(R.id.tv_share)!!
val Fragment.textViewTitle: TextView get() = view!!.findViewById<TextView>(R.id.textViewTitle)!!
val Fragment.vol_player_horizontal_layout: PlayHorizontalLayout get() = view!!.findViewById<PlayHorizontalLayout>(R.id.vol_player_horizontal_layout)!!
