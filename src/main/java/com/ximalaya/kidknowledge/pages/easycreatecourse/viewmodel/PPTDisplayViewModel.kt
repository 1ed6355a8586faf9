/*
 * Holds the shown PPT and relays page jumps. Each jump goes first to an in-process listener and
 * then out as a broadcast through PPTChangeBroadcastHelper, the helper type that PPTViewModel
 * registers a receiver with.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ximalaya.kidknowledge.bean.easycreatecourse.PPT
import com.ximalaya.kidknowledge.pages.easycreatecourse.broadcast.helper.PPTChangeBroadcastHelper
import io.reactivex.Single

class PPTDisplayViewModel : ViewModel() {
    val pptLiveData = MutableLiveData<PPT>()

    interface PageListener {
        /**
         * @param position 最新pps切换的index
         */
        fun onPageSelected(position: Int)
    }

    var listener: PageListener? = null

    private val broadcastHelper = PPTChangeBroadcastHelper()

    /**
     * Only returns the request; the result is not stored here, so the caller must put it into
     * pptLiveData.
     */
    fun loadPpt(id: Long): Single<PPT> {
        return PPT.requestPPT(id)
    }

    /**
     * Does nothing when no PPT is loaded, its imgResources is null, or no resource has this id.
     */
    fun scrollToResource(context: Context, resourceId: Long) {
        val index =
                pptLiveData.value?.imgResources?.indexOfFirst { it.id == resourceId }?.takeIf { it >= 0 }
        if (index != null) {
            scrollToPosition(context, index)
        }
    }

    fun scrollToPosition(context: Context, position: Int) {
        listener?.onPageSelected(position)
        broadcastHelper.sendScrollToPosition(context, position)
    }

}
