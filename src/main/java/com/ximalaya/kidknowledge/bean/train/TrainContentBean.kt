package com.ximalaya.kidknowledge.bean.train

//养成课程内容item的数据类
open class TrainContentBean {
    //0 课程 1 评测 2 绘本
    var type: Int? = null //类型
}
