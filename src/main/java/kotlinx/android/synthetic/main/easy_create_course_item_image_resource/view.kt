package kotlinx.android.synthetic.main.easy_create_course_item_image_resource.view

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.views.easycreatecourse.ImageResourceView

val View.appCompatImageView: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.appCompatImageView)!!
val View.imageResourceView: ImageResourceView get() = findViewById<ImageResourceView>(R.id.imageResourceView)!!
val View.appCompatImageViewRedPoint: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.appCompatImageViewRedPoint)!!
val View.appCompatImageViewUploadingState: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.appCompatImageViewUploadingState)!!
