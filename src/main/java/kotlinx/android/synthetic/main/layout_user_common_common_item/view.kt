package kotlinx.android.synthetic.main.layout_user_common_common_item.view

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.widgets.ShapedImageView

val View.appcompatTextInput: AppCompatTextView get() = findViewById<AppCompatTextView>(R.id.appcompatTextInput)!!
val View.shapedImageViewProfilePhoto: ShapedImageView get() = findViewById<ShapedImageView>(R.id.shapedImageViewProfilePhoto)!!
