/*
 * Closes the given dialog on any click; showQrDialog uses it for the close button.
 */
package com.ximalaya.kidknowledge.pages.chat

import android.view.View

import com.ximalaya.kidknowledge.widgets.KidDialog

class DismissClickListener(private val dialog: KidDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
