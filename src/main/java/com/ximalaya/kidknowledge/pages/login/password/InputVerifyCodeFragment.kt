/*
 * Collects a six-digit SMS verification code for a mobile number passed in the "mobile" argument:
 * typed digits are mirrored into six boxes, and once all six are entered the code is sent to
 * presenter.verifySmsCode. It can also request the SMS itself, by fetching a nonce and then
 * posting a signed JSON body whose mobile number is RSA-encrypted; the result goes to the
 * PasswordPresenter2 view. A 60-second CountDownTimer keeps the resend action disabled, and the
 * failure callbacks either restart it, re-enable resend, or open a captcha dialog whose success
 * restarts it. The presenter must be assigned before onCreateView, and mIsFirstShow and mCanResend
 * outlive view recreation.
 */
package com.ximalaya.kidknowledge.pages.login.password

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.gson.GsonBuilder
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.bean.passport.NonceBean
import com.ximalaya.kidknowledge.network.PassportRetrofitManager
import com.ximalaya.kidknowledge.network.error.ServerErrorCode
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaDialog
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaModel
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaPresenter
import com.ximalaya.kidknowledge.utils.SHA1
import com.ximalaya.kidknowledge.utils.crypto.Rsa
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.ting.android.configurecenter.ConfigCenter
import com.ximalaya.ting.android.configurecenter.exception.ConfigException
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Response

/**
 * Acts as its own resend click listener and as the CaptchaDialog listener, so captcha success
 * returns to onValidateSuccess.
 */
class InputVerifyCodeFragment : BaseLoaderFragment2(), View.OnClickListener, CaptchaDialog.CaptchaListener {
    private var tvHintAction: TextView? = null
    private var mTvNumbers: Array<TextView>? = null

    private var etCode: EditText? = null
    private var mCountDownTimer: CountDownTimer? = null
    private var mobile: String? = null
    private var verifyCode: String? = null
    var presenter: PasswordContract2.Presenter? = null
    /**
     * Set only when a countdown finishes; a recreated view reads it to re-enable resend.
     */
    private var mCanResend = false
    /**
     * Cleared at the end of the first onCreateView, so the automatic SMS request and the first
     * countdown run once per fragment instance.
     */
    private var mIsFirstShow = true
    /**
     * Matches the six number boxes built in initNumberViews.
     */
    private val CODE_LENGTH = 6
    /**
     * Reloaded from ConfigCenter before each SMS request and each submit.
     */
    var mTemplateId: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_input_vertify_code, container, false);
        if (arguments != null) {
            mobile = arguments?.getString("mobile");
        }
        tvHintAction = root.findViewById(R.id.tv_hint_action)
        etCode = root.findViewById(R.id.et_code)
        val tvNumber = root.findViewById<TextView>(R.id.tv_mobile_number)
        tvNumber.text = mobile

        clearInput()
        tvHintAction?.setOnClickListener(this)
        etCode?.addTextChangedListener(mTextWatcher)

        initNumberViews(root)
        // Code type 100 on the first show sends the SMS from here. Type 104 is switched to 101
        // with no countdown or keyboard. Any other type starts the countdown and opens the
        // keyboard after 500 ms, again only on the first show.
        if (presenter != null && presenter!!.getCodeType() == 100 && mIsFirstShow) {
            showLoadingDialog()
            requestSmsCode()
        } else if (presenter != null && presenter!!.getCodeType() == 104) {
            presenter?.setCodeType(101)
        } else {
            if (mIsFirstShow) {
                etCode?.postDelayed({ toggleSoftInput(true) }, 500)
                startCountDown()
            }
        }
        mIsFirstShow = false
        // Covers a countdown that finished while no view existed, leaving the new view's resend
        // action enabled.
        if (mCanResend) {
            tvHintAction?.isEnabled = true
        }
        return root
    }

    fun requestSmsCode() {
        try {
            // On ConfigException the previous mTemplateId is kept, and a blank result falls back
            // to the built-in id below.
            mTemplateId = ConfigCenter.getInstance().requireString("constants", "smsCodeTemplateId")
        } catch (e: ConfigException) {
            e.printStackTrace()
        }

        if (mTemplateId.trim().isEmpty()) {
            mTemplateId = "tpld7244fe4e8c4432f"
        }

        // The nonce request is keyed by the current time; flatMap turns its response into the
        // sendSms call. If body() is null, the !! throws inside the chain and the error reaches
        // onFailure.
        PassportRetrofitManager.getInstance().passportApi.getNonce(System.currentTimeMillis().toString())
            .subscribeOn(Schedulers.io())
            .flatMap<BaseBean>(Function<Response<NonceBean>, SingleSource<BaseBean>> { nonceBeanResponse ->
                val paramsMap = HashMap<Any, Any>()
                var mobile = mobile.toString()
                try {
                    // If encryption throws, the unencrypted number is used in both the signature
                    // and the request.
                    mobile = Rsa.encryptByPublicKey(mobile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                paramsMap["templateId"] = mTemplateId
                val appSecret = if (AppConstants.ENABLED) "YOUR_PRODUCT_APP_SECRET" else "YOUR_TEST_APP_SECRET"
                // Signature: upper-cased parameter string plus secret, hashed with SHA-1 and lower-cased
                val sign =
                    "mobile=$mobile&nonce=${nonceBeanResponse.body()!!.nonce}&sendType=1&templateId=$mTemplateId&$appSecret".toUpperCase()
                // The signed string lists mobile, nonce, sendType and templateId in that fixed
                // order with the secret last, so the signature does not depend on the HashMap's
                // key order in the JSON body.
                paramsMap["signature"] = SHA1.encode(sign).toLowerCase()
                paramsMap["sendType"] = "1"
                paramsMap["nonce"] = nonceBeanResponse.body()!!.nonce
                paramsMap["mobile"] = mobile
                // All keys are strings, so the map is still written as a plain JSON object.
                val gson = GsonBuilder().enableComplexMapKeySerialization().create()
                val body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    gson.toJson(paramsMap)
                )
                PassportRetrofitManager.getInstance().passportApi.sendSms(
                    body
                )
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean ->
                if (presenter is PasswordPresenter2) {
                    bean?.let { (presenter as PasswordPresenter2).view.onResult(it.ret, it.msg) }
                }
            }, { e ->
                if (presenter is PasswordPresenter2) {
                    e?.let { (presenter as PasswordPresenter2).view.onFailure(it) }
                }
            })
    }

    private fun initNumberViews(root: View) {
        mTvNumbers = arrayOf<TextView>(
            root.findViewById(R.id.tv_number_1),
            root.findViewById(R.id.tv_number_2),
            root.findViewById(R.id.tv_number_3),
            root.findViewById(R.id.tv_number_4),
            root.findViewById(R.id.tv_number_5),
            root.findViewById(R.id.tv_number_6)
        )
        // Fills the boxes from whatever text the EditText already holds, which is empty after
        // clearInput.
        updateNumberViews(etCode?.text.toString())
    }

    private fun updateNumberViews(content: String) {
        if (mTvNumbers != null) {
            for (i in mTvNumbers!!.indices) {
                // Example: for content "123", boxes 0 to 2 show 1, 2 and 3, and boxes 3 to 5 are
                // blanked. Characters past the sixth have no box.
                if (i > content.length - 1) {
                    mTvNumbers?.get(i)?.text = ""
                } else {
                    mTvNumbers?.get(i)?.text = content[i].toString()
                }
            }
        } else {
            LogUtils.error("mTvNumbers is null")
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_hint_action) {
            onResendClick()
        }
    }

    private fun onResendClick() {
        // Clearing the text goes through the watcher, which also empties the six boxes.
        clearInput()
        showLoadingDialog()
        // Resend goes through the presenter, not requestSmsCode; its outcome comes back through
        // onVerifyFailed or onRequestError.
        presenter?.sendVerificationCode()
    }

    fun clearInput() {
        etCode?.setText("")
    }

    fun startCountDown() {
        // Disables resend at once, even before the timer reports its first tick.
        mCanResend = false
        tvHintAction?.isEnabled = false
        // Cancelling first keeps two timers from writing to the same label.
        if (mCountDownTimer != null) {
            mCountDownTimer?.cancel()
        }
        val countDownTime =
            (1000 * 60).toLong()
        // Runs 60000 ms with a 1000 ms tick; the label shows l / 1000, so l = 59000 shows 59.
        mCountDownTimer = object : CountDownTimer(countDownTime, 1000) {
            override fun onTick(l: Long) {
                // Skips updates while the activity is gone, since getString needs an attached
                // fragment.
                if (activity != null && BaseActivity.isActive(activity)) {
                    if (tvHintAction != null) {
                        tvHintAction?.text =
                            String.format(getString(R.string.text_verify_format_delay), l / 1000)
                    }
                    // With no context the tick ends here and the color is left unchanged.
                    tvHintAction?.setTextColor(ContextCompat.getColor(context ?: return, R.color.color_999999))
                }
            }

            // Clearing the reference lets startCountDown and onDestroy skip the cancel.
            override fun onFinish() {
                resetResendButton()
                mCountDownTimer = null
                mCanResend = true
            }
        }
        mCountDownTimer?.start()
    }

    private fun resetResendButton() {
        tvHintAction?.setText(R.string.text_send_again)
        tvHintAction?.setTextColor(ContextCompat.getColor(context ?: return, R.color.main_c1))
        tvHintAction?.isEnabled = true
    }

    /**
     * 数字码输入框监听器
     */
    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(editable: Editable) {
            val content = editable.toString()
            updateNumberViews(editable.toString())
            // Submits only at exactly six characters, so each new full code is submitted once; the
            // empty text set by clearInput submits nothing.
            if (content.length == CODE_LENGTH) {
                verifyCode = content
                submitCode(content)
            }
        }
    }

    private fun submitCode(code: String) {
        showLoadingDialog()
        try {
            mTemplateId = ConfigCenter.getInstance().requireString("constants", "smsCodeTemplateId")
        } catch (e: ConfigException) {
            e.printStackTrace()
        }

        if (mTemplateId != null && mTemplateId.trim().isEmpty()) {
            mTemplateId = "tpld7244fe4e8c4432f"
        }
        // With no presenter or mobile number, no verification request is made.
        if (presenter != null && mobile != null) {
            presenter!!.verifySmsCode(code, mobile!!, mTemplateId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks and onFinish from updating views after the fragment is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer?.cancel()
        }
    }

    /**
     * Called with a server code; it always hides the loading dialog and reopens the keyboard after
     * 500 ms.
     */
    fun onVerifyFailed(code: Int, message: String) {
        hideLoadingDialog()
        etCode?.postDelayed({ toggleSoftInput(true) }, 500)

        // These four codes show the server message and allow an immediate resend instead of a new
        // countdown.
        if (code == ServerErrorCode.AccountNotExist.code || code == ServerErrorCode.BookNotExist.code
            || code == ServerErrorCode.CourseUndercarriage.code || code == ServerErrorCode.BadServer.code
        ) {
            ToastUtils.failToast(context, message, Toast.LENGTH_LONG)
            resetResendButton()
        } else if (code == ServerErrorCode.NeedImageIdentifyingCode.code) {
            showImageVerify()
            resetResendButton()
        } else {
            // Any other code is treated as a sent code, so the 60-second wait starts again.
            startCountDown()
        }
    }

    private fun showImageVerify() {
        // This fragment is the dialog's listener. The CaptchaPresenter gets the dialog and a fresh
        // CaptchaModel and is not kept here.
        val dialog = CaptchaDialog(context, mobile, this)
        CaptchaPresenter(dialog, CaptchaModel())
    }

    /**
     * A passed captcha is handled like a fresh send: countdown, then the keyboard after 500 ms.
     */
    override fun onValidateSuccess() {
        startCountDown()
        etCode?.postDelayed({ toggleSoftInput(true) }, 500)
    }

    /**
     * Non-server errors skip the classification and re-enable resend. The other steps after it run
     * for every error.
     */
    fun onRequestError(err: Throwable?) {
        // The codes are classified the same way as in onVerifyFailed, with the message taken from
        // the exception.
        if (err is ServerErrorWrapperException) {
            val code = err.serverRetCode

            if (code == ServerErrorCode.AccountNotExist.code || code == ServerErrorCode.BookNotExist.code
                || code == ServerErrorCode.CourseUndercarriage.code || code == ServerErrorCode.BadServer.code
            ) {
                ToastUtils.failToast(context, err.serverExceptionMessage ?: "", Toast.LENGTH_LONG)
                resetResendButton()
            } else if (code == ServerErrorCode.NeedImageIdentifyingCode.code) {
                showImageVerify()
                resetResendButton()
            } else {
                startCountDown()
            }
        }
        hideLoadingDialog()
        etCode?.postDelayed({ toggleSoftInput(true) }, 500)
        if (err !is ServerErrorWrapperException) {
            resetResendButton()
        }
    }

    private fun toggleSoftInput(show: Boolean) {
        // With no attached activity this is null, and the keyboard is left as it is.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null && etCode != null) {
            if (show) {
                etCode?.requestFocus()
                imm.showSoftInput(etCode, InputMethodManager.SHOW_IMPLICIT)
            } else {
                imm.hideSoftInputFromWindow(etCode?.windowToken, 0) //强制隐藏键盘
            }
        }
    }
}
