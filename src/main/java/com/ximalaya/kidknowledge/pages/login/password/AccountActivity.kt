/*
 * Shows the signed-in user's account and security settings: a masked phone number, employee
 * number, bound WeChat nickname, and entries for binding a phone, changing the password and
 * cancelling the account. onCreate reads the current account once to fill the views, then
 * registers a listener so later account changes update the WeChat label. WeChat binding goes
 * through the presenter, and its outcome comes back through showStatus, which refreshes the
 * account service; that refresh reaches the listener. The hasPartner flag is shared by onCreate,
 * the listener and showStatus, and bindWeChat uses it to choose between a confirmation dialog and
 * starting a new binding.
 */
package com.ximalaya.kidknowledge.pages.login.password

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.bean.user.UserInfoBean
import com.ximalaya.kidknowledge.bean.user.WeChatBean
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.pages.login.WeChatLoginHelper
import com.ximalaya.kidknowledge.service.account.Account
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.widgets.DialogHelper
import com.ximalaya.kidknowledge.widgets.KidDialog
import com.ximalaya.kidknowledge.widgets.ToolBarWrap
import com.ximalaya.ting.android.configurecenter.ConfigCenter
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService

class AccountActivity : BaseLoaderActivity2(), View.OnClickListener, PasswordContract.PasswordView {
    companion object {
        /**
         * Status codes for showStatus; it also handles the raw code -2802, and any other value
         * does nothing.
         */
        const val BIND_SUCCESS = 1
        const val UNBIND_SUCCESS = 2
        const val BIND_FAILED = 3
        const val UNBIND_FAILED = 4
        const val ACCOUNT_KEY = "account"
    }

    /**
     * Stays null until setPresenter runs; every use goes through ?., so taps made before then do
     * nothing.
     */
    private var presenter: PasswordContract.PasswordPresenterApi? = null
    var bindDialog: KidDialog? = null

    /**
     * True when the account has at least one bound partner; bindWeChat then shows the confirm
     * dialog instead of starting a new binding.
     */
    private  var  hasPartner=false

    /**
     * Kept so that onDestroy can remove the listener that was added in onCreate.
     */
    private var accountService: AccountService<Account>? = null

    /**
     * Set once in onCreate and sent with the password page intent; without a stored mobile it
     * holds a fallback that maskPhone turns into the bind prompt.
     */
    private lateinit var mobileNumber:String

    private val accountListener = object : AccountChangeListener<Account> {
        override fun onAccountChanged(oldAccount: Account?, newAccount: Account?) {
            updateChatName(oldAccount, newAccount)
        }

        // Only the first partner's nickname is shown here, so after a refresh the
        // primary/secondary preference used in onCreate is not applied.
        private fun updateChatName( oldAccount: Account?, newAccount:Account?) {
            newAccount?.let {
                if (it.userInfo?.partners == null || (it.userInfo?.partners?.size?:0) <= 0) {
                    hasPartner = false
                    findViewById<TextView>(R.id.chatName).text = "去绑定"
                } else {
                    hasPartner=true
                    findViewById<TextView>(R.id.chatName).text = it.userInfo?.partners?.get(0)?.partnerNickname
                }
            }

        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acticity_account)
        // Looked up under ACCOUNT_KEY just to read the current account at creation; the listener
        // is registered on the service found under ServiceKeys.accountKey further down.
        val accountService: AccountDelegate? = MainApplication.getInstance().getService(ACCOUNT_KEY) as AccountDelegate?
        val account=accountService?.getCurrentAccount()
        val userInfo=account?.userInfo

        mobileNumber = userInfo?.mobile?:"wtf"
        findViewById<TextView>(R.id.weChat).setOnClickListener(this)
        findViewById<TextView>(R.id.tvNumberTitle).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPasswordTitle).setOnClickListener(this)
        findViewById<TextView>(R.id.tvNumber).text = maskPhone(mobileNumber)
        findViewById<ConstraintLayout>(R.id.logout).setOnClickListener(this)
        // The password entry is hidden when there is no mobile, so openPasswordPage only runs when
        // a stored number exists.
        if(userInfo?.mobile.isNullOrEmpty()){
            findViewById<TextView>(R.id.tvPasswordTitle).visibility=View.GONE
        }
        if(userInfo?.empNo!=""){
            findViewById<TextView>(R.id.tvCard).text=userInfo?.empNo
        }

        val list=userInfo?.partners
        if (list==null || list.size==0){
            findViewById<TextView>(R.id.chatName).text="去绑定"
        }else{
            hasPartner=true
            var primaryNickname:String?=null
            var secondaryNickname:String?=null
            // Prefer the nickname bound to the primary WeChat app, then the secondary one
            for (bean in list){
               if (bean.appId.contains("WECHAT_APP_ID_PLACEHOLDER")){
                   primaryNickname=bean.partnerNickname
               }
                if (bean.appId.contains("WECHAT_SECOND_APP_ID_PLACEHOLDER")){
                    secondaryNickname=bean.partnerNickname
                }
            }
            if(primaryNickname==null){
                if(secondaryNickname==null){
                    findViewById<TextView>(R.id.chatName).text=list[0]?.partnerNickname
                }else{
                    findViewById<TextView>(R.id.chatName).text=secondaryNickname
                }
            }else{
                findViewById<TextView>(R.id.chatName).text=primaryNickname
            }
        }
        // The presenter is attached later through setPresenter rather than through this
        // constructor call's result.
        PasswordPresenter(this, null)
        this.accountService = MainApplication.getInstance().getService(ServiceKeys.accountKey) as AccountService<Account>?
        this.accountService?.addAccountListener(accountListener)

        // Enterprise accounts (enterpriseId > 0) get no account-cancel entry, and accountUrl stays
        // empty; otherwise the URL comes from the config center, with a default that depends on
        // AppConstants.ENABLED.
        if (userInfo != null && userInfo.enterpriseId > 0) {
            findViewById<ConstraintLayout>(R.id.logout).visibility = View.GONE
        } else if (AppConstants.ENABLED) {
            accountUrl = ConfigCenter.getInstance().getString(
                "constants",
                "removeAccountH5",
                "https://www.app.example/passport/my/cancelPassportStep1")
        } else {
            accountUrl = ConfigCenter.getInstance().getString(
                "constants",
                "removeAccountH5",
                "https://www.test.app.example/passport/my/cancelPassportStep1")
        }
    }

    /**
     * Removing the listener stops the account service from calling back into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        accountService?.removeAccountListener(accountListener)
    }

    /**
     * Only 11-character numbers are masked: keep the first 3 and the last 4, so "13812345678"
     * becomes "138****5678". Any other length, or null, gives the bind prompt.
     */
    private fun maskPhone(phone: String?): CharSequence {
        return phone?.takeIf { it.length == 11 }?.run {
            val tempBegin = substring(0, 3)

            val tempEnd = substring(7)

            "$tempBegin****$tempEnd"
        } ?: "去绑定"
    }

    /**
     * Built on the first call and cached in mToolBar; the finish button is hidden, and back is
     * routed to onClick, which calls finish().
     */
    override fun getCustomToolBar(): ToolBarWrap {
        if (mToolBar == null) {
            mToolBar = ToolBarWrap(this.findViewById<View>(R.id.include) as Toolbar, this, R.layout.layout_modify_number_toolbar)
            mToolBar.toolBarView.findViewById<TextView>(R.id.tv_finish).visibility = View.GONE
            mToolBar.toolBarView.findViewById<View>(R.id.img_back).setOnClickListener(this)
            mToolBar.toolBarView.findViewById<TextView>(R.id.tv_title).text = "账号与安全"
        }
        return mToolBar

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.weChat -> {
                bindWeChat()
            }
            R.id.img_back->{
                finish()
            }
            R.id.tvNumberTitle->{
               openBindPhonePage()
            }
            R.id.tvPasswordTitle->{
                openPasswordPage()
            }

            R.id.logout-> {
                HybridActivity.start(this, accountUrl)
            }
        }
    }

    private fun bindWeChat() {
        // Without WeChat installed, only a toast is shown. With it installed, an existing binding
        // asks for confirmation first, and no binding starts the flow through the presenter.
        val isInstall = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)
        if (isInstall) {
            if(hasPartner) {
                showBindDialog()
            } else {
                presenter?.start()
            }
        } else {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Receives the server's WeChat parameters and opens WeChat authorization with the bean's
     * appId, state and scope; onSuccess is left empty.
     */
    override fun showWeChatInfo(bean: WeChatBean) {
        val helper = WeChatLoginHelper(object : WeChatLoginHelper.LoginCallback {
            override fun onSuccess(code: String) {
            }

            override fun onFailure(code: String) {
                // The helper hands the WeChat authorization code to onFailure; the state from the
                // server bean is sent back together with it.
                presenter?.login(bean.data?.state, code)
            }
        })
        helper.login(this, bean.data.appId, bean.data.state, bean.data.scope)
    }

    /**
     * Read when the logout row is clicked; for enterprise accounts that row is hidden, so the
     * empty value is never opened.
     */
    private var accountUrl = ""

    /**
     * The dialog is created on first use and then reused. It cannot be cancelled, so only its two
     * buttons close it; the positive one asks the presenter to check the WeChat binding.
     */
    private fun showBindDialog() {
        if (bindDialog == null) {
            val builder = KidDialog.Builder(this).apply {
                setCancelable(false)
                val view = LayoutInflater.from(this@AccountActivity).inflate(R.layout.layout_bind_dialog, null)
                setContentView(view)

                val btnP = view.findViewById<AppCompatButton>(R.id.btn_p)
                val btnN = view.findViewById<AppCompatButton>(R.id.btn_n)

                btnP.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        presenter?.checkWeChatBinding()
                        bindDialog?.dismiss()

                    }
                })

                btnN.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        bindDialog?.dismiss()

                    }
                })
            }
            bindDialog = builder.build()
        }

        bindDialog?.show()


    }

    /**
     * Opens the phone bind/modify page in HybridActivity; the URL comes from the config center,
     * with a production or test default chosen by AppConstants.ENABLED.
     */
    private fun openBindPhonePage() {
        if (AppConstants.ENABLED) {
            HybridActivity.start(this, ConfigCenter.getInstance().getString("constants", "bindPhoneNumber", "https://www.app.example/passport/my/modifyOrBindMobile"))
        } else {
            HybridActivity.start(this, ConfigCenter.getInstance().getString("constants", "bindPhoneNumber", "http://www.test.app.example/passport/my/modifyOrBindMobile"))
        }


    }
    private fun openPasswordPage(){
        // The password screen is reached through an implicit VIEW intent on this custom scheme,
        // with the stored mobile passed as TELE_NUMBER and request code 10005.
        val uri = Uri.parse("bily://password")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.putExtra("TELE_NUMBER",mobileNumber)
        startActivityForResult(intent, 10005)
    }

    override fun showLoginResult(type: Int, result: UserInfoBean?) {
        TODO("not implemented")
    }

    /**
     * Bind success sets hasPartner and refreshes the account, and the listener then updates the
     * nickname. Unbind success resets the label directly. A bind failure shows the server message
     * when there is one, otherwise a generic retry text.
     */
    override fun showStatus(type: Int, message: String?) {
        when (type) {
            BIND_SUCCESS -> {
                hasPartner = true
                accountService?.refresh()
                Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show()
            }
            BIND_FAILED -> {
                message?.let {
                    Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
                } ?: kotlin.run {
                    Toast.makeText(this, "绑定失败，请稍后重试", Toast.LENGTH_SHORT).show()
                }
            }
            UNBIND_SUCCESS -> {
                hasPartner = false
                accountService?.refresh()
                findViewById<TextView>(R.id.chatName).text = "去绑定"
                Toast.makeText(this, "解绑成功", Toast.LENGTH_SHORT).show()
            }
            UNBIND_FAILED -> {
                Toast.makeText(this, "解绑失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }
            -2802 -> {
                message?.let {
                    DialogHelper.showBindPhoneDialog(this, it)
                }
            }
        }
    }

    override fun setPresenter(presenter: PasswordContract.PasswordPresenterApi?) {
        this.presenter = presenter

    }

}
