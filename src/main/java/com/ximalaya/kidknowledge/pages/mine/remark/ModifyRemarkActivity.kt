/*
 * Reuses ModifyNameActivity's screen to edit the user's self-introduction. onCreate relabels the
 * inherited input and title, and onModifyFinish sends the text through modifyUserInfo. The request
 * runs on the IO scheduler, and results are observed on the main thread. The subscription is bound
 * to this activity's lifecycle. On success the new remark is returned to the caller and the screen
 * closes.
 */
package com.ximalaya.kidknowledge.pages.mine.remark

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.bean.user.UserInfoBean
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.pages.mine.myinfo.name.ModifyNameActivity
import com.ximalaya.kidknowledge.widgets.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ModifyRemarkActivity : ModifyNameActivity() {
    companion object {
        const val ROUTER = "modify_remark"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mEtName.hint = "请写一段简介吧"
        tvTitle.text = "个人简介"
    }
    override fun onModifyFinish() {
        val remark = mEtName.text.toString()
        // Empty text never reaches the server, and the page stays open.
        if (remark.isEmpty()) {
            ToastUtils.successToast(this, "请输入新用户名", Toast.LENGTH_LONG)
            return
        }
        onShowProgressDialog()
        // run makes the returned Observable the receiver, so the scheduler and lifecycle calls
        // chain onto it.
        modifyRemark(remark)?.run {
            subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(AndroidLifecycle.createLifecycleProvider(this@ModifyRemarkActivity).bindToLifecycle<UserInfoBean>())
                    .subscribe({
                        dismissProgressDialog()
                        // Both conditions must hold. If ret is 0 but the echoed remark differs
                        // from the text sent, the server's msg is shown and the page stays open.
                        if (it.ret == 0 && it.data?.remark == remark) {
                            ToastUtils.successToast(this@ModifyRemarkActivity, "修改成功", Toast.LENGTH_LONG)
                            // The caller reads the result under this key, the same key the name
                            // page uses.
                            val data = Intent().apply { putExtra("new_emp_name", it.data?.remark) }
                            setResult(Activity.RESULT_OK, data)
                            finish()
                        } else {
                            ToastUtils.failToast(this@ModifyRemarkActivity, it.msg, Toast.LENGTH_LONG)
                        }
                    }, {
                        // The dialog is dismissed on failure too, so it never stays on screen
                        // after an error.
                        dismissProgressDialog()
                        ToastUtils.failToast(this@ModifyRemarkActivity, "修改失败", Toast.LENGTH_LONG)
                        Log.e(this@ModifyRemarkActivity.javaClass.simpleName, Log.getStackTraceString(it))
                    })
        }
    }

    /**
     * Only the third argument carries a value; the first two are passed as null.
     */
    private fun modifyRemark(remark: String) =
            QxtRetrofitManager.getInstance().serverApi.modifyUserInfo(null , null , remark)
}
