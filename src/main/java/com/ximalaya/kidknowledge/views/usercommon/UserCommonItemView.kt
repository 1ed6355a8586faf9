/*
 * Binds one UserComment into a comment row: assigning userUserComment loads the author photo with
 * Glide and fills the name, description and reply-time text views, and assigning null clears those
 * texts. The secondary reply area is held in a ViewStub and is only inflated the first time
 * relativeLayoutSecondaryArea is read.
 */
package com.ximalaya.kidknowledge.views.usercommon

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.usercommon.UserComment
import com.ximalaya.kidknowledge.widgets.ShapedImageView

class UserCommonItemView : ConstraintLayout {
    var replyViewOnClickListener: View.OnClickListener? = null

    var relativeLayoutSecondaryArea: RelativeLayout? = null
        get() {
            // A ViewStub replaces itself when inflated, so looking it up again by id would fail.
            // The result is cached in the field, and later reads return it.
            if (null == field) {
                field = findViewById<ViewStub>(R.id.viewStubSecondaryCommonArea).inflate() as? RelativeLayout
            }

            return field
        }

    var userUserComment: UserComment? = null
        set(v) {
            field = v

            Glide.with(context)
                    .load(v?.from?.profilePhotoUrl)
                    .into(findViewById<ShapedImageView>(R.id.shapedImageViewUserPhoto))

            // 用户信息
            findViewById<AppCompatTextView>(R.id.appcompatTextViewName).text = v?.from?.name

            findViewById<AppCompatTextView>(R.id.appcompatTextViewDescription)
                    .apply {
                        text = v?.description
                    }

            // 评论时间
            findViewById<AppCompatTextView>(R.id.appcompatTextViewTime).text = v?.replyTime

            if (v?.likeInfo != null && v?.replys.isNullOrEmpty()) {
            }
        }

    constructor(context: Context, attributeSet: AttributeSet? = null, defAttrStyle: Int = 0) : super(context, attributeSet, defAttrStyle)

}
