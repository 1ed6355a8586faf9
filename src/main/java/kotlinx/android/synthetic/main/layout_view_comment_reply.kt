/*
 * Gives typed access to the seven views of the comment reply layout (name, content, reply, delete
 * and time texts, a profile photo and a like image) from three kinds of receiver. Every getter
 * calls SyntheticViews.find with the matching R.id each time it is read, so nothing is held
 * between reads. Activity getters search from the activity and View getters from that view, so an
 * inflated row can use the same names.
 */
package kotlinx.android.synthetic.main.layout_view_comment_reply

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.tvName get() = SyntheticViews.find<TextView>(this, R.id.tvName)
val Activity.ivProfilePhoto get() = SyntheticViews.find<ImageView>(this, R.id.ivProfilePhoto)
val Activity.tvContent get() = SyntheticViews.find<TextView>(this, R.id.tvContent)
val Activity.tvReply get() = SyntheticViews.find<TextView>(this, R.id.tvReply)
val Activity.ivLike get() = SyntheticViews.find<ImageView>(this, R.id.ivLike)
val Activity.tvDelete get() = SyntheticViews.find<TextView>(this, R.id.tvDelete)
val Activity.tvTime get() = SyntheticViews.find<TextView>(this, R.id.tvTime)
/**
 * Fragment getters search from the fragment's root view, so they depend on that view existing at
 * the time of the read.
 */
val Fragment.tvName get() = SyntheticViews.find<TextView>(view, R.id.tvName)
val Fragment.ivProfilePhoto get() = SyntheticViews.find<ImageView>(view, R.id.ivProfilePhoto)
val Fragment.tvContent get() = SyntheticViews.find<TextView>(view, R.id.tvContent)
val Fragment.tvReply get() = SyntheticViews.find<TextView>(view, R.id.tvReply)
val Fragment.ivLike get() = SyntheticViews.find<ImageView>(view, R.id.ivLike)
val Fragment.tvDelete get() = SyntheticViews.find<TextView>(view, R.id.tvDelete)
val Fragment.tvTime get() = SyntheticViews.find<TextView>(view, R.id.tvTime)
val View.tvName get() = SyntheticViews.find<TextView>(this, R.id.tvName)
val View.ivProfilePhoto get() = SyntheticViews.find<ImageView>(this, R.id.ivProfilePhoto)
val View.tvContent get() = SyntheticViews.find<TextView>(this, R.id.tvContent)
val View.tvReply get() = SyntheticViews.find<TextView>(this, R.id.tvReply)
val View.ivLike get() = SyntheticViews.find<ImageView>(this, R.id.ivLike)
val View.tvDelete get() = SyntheticViews.find<TextView>(this, R.id.tvDelete)
val View.tvTime get() = SyntheticViews.find<TextView>(this, R.id.tvTime)
