/*
 * A selectable answer option drawn as a white card with an index label, a description and an
 * optional image loaded with Glide. The checked state is kept in a private flag and shown three
 * ways: a state_checked drawable state, the card elevation, and the text color of the index and
 * description. The image setter picks a scale type from the loaded bitmap's size and toggles the
 * retry and enlarge labels. All setters look up children of the inflated layout, so they depend on
 * the inflate in init having run.
 */
package com.ximalaya.kidknowledge.views.exam

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.utils.DpConverter

class ExamProblemAnswerItemView
@JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : CardView(context, attributeSet, defStyle), Checkable {

    private val checkedStateSet = intArrayOf(android.R.attr.state_checked)

    // Four pixels per density unit; it serves as both the corner radius and the checked elevation,
    // so density 2 gives 8.
    private val cornerRadius = resources.displayMetrics.density * 4

    private val uncheckedTextColor = ContextCompat.getColor(context, R.color.text_c1)
    private val checkedTextColor = ContextCompat.getColor(context, R.color.exam_problem_primary)

    private var checked = false

    var indexStr: String? = null
        set(value) {
            // The index gets a trailing period, so "A" shows as "A.".
            findViewById<AppCompatTextView>(R.id.appCompatTextViewIndex).text = "$value."
            field = value
        }
    var imageView: String? = null
        set(value) {
            if (TextUtils.isEmpty(value)) {
                findViewById<FrameLayout>(R.id.appcompatLayout).visibility = View.GONE
                return
            }
            findViewById<FrameLayout>(R.id.appcompatLayout).visibility = View.VISIBLE
            // Double quotes are stripped from the string before it is loaded.
            var vals = value?.replace("\"", "")
            Glide.with(this).asBitmap().load(vals).into(object : SimpleTarget<Bitmap>() {
                // On failure a fallback image and the retry label are shown, and the enlarge label
                // is hidden.
                override fun onLoadFailed(drawable: Drawable?) {
                    super.onLoadFailed(drawable)
                    findViewById<AppCompatImageView>(R.id.appcompatImage).setImageResource(R.drawable.fail)
                    findViewById<AppCompatTextView>(R.id.resetImg).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.lookLarge).visibility = View.GONE
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    var imgWidth = resource.width; // 原图
                    var imgHeigh = resource.height; // 原图
                    // Both sides go through DpConverter and are truncated to Int before they are
                    // compared with 120.
                    val imgWidthPx = DpConverter.dpToPxFloat(context, imgWidth).toInt()
                    val imgHeighPx = DpConverter.dpToPxFloat(context, imgHeigh).toInt()
                    // CENTER is the default. A converted size of 100 wide by 300 high takes the
                    // first branch (CENTER_CROP), and 300 wide by 100 high takes the second
                    // (CENTER_INSIDE). Equal sides, or a longer side of 120 or less, keep CENTER
                    // and leave lookLarge as it was.
                    findViewById<AppCompatImageView>(R.id.appcompatImage).setScaleType(ImageView.ScaleType.CENTER)
                    if (imgHeighPx > imgWidthPx && imgHeighPx > 120) { // 竖图 并且 比预扫的最大的宽度还要大
                        findViewById<AppCompatImageView>(R.id.appcompatImage).setScaleType(ImageView.ScaleType.CENTER_CROP)
                        findViewById<AppCompatTextView>(R.id.lookLarge).visibility = View.VISIBLE
                    }
                    if (imgHeighPx < imgWidthPx && imgWidthPx > 120) {
                        findViewById<AppCompatImageView>(R.id.appcompatImage).setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                        findViewById<AppCompatTextView>(R.id.lookLarge).visibility = View.VISIBLE
                    }
                    findViewById<AppCompatTextView>(R.id.resetImg).visibility = View.GONE // 只要有图片就隐藏  加载失败的桶
                    findViewById<AppCompatImageView>(R.id.appcompatImage).setImageBitmap(resource)
                }
            })
            field = value
        }
    var description: String? = null
        set(value) {
            findViewById<AppCompatTextView>(R.id.appcompatTextViewDes).text = value
            field = value
        }

    init {

        View.inflate(context, R.layout.layout_exam_problem_item, this)
        setCardBackgroundColor(Color.WHITE)
        setRadius(cornerRadius)
        setUseCompatPadding(true)
        // Calls setChecked after inflation, so the elevation and text colors start in the
        // unchecked look.
        this.isChecked = false
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun toggle() {
        isChecked = !checked
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        // Refreshing makes onCreateDrawableState run again, so the drawables pick up the new
        // state_checked.
        refreshDrawableState()
        cardElevation = if (checked) cornerRadius else 0f
        val textColor = if (checked) checkedTextColor else uncheckedTextColor
        findViewById<AppCompatTextView>(R.id.appCompatTextViewIndex).setTextColor(textColor)
        findViewById<AppCompatTextView>(R.id.appcompatTextViewDes).setTextColor(textColor)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved because mergeDrawableStates writes state_checked into the
        // array's spare space.
        val states = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            View.mergeDrawableStates(states, checkedStateSet)
        }
        return states
    }

}
