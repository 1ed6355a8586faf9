/*
 * Holds the latest member-list response for one training and builds paged requests for it. The
 * response's dataList is the only store of loaded members; appendMembers grows it in place, and
 * the members getter copies it out.
 */
package com.ximalaya.kidknowledge.pages.train.member

import com.ximalaya.kidknowledge.bean.train.member.TrainMemberBaseBean
import com.ximalaya.kidknowledge.bean.train.member.TrainMemberBean
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import io.reactivex.Single

class TrainMemberModel {

    var response: TrainMemberBaseBean? = null
    var trainId: Long? = null

    // Rebuilt from the latest response each time it is read
    var members: MutableList<TrainMemberBean> = mutableListOf()
        get() {
            val response = this.response
            // No response yet yields a new empty list, leaving the backing field untouched.
            if (response == null) {
                return mutableListOf()
            } else {
                // A fresh list on each read means callers never mutate the response's own dataList
                // through it.
                field = mutableListOf()
                response.data?.dataList?.let { field.addAll(it) }
            }
            return field
        }

    /**
     * Returns null when no train id is set. Page size is fixed at 20, and a null page falls back
     * to the loaded count, so with 40 members loaded the next request passes 40.
     */
    fun requestPage(page: Int?): Single<TrainMemberBaseBean>? {
        return QxtRetrofitManager.getInstance().serverApi.listTrainMembers(
            trainId ?: return null,
            page ?: response?.data?.dataList?.size ?: 0,
            20
        )
    }

    fun appendMembers(list: MutableList<TrainMemberBean>?) {
        // Adds to the stored response's list; nothing happens if no response or dataList exists
        // yet.
        list?.let {
            response?.data?.dataList?.addAll(it)
        }
    }
}
