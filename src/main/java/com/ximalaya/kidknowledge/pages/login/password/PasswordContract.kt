/*
 * Pairs the view and the presenter of a WeChat-based login screen. The presenter fetches WeChat
 * info, checks the binding and exchanges a code and state for a login. It reports each outcome
 * back through the view methods, either as a bean or as a numeric status type with an optional
 * message.
 */
package com.ximalaya.kidknowledge.pages.login.password

import com.ximalaya.kidknowledge.BaseView
import com.ximalaya.kidknowledge.Presenter
import com.ximalaya.kidknowledge.bean.user.UserInfoBean
import com.ximalaya.kidknowledge.bean.user.WeChatBean

/**
 * 登录页面MVP
 */
interface PasswordContract {
    interface PasswordView : BaseView<PasswordPresenterApi>{

        /**
         * 展示微信相关信息
         */
        fun showWeChatInfo(bean:WeChatBean)

        /**
         * 更新状态
         */
        fun showStatus(type:Int,message:String?)

        /**
         * 展示登录结果
         */
        fun showLoginResult(loginResult: Int, userInfoBean: UserInfoBean?)

    }

    interface PasswordPresenterApi : Presenter {

        /**
         *
         * 检查绑定关系
         */
        fun checkWeChatBinding()

        /**
         * 微信登录
         */
        fun login(code:String?,state:String?)

    }
}
