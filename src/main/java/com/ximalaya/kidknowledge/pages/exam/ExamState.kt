/*
 * Lists the four screen states that BaseExamDetailActivity maps to fragments.
 */
package com.ximalaya.kidknowledge.pages.exam

sealed class ExamState {
    /**
     * 显示Loading状态
     */
    object LoadingState : ExamState()

    /**
     * 显示网络错误请重试状态
     */
    object ErrorState : ExamState()

    /**
     * 显示无权限状态
     */
    object NoPowerState : ExamState()


    object ContentState : ExamState()

}
