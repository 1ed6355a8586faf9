/*
 * A 72 dp list row that shows a title, file size and duration next to a checkbox, and acts as a
 * Checkable whose state is kept in sync with that checkbox. Toggles from either side flow through
 * setChecked, which updates the checkbox and then notifies the listener. Equality checks on both
 * paths stop the two from calling each other endlessly. Marking the item as already downloaded
 * greys the title and disables both the checkbox and the row.
 */
package com.ximalaya.kidknowledge.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import androidx.annotation.IntRange
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils
import kotlinx.android.synthetic.main.view_chooseable_download_item.view.*
import java.util.concurrent.TimeUnit

class SelectableDownloadItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr), Checkable {

    /**
     * Public face of checkedListener. It is called with this row and the new state after each real
     * change, and not when the same value is set again.
     */
    var onCheckedChangeListener: ((View, Boolean) -> Unit)?
        get() = checkedListener
        set(value) {
            checkedListener = value
        }

    private var checked = false
    private var checkedListener: ((View, Boolean) -> Unit)? = null
    private val grayColor = Color.parseColor("#A3A4A6")
    private val titleColor = Color.parseColor("#191F25")
    private val subTextColor = grayColor
    /**
     * Downloaded titles reuse the sub-text colour, which is grayColor.
     */
    private val downloadedTitleColor = subTextColor

    init {
        // Inflation must come first, because the synthetic accessors below look up the inflated
        // children.
        View.inflate(context, R.layout.view_chooseable_download_item, this)
        textViewTitle.setTextColor(titleColor)
        textViewSize.setTextColor(subTextColor)
        textViewDuration.setTextColor(subTextColor)
        // A tap on the checkbox feeds into this view's checked state. The comparison skips the
        // echo when dispatchCheckedChanged writes the same value back.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked != this.isChecked) {
                this.isChecked = isChecked
            }
        }
        // Default size is match-parent width by 72 dp height; a parent that adds this view with
        // its own params replaces them.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (72 * resources.displayMetrics.density).toInt()
        )
    }

    var title: String? = null
        set(value) {
            field = value
            textViewTitle.text = value
        }

    @IntRange(from = 0)
    var duration: Long = 0
        set(value) {
            field = value
            // The value is taken as seconds and narrowed to Int before formatting.
            textViewDuration.text = TextFormatUtils.formatDuration(value.toInt(), TimeUnit.SECONDS)
        }

    var fileSize = 0
        set(value) {
            field = value
            textViewSize.text = TextFormatUtils.formatFileSize(fileSize.toLong())
        }

    var isAlreadyDownloaded = false
        set(newValue) {
            field = newValue
            textViewTitle.setTextColor(if (newValue) downloadedTitleColor else titleColor)
            checkBox.isEnabled = !newValue
            // Disables the row as well as the checkbox; the checked flag itself is left as it was.
            isEnabled = !newValue
        }

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        if (this.checked == checked) {
            return
        }

        this.checked = checked
        dispatchCheckedChanged()
    }

    override fun toggle() {
        isChecked = !isChecked
    }

    /**
     * The checkbox is updated before the listener runs, so the listener sees both in the same
     * state.
     */
    protected fun dispatchCheckedChanged() {
        checkBox.isChecked = isChecked
        checkedListener?.invoke(this, isChecked)
    }
}
