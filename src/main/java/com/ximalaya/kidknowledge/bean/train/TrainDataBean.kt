/*
 * Wraps a list of TrainBean entries; totalCount starts at -1.
 */
package com.ximalaya.kidknowledge.bean.train

class TrainDataBean {
    var totalCount: Int? = -1
    var dataList: java.util.ArrayList<TrainBean>? = null
}
