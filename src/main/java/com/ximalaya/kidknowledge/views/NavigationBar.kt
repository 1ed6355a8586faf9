/*
 * A ConstraintLayout bar inflated from the navigationbar layout, with a back image and a title
 * text. Each property reads or writes its child view through findViewById every time, and keeps no
 * other state. The back image's click handling and visibility are set only when
 * onBackButtonClickListener or canGoBack is assigned.
 */
package com.ximalaya.kidknowledge.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R

class NavigationBar @JvmOverloads
constructor(context: Context,
            attributeSet: AttributeSet? = null,
            defStyle: Int = 0)
    : ConstraintLayout(context, attributeSet, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.navigationbar, this)
    }

    // The initial true does not go through the setter, so the image's first visibility comes from
    // the layout until canGoBack is assigned.
    var canGoBack: Boolean = true
        set(value) {
            field = value

            val view = findViewById<AppCompatImageView>(R.id.imageViewBack)
            view.visibility = if (value) View.VISIBLE else View.GONE
        }

    var title: CharSequence?
        get() {
            val view = findViewById<AppCompatTextView>(R.id.textViewTitle)
            return view.text
        }
        set(value) {
            val view = findViewById<AppCompatTextView>(R.id.textViewTitle)
            view.text = value
        }

    var onBackButtonClickListener: View.OnClickListener? = null
        set(value) {
            field = value

            val view = findViewById<AppCompatImageView>(R.id.imageViewBack)
            // Assigning null removes the click handler from the back image.
            view.setOnClickListener(value)
        }
}
