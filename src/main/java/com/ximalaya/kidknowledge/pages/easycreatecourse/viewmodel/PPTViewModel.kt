/*
 * Keeps the PPT and the current page index on the side that receives page-change broadcasts, and
 * turns that index into the id of the image resource shown.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ximalaya.kidknowledge.bean.easycreatecourse.PPT
import com.ximalaya.kidknowledge.pages.easycreatecourse.broadcast.helper.PPTChangeBroadcastHelper

class PPTViewModel : ViewModel() {
    val pptLiveData = MutableLiveData<PPT>()
    /**
     * Null until a caller assigns an index LiveData; while it is null, currentResourceId returns
     * null.
     */
    var currentPPTIndex: MutableLiveData<Int>? = null
    val pptTextLiveData = MutableLiveData<String>()
    private val broadcastHelper = PPTChangeBroadcastHelper()

    /**
     * Each registration should be paired with unregisterReceiver on the same helper.
     */
    fun registerReceiver(context: Context, handler: PPTChangeBroadcastHelper.ScrollToPositionHandler){
        broadcastHelper.register(context, handler)
    }
    fun unregisterReceiver(context: Context){
        broadcastHelper.unregister(context)
    }

    /**
     * Returns null when there is no index LiveData or index, no PPT, or no image resources;
     * otherwise it returns the id at the current index.
     */
    fun currentResourceId(): Long?{
        val pptCurrentIndex = currentPPTIndex?: return null
        val index = pptCurrentIndex.value?: return null
        if(pptLiveData.value == null) return null
        if(pptLiveData.value?.imgResources == null) return null
        if(pptLiveData.value?.imgResources?.size == 0) return null

        return pptLiveData.value?.imgResources?.get(index)?.id
    }
}
