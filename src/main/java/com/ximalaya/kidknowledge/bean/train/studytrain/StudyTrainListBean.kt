/*
 * Response wrapper adding a nullable StudyTrainDataBean to BaseBean.
 */
package com.ximalaya.kidknowledge.bean.train.studytrain

import com.ximalaya.kidknowledge.bean.BaseBean

class StudyTrainListBean : BaseBean() {
    var data: StudyTrainDataBean? = null
}
