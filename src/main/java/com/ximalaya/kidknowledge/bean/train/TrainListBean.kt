/*
 * Response wrapper holding a nullable TrainDataBean.
 */
package com.ximalaya.kidknowledge.bean.train

import com.ximalaya.kidknowledge.bean.BaseBean

class TrainListBean : BaseBean() {
    var data: TrainDataBean? = null

    //判断接口传回来的列表是否是全部列表
    fun isAllTrain(): Boolean {
        // False only if a positive totalCount exceeds a non-empty list's size (10 vs 5); null data
        // gives true.
        return data?.totalCount == null || !(data?.totalCount!! > 0 && data?.dataList != null && data?.dataList!!.size > 0 && data?.totalCount!! > data?.dataList!!.size)
    }
}
