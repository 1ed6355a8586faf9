/*
 * Declares a callback that receives the new day content, which may be null.
 */
package com.ximalaya.kidknowledge.pages.train.study

import com.ximalaya.kidknowledge.bean.train.studytrain.StudyTrainContentBean

/**
 * 学习内容变化的监听器
 */
interface StudyContentListener {
    fun onContentChanged(dayContent: StudyTrainContentBean?)
}
