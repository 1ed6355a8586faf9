package kotlinx.android.synthetic.main.easy_create_course_layout_base_resource_item.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.ximalaya.kidknowledge.R

val View.appCompatImageViewLeft: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.appCompatImageViewLeft)!!
val View.frameLayoutContent: FrameLayout get() = findViewById<FrameLayout>(R.id.frameLayoutContent)!!
val View.appCompatImageViewRedPoint: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.appCompatImageViewRedPoint)!!
val View.appCompatImageViewUploadingState: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.appCompatImageViewUploadingState)!!
val View.imageViewLeft: ImageView get() = findViewById<ImageView>(R.id.imageViewLeft)!!
