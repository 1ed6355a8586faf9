/*
 * Shows a centered dialog from discribe_dialog_layout, sized to three quarters of the display
 * width, whose tv_describe_go view closes it through onClick. Call show to open it and dismiss to
 * close it.
 */
package com.ximalaya.kidknowledge.widgets

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ximalaya.kidknowledge.R

class DescribeDialog(activity: Activity) : View.OnClickListener {

    val rootView: View = LayoutInflater.from(activity).inflate(R.layout.discribe_dialog_layout, null)
    private val useId by lazy(UidLoader)

    private lateinit var goTextView: TextView

    /**
     * Runs after rootView is set because Kotlin runs property initializers and init blocks in
     * declaration order; placed above rootView it would read an uninitialized view.
     */
    init {
        goTextView = rootView.findViewById(R.id.tv_describe_go)
        goTextView.setOnClickListener(this)
    }

    private var dialog: AlertDialog = AlertDialog.Builder(activity)
            .setView(rootView)
            .setCancelable(true)
            .create()

    fun show() {
        dialog.show()

        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setGravity(Gravity.CENTER)
            val paramsTemp = window.attributes
            val display = window.windowManager.defaultDisplay
            if (paramsTemp != null) {
                 // With a 1080-pixel-wide display, 1080 * 0.75 = 810.0 truncates to 810 pixels.
                 paramsTemp.width = (display.width * 0.75).toInt()
            }
            window.attributes = paramsTemp
        }

    }

    fun dismiss() {
        dialog.dismiss()
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.tv_describe_go -> {
                dismiss()

            }
        }


    }

}
