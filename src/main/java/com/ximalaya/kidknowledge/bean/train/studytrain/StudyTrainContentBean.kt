/*
 * One content entry: a type code and its StudyTrainContent item.
 */
package com.ximalaya.kidknowledge.bean.train.studytrain

class StudyTrainContentBean {
    var type: Int? = null //0->课程 1->绘本
    var item: StudyTrainContent? = null
}
