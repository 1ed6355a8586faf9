package com.ximalaya.kidknowledge.bean.exam

import com.ximalaya.kidknowledge.bean.BaseBean

/**
 * 考试
 */
class ExamDataBean(
        var data: ExamListBean?
) : BaseBean()
