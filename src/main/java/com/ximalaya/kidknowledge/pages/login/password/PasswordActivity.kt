/*
 * Runs the password login, quick login, reset-password and set-password flows in one activity.
 * onCreate picks the first fragment and the mode of a PasswordPresenter2 from the PAGE_TYPE,
 * TELE_NUMBER and token extras. The presenter then reports back through the
 * PasswordContract2.View2 callbacks below, which swap fragments, show toasts, update the stored
 * account and finally open the main page or finish. Two pieces of shared state steer the outcome:
 * the presenter's code type decides where a successful reset leads, and pageType decides which
 * login type is recorded on success. The first fragment is added with no back stack, while later
 * steps replace it and push onto the back stack so Back returns to them.
 */
package com.ximalaya.kidknowledge.pages.login.password

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ximalaya.android.teaencrypt.NativeTool
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.user.UserInfoBean
import com.ximalaya.kidknowledge.bean.user.WeChatBean
import com.ximalaya.kidknowledge.pages.login.WeChatLoginHelper
import com.ximalaya.kidknowledge.service.account.Account
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.utils.MobileNumberStore
import com.ximalaya.kidknowledge.widgets.DescribeDialog
import com.ximalaya.kidknowledge.widgets.KidDialog
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.kidknowledge.widgets.ToolBarWrap
import com.ximalaya.ting.android.kidknowledge.account.config.AccountInitializer

class PasswordActivity : BaseLoaderActivity2(), View.OnClickListener, PasswordContract2.View2 {
    /**
     * Created by the reset-by-code branch of onCreate and again by showRegisterHint, and null
     * until then, which is why the verify callbacks go through currentVerifyCodeFragment.
     */
    private var verifyCodeFragment: InputVerifyCodeFragment? = null
    private var inputNumberFragment: InputNumberFragment? = null
    /**
     * Only the lateinit fragment that matches the onCreate branch is ever initialised, and reading
     * any other one throws UninitializedPropertyAccessException.
     */
    private lateinit var passwordLoginFragment: PasswordLoginFragment
    private lateinit var teleNumberModifyFragment: ShowTeleNumberModifyPasswordFragment
    private lateinit var quickLoginFragment: QuickLoginFragment

    /**
     * Starts from the PAGE_TYPE extra, is overwritten by onResultCode and onUserInfoResult, and is
     * read by showFragment and onLoginSuccess.
     */
    private var pageType: Int = 0
    private var dialog: KidDialog? = null
    /**
     * Assigned by whichever onCreate branch matches the extras, and each branch gives it a
     * different code type.
     */
    private lateinit var presenter: PasswordPresenter2
    /**
     * Looked up from the application under the "account" key and may be null, so every use below
     * goes through safe calls.
     */
    private var accountService: AccountDelegate? = MainApplication.getInstance().getService("account") as AccountDelegate?
    var preferences: SharedPreferences = MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acticity_password)

        val tele = intent.getStringExtra("TELE_NUMBER")
        val token = intent.getStringExtra("token")
        //login type
        pageType = intent.getIntExtra("PAGE_TYPE", 0)
        // Quick login wins whatever else is passed. Otherwise the presence of the phone number and
        // token picks the flow: phone only means reset by code, and phone plus token means set
        // password directly.
        if (pageType == PAGE_QUICK_LOGIN) {
            presenter = PasswordPresenter2(this, PAGE_QUICK_LOGIN)
            quickLoginFragment = QuickLoginFragment()
            val bundle = Bundle()
            bundle.putInt("PAGE_TYPE", pageType)
            // Extras are forwarded to the quick login fragment unchanged under the same keys.
            bundle.putString("TELE_NUMBER", intent.getStringExtra("TELE_NUMBER"))
            bundle.putString("url", intent.getStringExtra("url"))
            bundle.putString("data", intent.getStringExtra("data"))
            bundle.putString("smsType", intent.getStringExtra("smsType"))
            quickLoginFragment.setArguments(bundle)
            quickLoginFragment.loginListener = presenter
            quickLoginFragment.verifyListener = this
            showFragment(quickLoginFragment)
        } else if (tele.isNullOrEmpty() && token.isNullOrEmpty()) {
            presenter = PasswordPresenter2(this, PAGE_PASSWORD_LOGIN_TYPE)
            passwordLoginFragment = PasswordLoginFragment()
            val bundle = Bundle()
            bundle.putInt("PAGE_TYPE", pageType)
            passwordLoginFragment.setArguments(bundle)
            passwordLoginFragment.loginListener = presenter
            passwordLoginFragment.pageListener = this
            showFragment(passwordLoginFragment)
        } else if (!tele.isNullOrEmpty() && token.isNullOrEmpty()) {
            presenter = PasswordPresenter2(this, tele,PAGE_RESET_BY_CODE)

            // The verify fragment is prepared here but not shown; finishPage adds it later, on top
            // of the phone-number page shown now.
            verifyCodeFragment = InputVerifyCodeFragment()
            val bundle = Bundle()
            bundle.putString("mobile", tele)
            verifyCodeFragment?.setArguments(bundle)
            verifyCodeFragment?.presenter = presenter
            teleNumberModifyFragment = ShowTeleNumberModifyPasswordFragment()
            teleNumberModifyFragment.presenter = presenter
            showFragment(teleNumberModifyFragment)
        } else if (!tele.isNullOrEmpty() && !token.isNullOrEmpty()) {
            presenter = PasswordPresenter2(this, tele, token, PAGE_SET_PASSWORD)
            val fragment = SetPasswordFragment()
            fragment.presenter = presenter
            showFragment(fragment)
        }
    }

    /**
     * Quick login hides the toolbar cancel button and every other mode shows it. The fragment is
     * added rather than replaced, so each call stacks another fragment in main_content.
     * commitAllowingStateLoss avoids an exception after the state is saved, but the transaction
     * may then be lost.
     */
    private fun showFragment(fragment: Fragment) {
        if (pageType == PAGE_QUICK_LOGIN)
            mToolBar.toolBarView.findViewById<View>(R.id.tv_cancel).visibility = View.GONE
        else
            mToolBar.toolBarView.findViewById<View>(R.id.tv_cancel).visibility = View.VISIBLE
        val transAction = supportFragmentManager.beginTransaction()
        transAction.add(R.id.main_content, fragment)
        transAction.commitAllowingStateLoss()
    }

    /**
     * Replaces the content and records the step on the back stack, so Back restores the previous
     * fragment. Plain commit() throws if it is called after the state has been saved.
     */
    private fun showFragmentWithBackStack(fragment: Fragment, stack: String?) {
        val transAction = supportFragmentManager.beginTransaction()
        transAction.replace(R.id.main_content, fragment)
        transAction.addToBackStack(stack)
        transAction.commit()
    }


    /**
     * Builds the toolbar wrapper once and reuses it on later calls, and routes the cancel view to
     * this activity's onClick.
     */
    override fun getCustomToolBar(): ToolBarWrap {
        if (mToolBar == null) {
            mToolBar = ToolBarWrap(
                findViewById<View>(R.id.password_toolbar) as Toolbar,
                this,
                R.layout.layout_password_toolbar
            )
            mToolBar.toolBarView.findViewById<View>(R.id.tv_cancel).setOnClickListener(this)

        }
        return mToolBar
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Goes through the base back handling, which pops a back-stack fragment first and
            // finishes the activity only when none is left.
            R.id.tv_cancel -> super.onBackPressed()
        }
    }

    // Falls back to a fresh, unattached fragment when none has been created yet
    private fun currentVerifyCodeFragment(): InputVerifyCodeFragment {
        return verifyCodeFragment ?: InputVerifyCodeFragment()
    }

    /**
     * Does nothing unless a verify fragment was prepared, by onCreate's reset branch or by
     * showRegisterHint.
     */
    override fun finishPage() {
        verifyCodeFragment?.let {
            showFragment(it)
        }
    }

    /**
     * Switching the presenter to PAGE_VERIFY_CODE lets onSmsCodeResult later promote it to
     * PAGE_AFTER_LOGIN. The PASSWORD_LOGIN_STACK tag marks the entry that onPageClose pops back
     * to.
     */
    override fun onPasswordReset() {
        inputNumberFragment = InputNumberFragment()

        presenter.setCodeType(PAGE_VERIFY_CODE)
        inputNumberFragment?.presenter = presenter
        inputNumberFragment?.mvpView = this
        inputNumberFragment?.let {
            showFragmentWithBackStack(it, PASSWORD_LOGIN_STACK)
        }
    }

    override fun onSmsRequestEnd() {
        currentVerifyCodeFragment().hideLoadingDialog()
    }

    /**
     * Replaces any earlier verify fragment with one for this mobile, so later verify callbacks
     * reach the new instance.
     */
    override fun showRegisterHint(mobile: String?) {
        verifyCodeFragment = InputVerifyCodeFragment()
        val bundle = Bundle()
        bundle.putString("mobile", mobile)
        verifyCodeFragment?.setArguments(bundle)
        verifyCodeFragment?.presenter = presenter
        verifyCodeFragment?.let {
            showFragmentWithBackStack(it, null)
        }
    }

    /**
     * Hides the number page's loading state and shows the failed code-request toast.
     */
    override fun onNavigateNext() {
        inputNumberFragment?.hideLoadingDialog()
        ToastUtils.messageToast(this, "请求验证码失败", Toast.LENGTH_SHORT)
    }

    override fun onLoginTimeout() {
        DescribeDialog(this).show()
    }

    override fun onPageClose() {
        // The inclusive pop removes the entry tagged in onPasswordReset and everything above it,
        // which returns to the password login page.
        supportFragmentManager.popBackStack(PASSWORD_LOGIN_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun showToast(info: String) {
        ToastUtils.failToast(this, info, Toast.LENGTH_SHORT)
    }

    override fun onResult(code: Int, msg: String) {
        currentVerifyCodeFragment().onVerifyFailed(code, msg)
    }

    override fun onSmsFailed() {
        ToastUtils.messageToast(this, "验证码验证失败", Toast.LENGTH_SHORT)
    }

    override fun onRegisterResult(code: Int, msg: String) {
        inputNumberFragment?.onValidateError(code, msg)
    }

    override fun onBindSuccess() {
        ToastUtils.successToast(this, "设置成功", Toast.LENGTH_SHORT)
    }

    override fun onFailure(e: Throwable?) {
        currentVerifyCodeFragment().onRequestError(e)
    }

    override fun onResetFailed() {
        ToastUtils.failToast(this, "设置失败", Toast.LENGTH_SHORT)
    }

    /**
     * Clears the code input and then pushes a SetPasswordFragment that shares the same presenter.
     * A non-null tele is stored into the presenter's token before the push.
     */
    override fun showTeleNumber(tele: String?) {
        currentVerifyCodeFragment().clearInput()
        val fragment = SetPasswordFragment()
        tele?.let {
            presenter.token = tele
        }
        fragment.presenter = presenter
        showFragmentWithBackStack(fragment, null)
    }

    override fun hideLoadingDialog(dialogInterface: DialogInterface.OnDismissListener?) {
        hideLoadingDialog()
        // The listener is invoked with a null dialog because no DialogInterface is available here.
        dialogInterface?.onDismiss(null)
    }

    /**
     * Code 0 means success: the current account's pwdStatus is set to 1 and saved, and then the
     * code type picks the exit. For example, a forgot-password flow that reached PAGE_AFTER_LOGIN
     * pops back to login, while a PAGE_VERIFY_CODE type matches no branch and stays on the page.
     */
    override fun onResetResult(code: Int, msg: String?) {
        if (code == 0) {
            onBindSuccess()
            val account: Account? = accountService?.getCurrentAccount()
            account?.userInfo?.pwdStatus = 1
            accountService?.updateAccount(account)
            when (presenter.getCodeType()) {
                PAGE_RESET_BY_CODE -> finish()
                PAGE_SET_PASSWORD -> {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("bily://main")))
                    finish()
                }
                PAGE_AFTER_LOGIN -> onPageClose()
            }
        } else {
            msg?.let {
                ToastUtils.failToast(this, msg, Toast.LENGTH_SHORT)
            }
        }
    }

    override fun onResultCode(loginType: Int) {
        pageType = loginType
    }

    /**
     * pageType picks what gets recorded: 105 stores LAST_LOGIN_TYPE 5, 1 stores 1, and 3 stores 3
     * plus LOGIN_CORP. Any other value, such as PAGE_BIND_PHONE, writes nothing here. Every path
     * then opens the main page and finishes.
     */
    override fun onLoginSuccess(bean: UserInfoBean) {

        if (pageType == PAGE_QUICK_LOGIN) {
            MobileNumberStore.getInstance().saveMobileNumber(bean.data?.mobile)
            preferences.edit().putInt("LAST_LOGIN_TYPE", 5).apply()
        } else if (pageType == LOGIN_TYPE_MOBILE) {
            //登录成功
            MobileNumberStore.getInstance().saveMobileNumber(bean.data?.mobile)
            preferences.edit().putInt("LAST_LOGIN_TYPE", 1).apply()
        } else if (pageType == LOGIN_TYPE_PASSWORD) {
            MobileNumberStore.getInstance().saveMobileNumber(bean.data?.mobile)
            preferences.edit().putString("LOGIN_CORP", bean.data?.enterpriseId.toString())
                .apply()
            preferences.edit().putInt("LAST_LOGIN_TYPE", 3).apply()
        }
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("bily://main")))
        finish()
    }

    override fun onSmsCodeResult(code: Int, msg: String?, tele: String?) {
        if (code == 0) {
            showTeleNumber(tele)

            // The promotion happens only from PAGE_VERIFY_CODE, so the reset-by-code and
            // set-password modes keep their own type for onResetResult.
            if (presenter.getCodeType() == PAGE_VERIFY_CODE) {
                presenter.setCodeType(PAGE_AFTER_LOGIN)
            }
        } else {
            msg?.let {
                ToastUtils.messageToast(this, msg, Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Shows the agreement dialog only when the HTML is non-empty and USER_AGREEMENT is still 0.
     * Accepting stores 1 so the dialog is not shown again, and declining ends the process.
     */
    override fun showRegisterToken(serviceProtocol: String?) {
        if (!TextUtils.isEmpty(serviceProtocol)) {

            val userAgreement = MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE)
                .getInt("USER_AGREEMENT", 0)
            if (userAgreement == 0) {
                val builder = KidDialog.Builder(this)
                val view = LayoutInflater.from(this).inflate(R.layout.layout_service_dialog, null)
                dialog = builder.setCancelable(false)
                    .setContentView(view)
                    .build()

                val message: WebView = view.findViewById(R.id.message_web)
                //如果不设置WebViewClient，请求会跳转系统浏览器
                message.setWebViewClient(object : WebViewClient() {
                    // Opens tapped links in the app's own web page through a deep link, and
                    // returns true so the WebView does not load them itself. The url extra is
                    // attached only from Lollipop upward.
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"))
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            intent.putExtra("url", url)
                        }
                        startActivity(intent)
                        return true
                    }
                })


                val btn_p: AppCompatButton = view.findViewById(R.id.btn_p)
                val btn_n: AppCompatButton = view.findViewById(R.id.btn_n)
                // The HTML is loaded with no base URL, so relative links in it have nothing to
                // resolve against.
                message.loadDataWithBaseURL(null, serviceProtocol, "text/html", "UTF-8", null)

                btn_p.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog?.dismiss()
                        MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE)
                            .edit().putInt("USER_AGREEMENT", 1).apply()
                    }
                })
                btn_n.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog?.dismiss()
                        this@PasswordActivity.dialog = null
                        this@PasswordActivity.finish()
                        // Finishes the activity and then terminates the whole process.
                        System.exit(0)
                    }
                })
                dialog?.show()
            }
        }
    }

    /**
     * The page codes share one integer space with the presenter's code types, and
     * LOGIN_TYPE_MOBILE and LOGIN_TYPE_PASSWORD are matched against pageType in onLoginSuccess.
     */
    companion object {
        const val PASSWORD_PAGE = "password"
        const val PAGE_RESET_BY_CODE = 100  //更换手机号重置密码
        const val PAGE_VERIFY_CODE = 101     //验证码
        const val PAGE_SET_PASSWORD = 102    //更换手机号设置密码
        const val PAGE_PASSWORD_LOGIN_TYPE = 103  //密码登录
        const val PAGE_AFTER_LOGIN = 104    //忘记密码入口
        const val PASSWORD_LOGIN_STACK = "password_login"
        const val LOGIN_TYPE_MOBILE = 1
        const val LOGIN_TYPE_PASSWORD = 3
        const val PAGE_QUICK_LOGIN = 105
        const val PAGE_BIND_PHONE = 106
    }

    /**
     * Starts WeChat authorisation with the bean's appId, state and scope. The code string
     * delivered to the helper's onFailure is sent with the same state to
     * presenter.loginWithWeChatCode, and onSuccess does nothing.
     */
    override fun onWeChatBound(bean: WeChatBean?) {
        val mHelper = WeChatLoginHelper(object : WeChatLoginHelper.LoginCallback {
            override fun onFailure(code: String) {
                this@PasswordActivity.presenter.loginWithWeChatCode(bean!!.data.state, code)
            }

            override fun onSuccess(message: String) {
            }
        })
        mHelper.login(this, bean!!.data.appId, bean.data.state, bean.data.scope)
    }

    /**
     * Code 1 is success: the account's string form is encrypted with the key from
     * AccountInitializer and committed synchronously, so it is stored before any navigation. With
     * data present but no token, the login completes as a phone-binding case: the saved mobile is
     * cleared, type 4 is recorded, and pageType is set so onLoginSuccess writes no other type.
     * Otherwise the modify-number page opens with the token.
     */
    override fun onUserInfoResult(code: Int, bean: UserInfoBean?) {
        hideLoadingDialog()
        if (code == 1) {
            val account = Account(bean)
            val value = NativeTool.encrypt(
                this@PasswordActivity,
                account.toString(),
                AccountInitializer.getEncryptKey()
            )
            getSharedPreferences("account_service", Context.MODE_PRIVATE).edit()
                .putString("account", value).commit()
            if (bean?.data != null && bean.data?.token == null) {
                MobileNumberStore.getInstance().saveMobileNumber("")
                preferences.edit().putInt("LAST_LOGIN_TYPE", 4).apply()
                pageType = PAGE_BIND_PHONE
                onLoginSuccess(bean)
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://modify_tele_number"))
                intent.putExtra("token", bean?.data?.token)
                startActivity(intent)
            }
        } else {
            Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show()
        }


    }
}
