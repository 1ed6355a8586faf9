/*
 * Drives the WeChat login contract by calling the server API through the shared Retrofit manager
 * and turning each response's ret code into view calls. Each method starts its own RxJava request
 * that runs on the IO scheduler and delivers its result on the Android main thread, so view
 * methods run on the UI thread. If the manager or the API returns null at any step, the safe-call
 * chain skips the request without telling the view. The class keeps no state between calls, so the
 * three methods can be called in any order.
 */
package com.ximalaya.kidknowledge.pages.login.password

import com.ximalaya.kidknowledge.BasePresenter
import com.ximalaya.kidknowledge.Model
import com.ximalaya.kidknowledge.bean.user.UserInfoBean
import com.ximalaya.kidknowledge.bean.user.WeChatBean
import com.ximalaya.kidknowledge.network.QxtRetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PasswordPresenter(view: PasswordContract.PasswordView?, model:
Model<*>?) : BasePresenter<PasswordContract.PasswordView,Model<*>>(view,
        model), PasswordContract.PasswordPresenterApi {

    override fun start() {
        QxtRetrofitManager.getInstance()
            ?.getServerApi()
                ?.authorizeWeChat()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe({weChatBean: WeChatBean->
                    if (weChatBean.ret==0){
                        // Only a ret of 0 reaches the view; any other ret, and any request error,
                        // produces no view call.
                        view.showWeChatInfo(weChatBean)
                    }



                }, DefaultErrorConsumer)
    }

    override fun checkWeChatBinding() {
        QxtRetrofitManager.getInstance()
            ?.getServerApi()
            ?.unbindWeChat()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe({weChatBean: WeChatBean->
            if (weChatBean.ret==0){

                // A ret of 0 maps to status 2. Any other ret, or a failed request, maps to status
                // 4, so the view always gets one status per completed request.
                view.showStatus(2,null)
            }else{
                view.showStatus(4,null)
            }

            },
            {
                view.showStatus(4,null)
            })
    }

    override fun login(code: String?, state: String?) {
        // Both arguments must be non-null. The !! operators throw NullPointerException while the
        // request is being built, outside the stream, so that error reaches the caller rather than
        // the error consumer.
        QxtRetrofitManager.getInstance()
            ?.getServerApi()
            ?.wechatCallback(state!!,code!!)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({userInfo: UserInfoBean->
                if (userInfo.ret==0){
                    // A ret of 0 gives status 1. A ret of -2802 is passed through as the status
                    // type together with the server message. Any other ret becomes status 3 with
                    // the message. Request errors are dropped by SilentErrorConsumer, so the view
                    // gets no status in that case.
                    view.showStatus(1,null)
                }else if (userInfo.ret==-2802){
                    view.showStatus(userInfo.ret,userInfo.msg)
                }else view.showStatus(3,userInfo.msg)

            }, SilentErrorConsumer
                    )

    }

}
