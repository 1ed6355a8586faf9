/*
 * Handles a permission result. When it is false, it shows a long toast asking the user to enable
 * microphone permission in settings.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.widget.Toast
import androidx.fragment.app.FragmentActivity

private class PermissionDeniedHandler(private val activity: FragmentActivity) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (!it) {
            Toast.makeText(activity, "请在设置中开启麦克风权限", Toast.LENGTH_LONG)
                .show()
        }
    }
}
