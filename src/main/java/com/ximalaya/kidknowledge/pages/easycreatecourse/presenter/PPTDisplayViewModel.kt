/*
 * Holds the loaded PPT and turns a page choice, made by index or by image id, into a call on the
 * optional listener followed by a page broadcast through BroadcastHelper.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.presenter

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import com.ximalaya.kidknowledge.bean.easycreatecourse.PPT
import com.ximalaya.kidknowledge.pages.easycreatecourse.broadcast.helper.BroadcastHelper
import io.reactivex.ak

class PPTDisplayViewModel : ViewModel() {

    private val broadcastHelper = BroadcastHelper()

    /**
     * 当前PPT信息
     */
    val pptData = MutableLiveData<PPT>()
    var listener: PageChangeListener? = null

    /**
     * 请求数据
     */
    fun fetchPPT(pptID: Long): ak<PPT> {
        return PPT.requestPPT(pptID)
    }

    fun showPageById(context: Context, imageId: Long) {
        val ppt = pptData.value ?: return
        // indexOfFirst gives -1 when no image matches, so an unknown id selects nothing; a missing
        // PPT or image list returns early as well.
        val index = ppt.imgResources?.indexOfFirst { it.id == imageId } ?: return
        if (index >= 0) {
            showPage(context, index)
        }
    }

    fun showPage(context: Context, index: Int) {
        listener?.onPageSelected(index)
        broadcastHelper.sendPage(context, index)
    }

    interface PageChangeListener {
        fun onPageSelected(index: Int)
    }
}
