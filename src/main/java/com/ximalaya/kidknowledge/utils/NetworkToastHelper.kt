/*
 * Keeps at most one network-error toast on screen: each show cancels the toast held in the shared
 * weak reference before storing the new one. setToastRef and getToastRef let other code read or
 * replace that slot.
 */
package com.ximalaya.kidknowledge.utils

import android.content.Context
import android.widget.Toast
import com.ximalaya.kidknowledge.widgets.ToastUtils
import java.lang.ref.WeakReference

object NetworkToastHelper {

    private var toastRef: WeakReference<Toast>? = null

    fun setToastRef(toastRef: WeakReference<Toast>?) {
        NetworkToastHelper.toastRef = toastRef
    }

    fun getToastRef(): WeakReference<Toast>? =
        toastRef

    @JvmOverloads
    fun showNetworkErrorToast(context: Context?, message: String = "网络异常，请稍后再试", duration: Int = Toast.LENGTH_SHORT) {
        cancelToast()
        // A null result from failToast clears the slot. Because the reference is weak the toast
        // can be collected, after which cancelToast does nothing.
        toastRef = ToastUtils.failToast(context, message, duration)?.let {
            WeakReference(
                it
            )
        }
    }

    fun cancelToast() {
        toastRef?.get()?.cancel()
    }
}
