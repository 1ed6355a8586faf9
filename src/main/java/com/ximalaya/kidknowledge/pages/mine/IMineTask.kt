/*
 * Pairs a view that shows account and study info, a config item, loading state, a message-failure
 * count and a company-management toggle with a presenter that requests config and message counts,
 * submits a mark and releases its work.
 */
package com.ximalaya.kidknowledge.pages.mine

import com.ximalaya.kidknowledge.BaseView
import com.ximalaya.kidknowledge.Presenter
import com.ximalaya.kidknowledge.bean.studyInfo.StudyInfo
import com.ximalaya.kidknowledge.pages.mine.adapter.MineItem
import com.ximalaya.kidknowledge.service.account.Account

interface IMineTask {
    interface IView : BaseView<IPresenter> {
        fun onRefresh()
        fun showLoading(show: Boolean);
        fun setUserInfo(account: Account?)
        fun setUserStudyInfo(studyInfo: StudyInfo?)
        fun setConfig(data: MineItem)
        fun showMessageFail(count: Int)
        fun getPower(): Boolean
        /*
        * 是否显示企业管理
        * */
        fun shouldShowCompanyManagementView(should: Boolean)
    }

    interface IPresenter : Presenter {
        fun questMineConfig()
        fun submitMark()
        fun requestMessageCount()
        fun release()
    }
}
