/*
 * Collects a mobile number for the password-reset flow and requests an SMS code for it. Each edit
 * passes through a TextWatcher that shows the clear button, enables Next only at 11 non-space
 * characters and inserts grouping spaces. Next strips spaces, validates the number, hands it to
 * the presenter and starts the SMS request. That request fetches a nonce, RSA-encrypts the number,
 * signs the fields with SHA1 and posts them as JSON, then reports to mvpView on the main thread.
 * presenter and mvpView must be assigned before Next is tapped.
 */
package com.ximalaya.kidknowledge.pages.login.password

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.google.gson.GsonBuilder
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2
import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.bean.passport.NonceBean
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.network.PassportRetrofitManager
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaDialog
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaModel
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaPresenter
import com.ximalaya.kidknowledge.utils.SHA1
import com.ximalaya.kidknowledge.utils.crypto.Rsa
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.ting.android.configurecenter.ConfigCenter
import com.ximalaya.ting.android.configurecenter.exception.ConfigException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Response

class InputNumberFragment : BaseLoaderFragment2(), View.OnClickListener, CaptchaDialog.CaptchaListener {

    /**
     * 输入框
     */
    private lateinit var mobileInput: EditText
    private lateinit var btnNext: TextView
    private lateinit var ivDelete: ImageView
    /**
     * Text length seen at the previous afterTextChanged call; formatPhoneInput compares it with
     * the new length to detect typing forward past a group boundary.
     */
    private var inputLength: Int = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_input_number_reset_password, container, false);

        mobileInput = rootView.findViewById<EditText>(R.id.etNumber).apply {
            this.addTextChangedListener(textWatcher)
        }

        btnNext = rootView.findViewById<TextView>(R.id.btn_Next).apply {
            setOnClickListener(this@InputNumberFragment)
        }

        ivDelete = rootView.findViewById<ImageView>(R.id.delete_mobile).apply {
            setOnClickListener(this@InputNumberFragment)
        }

        // Posted with a 500 ms delay because the view is not yet attached when onCreateView
        // returns.
        mobileInput.postDelayed({ toggleKeyboard(true) }, 500)
        return rootView
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.delete_mobile -> {
                // Clearing fires the TextWatcher, which hides this button again and disables Next.
                mobileInput.setText("")
            }
            R.id.btn_Next -> {
                submitMobile()
            }
        }
    }


    /**
     * 提交手机号进行验证
     */
    private fun submitMobile() {
        // Spaces inserted by formatPhoneInput are removed first, so "138 0013 8000" is checked as
        // 13800138000.
        val mobile = mobileInput.text.toString().replace(" ", "")
        if (mobile.length != 11 || !TextUtils.isDigitsOnly(mobile)) {
            ToastUtils.messageToast(context, "请输入11位数字手机号", 1)
            return
        }

        showLoadingDialog()

        // Stored so sendSmsCode and the captcha and error handlers use the validated, space-free
        // number.
        this.mobile = mobile

        presenter.updateTeleNumber(mobile)

        sendSmsCode()


    }


    /**
     * Set only by submitMobile, so it stays null until the first valid submission.
     */
    private var mobile: String? = null


    fun sendSmsCode() {

        try {
            templateId = ConfigCenter.getInstance().requireString(
                    "constants",
                    "smsCodeTemplateId")
        } catch (e: ConfigException) {
            e.printStackTrace()
        }
        // A config lookup that throws or returns blank text leaves templateId empty or blank, so
        // the built-in id is used instead.
        if (templateId.trim().isEmpty()) {
            templateId = "tpld7244fe4e8c4432f"
        }

        PassportRetrofitManager.getInstance().passportApi
                .getNonce(System.currentTimeMillis().toString())
                .subscribeOn(Schedulers.io())
                .flatMap { nonceBeanResponse: Response<NonceBean> ->
                    val signatureParams: MutableMap<String, String> = HashMap()
                    // If encryption throws, the plain number is kept and is both signed and sent.
                    var encryMobile: String = mobile.toString()
                    try {
                        encryMobile =
                                Rsa.encryptByPublicKey(encryMobile)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    signatureParams["templateId"] = templateId
                    // The signed text lists mobile, nonce, sendType and templateId in that order,
                    // then the key chosen by AppConstants.ENABLED; the body below must carry
                    // exactly these values.
                    val signKey = if (AppConstants.ENABLED) "PRODUCT_SIGN_KEY_PLACEHOLDER"
                    else "TEST_SIGN_KEY_PLACEHOLDER"
                    // 签名原文转大写后取 SHA1，再转小写
                    val sign = "mobile=$encryMobile&nonce=${nonceBeanResponse.body()!!.nonce}&sendType=1&templateId=$templateId&$signKey".toUpperCase()
                    signatureParams["signature"] = SHA1.encode(sign).toLowerCase()
                    signatureParams["sendType"] = "1"
                    // body()!! throws when the nonce response has no body, and that error goes to
                    // the second subscribe consumer.
                    signatureParams["nonce"] = nonceBeanResponse.body()!!.nonce
                    signatureParams["mobile"] = encryMobile
                    val gson = GsonBuilder().enableComplexMapKeySerialization().create()
                    val body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            gson.toJson(signatureParams))
                    PassportRetrofitManager.getInstance().passportApi.sendSms(body)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { bean: BaseBean? ->
                            bean?.apply {
                                // ret and msg are passed to the view as they are; a null bean
                                // produces no callback.
                                mvpView.onRegisterResult(ret, msg)
                            }
                        },
                        Consumer {

                            mvpView.onNavigateNext()

                        }
                )
    }

    /**
     * Public and reassigned on every sendSmsCode call.
     */
    var templateId = ""


    private fun toggleKeyboard(show: Boolean) {
        // Does nothing when the fragment is detached or the input service is unavailable.
        val fragmentActivity: FragmentActivity = activity ?: return
        val imm = fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                ?: return
        if (show) {
            mobileInput.requestFocus()
            imm.showSoftInput(mobileInput, InputMethodManager.SHOW_IMPLICIT)
        } else {
            imm.hideSoftInputFromWindow(mobileInput.windowToken, 0)
        }
    }


    private fun refreshInputState(s: Editable) {
        val mobile = s.toString()
        val length = mobile.length
        if (length > 0) {
            ivDelete.visibility = View.VISIBLE
        } else {
            ivDelete.visibility = View.INVISIBLE
        }

        // Only the digit count matters here; "138 0013 8000" has 13 characters but enables Next.
        btnNext.isEnabled = mobile.replace(" ", "").length == 11

        formatPhoneInput(mobile)
    }

    /**
     * Only afterTextChanged does work; setText in formatPhoneInput re-enters it with the spaced
     * text.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            refreshInputState(s)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

    }


    @SuppressLint("SetTextI18n")
    private fun formatPhoneInput(phone: String) {
        val before = phone.length
        val length: Int = inputLength
        // Fires only when the text grows from 2 to 3 or from 7 to 8 characters, so deleting never
        // re-adds a space. Typing the third digit of "138" makes "138 " with the cursor at 4; the
        // nested watcher call then sees length 4 with inputLength still 2 and changes nothing.
        if (length == 2 && before == 3 || length == 7 && before == 8) {
            mobileInput.setText("$phone ")
            mobileInput.setSelection(before + 1)
        }
        // Runs after the nested call from setText, so the pre-space length is what remains stored.
        inputLength = before
    }

    fun onValidateError(code: Int, msg: String) {
        hideLoadingDialog()

        // Code -2302 opens the captcha dialog, the four listed codes show msg as a long toast, and
        // any other code shows the register hint for the current number.
        when (code) {
            -2322, -1, -2304, -2303 -> {
                ToastUtils.failToast(context, msg, Toast.LENGTH_LONG)
            }
            -2302 -> {
                bindPresenter()
            }
            else -> {
                mvpView.showRegisterHint(mobile)
            }
        }
    }

    private fun bindPresenter() {
        // The presenter is not kept here; the dialog gets this fragment as its listener, so a
        // passed captcha comes back through onValidateSuccess.
        val captchaDialog = CaptchaDialog(context, mobile, this)
        CaptchaPresenter(captchaDialog, CaptchaModel())

    }

    override fun onValidateSuccess() {
        mvpView.showRegisterHint(mobile)
    }



    /**
     * Both must be set before Next is tapped; reading either earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: PasswordContract2.Presenter
    lateinit var mvpView: PasswordContract2.View2

}
