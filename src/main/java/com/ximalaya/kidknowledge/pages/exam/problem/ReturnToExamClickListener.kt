/*
 * Button listener that cancels its dialog, leaving the exam page open.
 */
package com.ximalaya.kidknowledge.pages.exam.problem

import android.content.DialogInterface

object ReturnToExamClickListener: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        di?.cancel()
    }
}
