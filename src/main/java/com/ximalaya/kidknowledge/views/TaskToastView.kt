/*
 * A card that inflates a title-and-description layout and mirrors its two text properties into
 * those views.
 */
package com.ximalaya.kidknowledge.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.main.view_task_toast.view.*

class TaskToastView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    CardView(context, attributeSet, defStyle) {

    // Mutable holder pairing an action label with its click listener; either may be null.
    class ToastAction(var title: String?, var clickListener: View.OnClickListener?)

    // The null initial value is stored without calling the setter, so the text view changes only
    // on a later assignment.
    var title: String? = null
        set(value) {
            field = value
            textViewTitle.text = value
        }

    var contentText: String? = null
        set(value) {
            field = value
            textViewDescription.text = value

        }

    init {
        // Runs after the property initializers but before any outside code can call a setter, so
        // the synthetic lookups find the inflated views.
        LayoutInflater.from(context).inflate(R.layout.view_task_toast, this)
    }

}
