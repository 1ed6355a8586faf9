/*
 * List of StudyTrainBean entries; non-null totalCount starts at -1.
 */
package com.ximalaya.kidknowledge.bean.train.studytrain

class StudyTrainDataBean {
    var totalCount: Int = -1
    var dataList: java.util.ArrayList<StudyTrainBean>? = null
}
