/*
 * Defines the contract between the password and login screens and their presenter. The Presenter
 * side starts requests: password login, one-key registration, WeChat login, sending and checking
 * SMS codes, and password reset. The View2 side gets the results back, along with commands to show
 * or hide a loading dialog. In PasswordPresenter2, every callback arrives on the Android main
 * thread.
 */
package com.ximalaya.kidknowledge.pages.login.password

import android.content.DialogInterface
import com.ximalaya.kidknowledge.bean.user.UserInfoBean
import com.ximalaya.kidknowledge.bean.user.WeChatBean

/**
 * Presenter 与 View 之间的接口
 */
interface PasswordContract2 {

    interface View2 {
        fun onResultCode(code: Int)

        /**
         * 从Presenter 返回用户登录状态和登录结果
         */
        fun onUserInfoResult(loginState: Int, userInfo: UserInfoBean?)

        /**
         * 返回服务端数据中的 ret 和 msg
         */
        fun onResult(ret: Int, msg: String)

        /**
         * The token comes from the response's data object and is null when the server sends no
         * data.
         */
        fun onSmsCodeResult(ret: Int, msg: String?, token: String?)

        fun onLoginSuccess(userInfoBean: UserInfoBean)

        fun onWeChatBound(wechatBean: WeChatBean?)

        fun showToast(msg: String)

        fun onFailure(it: Throwable?)

        fun onBindSuccess()

        fun onRegisterResult(ret: Int, msg: String)

        fun showTeleNumber(mobile: String?)

        fun onResetFailed()

        fun onResetResult(ret: Int, msg: String?)

        fun showRegisterHint(hint: String?)

        fun onSmsRequestEnd()

        fun showRegisterToken(token: String?)

        fun onPasswordReset()

        fun onPageClose()

        fun onNavigateNext()

        fun onSmsFailed()

        fun finishPage()

        fun onLoginTimeout()

        fun hideLoadingDialog()

        /**
         * PasswordPresenter2 puts its login-result handling inside this listener, so a result is
         * shown only when the view calls the listener.
         */
        fun hideLoadingDialog(dialogInterface: DialogInterface.OnDismissListener?)

        fun showLoadingDialog()
    }

    interface Presenter {
        fun setCodeType(codeType: Int)

        fun resetPassword(password: String)

        fun loginWithWeChatCode(state: String?, code: String?)

        /**
         * The implementation encrypts only the mobile.
         */
        fun verifySmsCode(smsCode: String, mobile: String, templateId: String)

        fun loginWithParams(resultParams: Map<String, String>)

        fun loginWithWeChat()

        fun registerWithParams(resultParams: Map<String, String>)

        fun updateTeleNumber(teleNumber: String)

        fun sendVerificationCode()

        /**
         * Returns the type given to the constructor or the value last set by setCodeType.
         */
        fun getCodeType(): Int

        fun onBackClick()
    }
}
