package com.ximalaya.kidknowledge.widgets

/**
 * Widget resources held statically across screens. A screen that leaves the foreground releases
 * them so none keeps a reference to it.
 */
object WidgetResources {

    /** Drops the shared loading dialog, which is bound to the activity that first showed it. */
    @JvmStatic
    fun release() {
        ToastUtils.dismissLoading()
    }
}
