/*
 * Dialog button listener that cancels its own dialog; a null dialog is ignored.
 */
package com.ximalaya.kidknowledge.pages.exam.problem

import android.content.DialogInterface

object CancelClickListener: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        di?.cancel()
    }
}
