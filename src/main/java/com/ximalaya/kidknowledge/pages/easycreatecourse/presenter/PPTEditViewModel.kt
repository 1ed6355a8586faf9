/*
 * Holds the edited PPT, its title and the selected page index, registers a BroadcastHelper handler
 * for a context, and maps the selected index to that page's image id.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.presenter

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import com.ximalaya.kidknowledge.bean.easycreatecourse.PPT
import com.ximalaya.kidknowledge.pages.easycreatecourse.broadcast.helper.BroadcastHelper

class PPTEditViewModel : ViewModel() {
    private val broadcastHelper = BroadcastHelper()
    val titleData = MutableLiveData<String>()
    val pptData = MutableLiveData<PPT>()
    /**
     * Null until assigned from outside; while it is null, getCurrentPPTId returns null.
     */
    var currentPPTIndex: MutableLiveData<Int>? = null

    fun registerListener(context: Context, handler: BroadcastHelper.Handler) =
        broadcastHelper.register(context, handler)

    fun unregisterListener(context: Context) = broadcastHelper.unregister(context)

    fun getCurrentPPTId(): Long? {
        val index = currentPPTIndex?.value ?: return null
        if (pptData.value != null && pptData.value?.imgResources != null) {
            if (pptData.value?.imgResources?.size == 0) {
                return null
            }

            // An index of 2 over three images returns the third image's id.
            return pptData.value?.imgResources?.get(index)?.id
        }
        return null
    }
}
