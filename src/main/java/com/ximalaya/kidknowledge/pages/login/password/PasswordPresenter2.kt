/*
 * Implements the password and login presenter on top of the server API from QxtRetrofitManager,
 * with each request run through RxJava. Each request runs on the io scheduler, and its result is
 * handled on the main thread by calling back into the view. The mutable teleNumber and token
 * fields hold the caller's state: resetPassword and sendVerificationCode read them, and
 * updateTeleNumber changes teleNumber. Most requests show the loading dialog first and hide it in
 * both the success and the error handler.
 */
package com.ximalaya.kidknowledge.pages.login.password

import android.content.DialogInterface
import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.bean.user.UserInfoBean
import com.ximalaya.kidknowledge.bean.user.WeChatBean
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.utils.crypto.AesUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Presenter 管理了数据的获取和更新，会调用View的方法更新 UI
 */
class PasswordPresenter2(var view: PasswordContract2.View2, var teleNumber: String, var token: String, var type: Int) : PasswordContract2.Presenter {

    /**
     * Uses empty strings for the phone number and the token.
     */
    constructor(view: PasswordContract2.View2, type: Int) : this(view, "", "", type)

    constructor(view: PasswordContract2.View2, teleNumber: String, type: Int) : this(view, teleNumber, "", type)

    /**
     * Built once from the constructor values, so a later updateTeleNumber leaves
     * passwordModel.number unchanged.
     */
    var passwordModel: PasswordModel = PasswordModel(teleNumber, token)

    override fun loginWithWeChat() {
        // subscribeOn places the network call on io wherever it sits in the chain, and errors are
        // dropped, so a failure produces no view callback.
        QxtRetrofitManager.getInstance()?.serverApi
                ?.authorizeWeChat()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe({ wechatBean -> handleWeChat(wechatBean) }, { /* 忽略错误 */ })
    }

    private fun handleWeChat(bean: WeChatBean) {
        // The view hears only about a response with ret 0; any other ret is ignored.
        if (bean.ret == 0) {
            view.onWeChatBound(bean)
        }
    }

    override fun loginWithWeChatCode(state: String?, code: String?) {
        view.showLoadingDialog()
        // Both arguments must be non-null, or the !! operators throw.
        QxtRetrofitManager.getInstance()?.serverApi
                ?.wechatCallback(code!!, state!!)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ userInfo -> handleLogin(userInfo) }, { e -> handleError(e) })
    }

    /**
     * Only hides the dialog; the view gets no error callback.
     */
    private fun handleError(e: Throwable) {
        view.hideLoadingDialog()
    }

    private fun handleLogin(userInfo: UserInfoBean) {
        view.hideLoadingDialog()
        if (userInfo.ret == 0) {
            // Login state 1 means success and comes with the user; state 2 means failure and comes
            // with null.
            view.onUserInfoResult(1, userInfo)
        } else {
            view.onUserInfoResult(2, null)
        }
    }

    override fun resetPassword(newPassword: String) {
        view.showLoadingDialog()
        // The phone number and the new password are AES-encrypted, while the token is sent as it
        // is.
        QxtRetrofitManager.getInstance()
                .serverApi
                .modifyPassword(AesUtil.encrypt(teleNumber), AesUtil.encrypt(newPassword), token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ baseBean -> handleReset(baseBean) }, { e ->
                    handleError(e)
                    // This runs after handleError has hidden the dialog, so the view can tell a
                    // request error apart from a server reply passed to onResetResult.
                    view.onResetFailed()
                })
    }

    private fun handleReset(baseBean: BaseBean) {
        view.hideLoadingDialog()
        // The server's ret and msg are passed on whatever ret is, so the view decides what counts
        // as success.
        view.onResetResult(baseBean.ret, baseBean.msg)
    }

    override fun loginWithParams(params: Map<String, String>) {
        view.showLoadingDialog()
        QxtRetrofitManager.getInstance()
                .serverApi
                .pwdLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ userInfoBean ->
                    view.hideLoadingDialog(DialogInterface.OnDismissListener { dialogInterface ->
                        if (userInfoBean.ret != 0) {
                            // A non-zero ret shows the server's msg as a toast; ret 0 goes to
                            // onLoginSuccess.
                            view.showToast(userInfoBean.msg)
                        } else {
                            view.onLoginSuccess(userInfoBean)
                        }
                    })
                }) { throwable ->
                    run {
                        // The error path hides the dialog with no listener, so the failure toast
                        // appears at once.
                        throwable.printStackTrace()
                        view.hideLoadingDialog()
                        view.showToast("登录失败")
                    }
                }
    }

    /**
     * 读取服务端返回数据中的 register 字段并交给 View
     */
    fun loadRegisterState() {
        // Not part of the Presenter interface, so it can only be called through the
        // PasswordPresenter2 type.
        QxtRetrofitManager.getInstance()?.serverApi
                ?.getRegisterInfo()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe({ jsonObject ->
                    val retValue = jsonObject.get("ret")
                    // Reads data.register only when ret is 0; any other ret does nothing.
                    if (retValue.asJsonPrimitive.asInt == 0) {
                        val dataElement = jsonObject.asJsonObject.get("data")
                        view.showRegisterToken(dataElement.asJsonObject["register"].asString)
                    }
                }, { /* 忽略错误 */ })
    }

    override fun registerWithParams(params: Map<String, String>) {
        view.showLoadingDialog()
        // Works like loginWithParams but calls the oneKeyLogin endpoint, with the same
        // dismiss-listener handling.
        QxtRetrofitManager.getInstance()
                .serverApi
                .oneKeyLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ userInfoBean ->
                    view.hideLoadingDialog(DialogInterface.OnDismissListener { dialogInterface ->
                        if (userInfoBean.ret != 0) {
                            view.showToast(userInfoBean.msg)
                        } else {
                            view.onLoginSuccess(userInfoBean)
                        }
                    })
                }) { throwable ->
                    run {
                        throwable.printStackTrace()
                        view.hideLoadingDialog()
                        view.showToast("登录失败")
                    }
                }
    }


    /**
     * Requests an SMS code for the current teleNumber; ret and msg go to onResult, and errors go
     * to onFailure.
     */
    override fun sendVerificationCode() {
        // teleNumber is sent unencrypted here, unlike in resetPassword and verifySmsCode.
        QxtRetrofitManager.getInstance().serverApi
                .sendSmsCode(teleNumber, 4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ bean ->
                    view.onResult(bean.ret, bean.msg)
                }) { view.onFailure(it) }
    }

    override fun updateTeleNumber(number: String) {
        // Later resetPassword and sendVerificationCode calls use the new number.
        teleNumber = number
    }

    /**
     * Only the mobile is encrypted; templateId and smsCode are sent as is.
     */
    override fun verifySmsCode(smsCode: String, mobile: String, templateId: String) {
        QxtRetrofitManager.getInstance().serverApi
                .validateSmsCodeWithTemplate(AesUtil.encrypt(mobile), templateId, smsCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ bean ->
                    view.onSmsRequestEnd()
                    // onSmsRequestEnd comes first on both paths, so the view always leaves its
                    // waiting state before the result or the failure.
                    view.onSmsCodeResult(bean.ret, bean.msg, bean.data?.token)
                }) { view.onSmsRequestEnd();view.onSmsFailed() }
    }

    override fun getCodeType(): Int {
        return type
    }

    override fun setCodeType(codeType: Int) {
        // The value is only stored here and read back through getCodeType.
        this.type = codeType
    }

    override fun onBackClick() {
        // The back action only asks the view to finish the page.
        view.finishPage()
    }
}
