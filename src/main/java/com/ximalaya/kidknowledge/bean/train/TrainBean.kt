package com.ximalaya.kidknowledge.bean.train

//养成课程列表item的数据类
class TrainBean {
    //0 课程培养 1 学习计划
    var type: Int = 0 //类型
    /**
     * Entry details; which kind is set by type above.
     */
    var item: ItemBean? = null
}
