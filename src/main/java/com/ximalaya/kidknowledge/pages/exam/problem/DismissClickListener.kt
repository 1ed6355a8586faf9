/*
 * Dialog button listener that dismisses its own dialog instead of cancelling it; null is ignored.
 */
package com.ximalaya.kidknowledge.pages.exam.problem

import android.content.DialogInterface

object DismissClickListener: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        di?.dismiss()
    }
}
