package kotlinx.android.synthetic.main.activity_multi_download

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout

val Activity.swipe_target: RecyclerView get() = findViewById<RecyclerView>(R.id.swipe_target)!!
val Activity.linearLayoutChoosePageIndex: LinearLayout get() = findViewById<LinearLayout>(R.id.linearLayoutChoosePageIndex)!!
val Activity.imageViewPageIndexArrow: ImageView get() = findViewById<ImageView>(R.id.imageViewPageIndexArrow)!!
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.imageViewBack: ImageView get() = findViewById<ImageView>(R.id.imageViewBack)!!
val Activity.checkBoxChooseAll: CheckBox get() = findViewById<CheckBox>(R.id.checkBoxChooseAll)!!
val Activity.buttonDownload: Button get() = findViewById<Button>(R.id.buttonDownload)!!
val Activity.textViewSelectedDatasDescription: TextView get() = findViewById<TextView>(R.id.textViewSelectedDatasDescription)!!
val Activity.swipeToLoadLayout: SwipeToLoadLayout get() = findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)!!
val Activity.textViewPageIndex: TextView get() = findViewById<TextView>(R.id.textViewPageIndex)!!
val Fragment.swipe_target: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.swipe_target)!!
val Fragment.linearLayoutChoosePageIndex: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.linearLayoutChoosePageIndex)!!
val Fragment.imageViewPageIndexArrow: ImageView get() = view!!.findViewById<ImageView>(R.id.imageViewPageIndexArrow)!!
val Fragment.toolbar: Toolbar get() = view!!.findViewById<Toolbar>(R.id.toolbar)!!
val Fragment.imageViewBack: ImageView get() = view!!.findViewById<ImageView>(R.id.imageViewBack)!!
val Fragment.checkBoxChooseAll: CheckBox get() = view!!.findViewById<CheckBox>(R.id.checkBoxChooseAll)!!
val Fragment.buttonDownload: Button get() = view!!.findViewById<Button>(R.id.buttonDownload)!!
val Fragment.textViewSelectedDatasDescription: TextView get() = view!!.findViewById<TextView>(R.id.textViewSelectedDatasDescription)!!
val Fragment.swipeToLoadLayout: SwipeToLoadLayout get() = view!!.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)!!
val Fragment.textViewPageIndex: TextView get() = view!!.findViewById<TextView>(R.id.textViewPageIndex)!!
