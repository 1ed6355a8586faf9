package com.ximalaya.kidknowledge.bean.easycreatecourse

import com.ximalaya.kidknowledge.network.ApiService
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.base.CourseContentAdapter
import com.ximalaya.kidknowledge.utils.JsonUtils
import io.reactivex.Completable

/**
 * 定义一个用户组织资源的基类
 * @param rankId 资源的顺序ID
 */
abstract class Resource(val rankId: Long) {

    /** 课程ID*/
    var courseId: Long? = null

    /** 内容的 id*/
    var itemId: Long? = null

    var uploadState: CourseContentAdapter.Result = CourseContentAdapter.Result.Success
        set(value) {
            field = value
            stateChangeListener?.invoke(field)
        }

    var stateChangeListener: ((CourseContentAdapter.Result) -> Unit)? = null

    /** Resource 在 react-ppt 上的数据 ID*/
    var reactPPTID: Long? = null

    companion object {
        val server: ApiService = QxtRetrofitManager.getInstance().getServerApi()
        /** 音频的资源*/
        const val RESOURCE_TYPE_AUDIO = 3
        /** 展示的图片资源*/
        const val RESOURCE_TYPE_IMAGE = 6
        /** 文本资源*/
        const val RESOURCE_TYPE_TEXT: Int = 7

        fun deleteCourseItems(ownerId: Long, itemIDs: LongArray): Completable {
            val idJsonArr = JsonUtils.JsonHelper.gson.toJson(itemIDs)
            return server.deleteItems(ownerId, idJsonArr)
                    .map { if (it.get("").asInt != 0) throw  IllegalArgumentException() else it }
                    .toCompletable()
        }
    }

    fun deleteItem(ownerId: Long): Completable {
        return itemId?.let { deleteCourseItems(ownerId, longArrayOf(it)) } ?: Completable.error(NullPointerException("ItemID is null."))
    }


}
