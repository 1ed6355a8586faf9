/*
 * Shows a login screen with two modes, phone number plus password (pageType 1) and number plus
 * corp plus password (pageType 3), checks the inputs as they are typed and passes encrypted
 * credentials to an outside presenter. Three TextWatchers keep phoneValid, passwordValid and
 * corpValid up to date and work out after every edit whether the login button is enabled; the
 * phone watcher also re-spaces the number through formatPhoneNumber. showPhoneLogin and
 * showCorpLogin set up the same views for each mode and use the stored LAST_LOGIN_TYPE preference
 * to prefill fields or show one of three tip layouts. A click on the enabled login button passes
 * the protocol check and reaches submitLogin, which builds the parameter map for loginListener;
 * reset, timeout and mode-result events go to pageListener.
 */
package com.ximalaya.kidknowledge.pages.login.password

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.os.Bundle
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.utils.KidUtils
import com.ximalaya.kidknowledge.utils.MobileNumberStore
import com.ximalaya.kidknowledge.utils.crypto.AesUtil
import com.ximalaya.kidknowledge.widgets.ToastUtils

/**
 * Serves as the click listener for every view wired in onCreateView, and keeps its mode and
 * validity state in plain fields that the watchers and click handlers share.
 */
class PasswordLoginFragment : BaseLoaderFragment2(), View.OnClickListener{

    /**
     * Tip layouts: each show method hides all three and then shows at most one, chosen by the last
     * login type.
     */
    private lateinit var mFirstLayout: LinearLayout
    private lateinit var mSecondLayout: LinearLayout
    private lateinit var mThirdLayout: LinearLayout

    private lateinit var  ivLine: View
    private lateinit var loginName: TextView
    private lateinit var ivEye: ImageView
    private lateinit var btnLoginOne: TextView
    private lateinit var btnLoginTwo: TextView
    private lateinit var btnLogin: TextView
    private lateinit var tvResetPassword: TextView
    private lateinit var btnTips: TextView
    private lateinit var numberTips: TextView
    private lateinit var etNumber: EditText
    private lateinit var etPassword: EditText
    /**
     * Corp field, visible only in pageType 3; its text is sent as the encrypted corp parameter.
     */
    private lateinit var etPersionNumber: EditText
    private lateinit var ivClearNumber: ImageView
    private lateinit var ivClearPassword: ImageView
    /**
     * Receives the credential map, WeChat login requests and the getCodeType call from onResume;
     * while it is null those actions do nothing.
     */
    var loginListener: PasswordContract2.Presenter? = null
    /**
     * Receives the mode result code, the reset request and the timeout request; while it is null
     * those clicks have no effect.
     */
    var pageListener: PasswordContract2.View2? = null
    /**
     * Length of the formatted number after the last reformat; formatPhoneNumber compares the new
     * raw length with it to tell typing apart from deleting.
     */
    private var lastLength = 0

    /**
     * These flags are combined into btnLogin.isEnabled: phone mode needs phoneValid and
     * passwordValid, and corp mode also needs corpValid.
     */
    private var phoneValid = false
    private var passwordValid = false
    private var corpValid = false
    /**
     * True when the next phone-text change should be reformatted; formatPhoneNumber clears it
     * before its own setText, so the nested watcher call sets it back instead of formatting again
     * without end.
     */
    private var skipNextFormat = true
    /**
     * 1 means phone login and 3 means corp login; onCreateView turns every other argument value
     * into 3.
     */
    private var pageType = 0
    private lateinit var imgProtocol: ImageView
    /**
     * Starts false, so a login attempt only shows a toast until the protocol image is tapped.
     */
    private var protocolChecked = false
    private lateinit var mWeChat: TextView
    private lateinit var tvProtocol: TextView
    /**
     * Read for LAST_LOGIN_TYPE and LOGIN_CORP to prefill the form; this fragment never writes to
     * it.
     */
    var preferences = MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_password_login, container, false)
        imgProtocol = root.findViewById(R.id.img_protocol)
        loginName = root.findViewById(R.id.loginName)
        btnLoginOne = root.findViewById(R.id.tvLoginOne)
        btnLoginTwo = root.findViewById(R.id.tvLoginTwo)
        ivLine = root.findViewById(R.id.iv_line)
        etPersionNumber = root.findViewById(R.id.tv_number)
        btnTips = root.findViewById(R.id.tv_tips)
        numberTips = root.findViewById(R.id.number_tips)
        etNumber = root.findViewById(R.id.etNumber)
        etPassword = root.findViewById(R.id.etPassword)
        btnLogin = root.findViewById(R.id.toLogin)
        ivEye = root.findViewById(R.id.ivEye)
        ivClearNumber = root.findViewById(R.id.ivClearNumber)
        ivClearPassword = root.findViewById(R.id.ivClearPassword)
        tvResetPassword = root.findViewById(R.id.tvResetPassword)
        // The watchers are attached before showPhoneLogin or showCorpLogin runs, so any number or
        // corp they prefill goes through validation and, in phone mode, through formatting.
        etNumber.addTextChangedListener(phoneWatcher)
        etPassword.addTextChangedListener(passwordWatcher)
        etPersionNumber.addTextChangedListener(corpWatcher)
        mWeChat = root.findViewById(R.id.tvLoginByWChat)
        tvProtocol = root.findViewById(R.id.txt_protocol)
        mFirstLayout = root.findViewById(R.id.tip_first)
        mSecondLayout = root.findViewById(R.id.tip_second)
        mThirdLayout = root.findViewById(R.id.tip_third)
        imgProtocol.setOnClickListener(this)
        mWeChat.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        ivEye.setOnClickListener(this)
        ivClearNumber.setOnClickListener(this)
        ivClearPassword.setOnClickListener(this)
        tvResetPassword.setOnClickListener(this)
        btnLoginOne.setOnClickListener(this)
        btnLoginTwo.setOnClickListener(this)
        btnTips.setOnClickListener(this)
        numberTips.setOnClickListener(this)
        // If the arguments or the key are missing, getInt returns 0, and that value falls into the
        // corp branch below.
        arguments?.let { pageType = it.getInt("PAGE_TYPE") }
        if (pageType == 1) {
            showPhoneLogin()
        } else {
            pageType = 3
            showCorpLogin()
        }
        return root
    }

    /**
     * Builds the agreement sentence with two tappable titles, each opening the common_web deep
     * link with its own URL extra.
     */
    private fun setupProtocolText() {
        val string = "我已同意《轻学堂用户协议》和《隐私政策》"
        val spannableString = SpannableStringBuilder(string)
        val userAgreement = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.exam_problem_primary)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"))
                intent.putExtra("url", AppConstants.REGISTER_AGREEMENT_URL)
                startActivity(intent)
            }
        }
        val privacyPolicy = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.exam_problem_primary)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"))
                intent.putExtra("url", AppConstants.PRIVACY_AGREEMENT_URL)
                startActivity(intent)
            }
        }
        // Offsets count characters of the literal: the first bracketed title fills indices 4 to
        // 12, so the end-exclusive span 4..13 covers it, and the second title starts at 14, after
        // the one joining character, and runs to the end.
        spannableString.setSpan(userAgreement, 4, 13, 0)
        spannableString.setSpan(privacyPolicy, 14, spannableString.length, 0)
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        tvProtocol.movementMethod = LinkMovementMethod.getInstance()
        tvProtocol.setText(spannableString, TextView.BufferType.SPANNABLE)
        // A transparent highlight hides the colored background that a tapped span would otherwise
        // show.
        tvProtocol.highlightColor = resources.getColor(android.R.color.transparent)
    }

    /**
     * Calls getCodeType and rebuilds the protocol spans on every resume, not only the first one.
     */
    override fun onResume() {
        super.onResume()
        loginListener?.getCodeType()
        setupProtocolText()
    }



    override fun onClick(v: View) {

        when (v.id) {
            // Each tap flips protocolChecked and swaps the checkbox image to match.
            R.id.img_protocol, R.id.txt_protocol -> if (!protocolChecked) {
                imgProtocol.setBackgroundResource(R.drawable.se)
                protocolChecked = true
            } else {
                imgProtocol.setBackgroundResource(R.drawable.unse)
                protocolChecked = false
            }
            R.id.ivClearNumber -> etNumber.setText("")
            R.id.ivClearPassword -> etPassword.setText("")
            R.id.ivEye -> togglePasswordVisibility()
            R.id.number_tips -> pageListener?.onLoginTimeout()
            // Disabled buttons get no clicks, so this runs only once the watchers have enabled
            // btnLogin; the protocol check is the last gate before submitLogin.
            R.id.toLogin -> if (protocolChecked) submitLogin() else Toast.makeText(activity, getString(R.string.login_tips), Toast.LENGTH_SHORT).show()
            // WeChat login is handed to the presenter only when the WeChat app is installed;
            // otherwise a long toast appears.
            R.id.tvLoginByWChat -> if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                loginListener?.loginWithWeChat()
            } else {
                Toast.makeText(activity, "未安装微信", Toast.LENGTH_LONG).show()
            }
            R.id.tvLoginOne -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"))
                intent.putExtra("from", 1)
                startActivity(intent)
            }
            R.id.tvLoginTwo -> {
                // Clearing both fields first fires the watchers, which clear passwordValid and
                // disable login. pageType is changed before the show method runs, so its prefill
                // is checked under the new mode.
                etPassword.setText(null)
                etNumber.setText(null)
                if (pageType == 1) {
                    pageType = 3
                    showCorpLogin()
                } else {
                    pageType = 1
                    showPhoneLogin()
                }
            }
            R.id.tvResetPassword -> pageListener?.onPasswordReset()
            // btnTips is hidden in corp mode, so in practice this opens the password reset from
            // phone mode.
            R.id.tv_tips -> if (pageType != 1) pageListener?.onLoginTimeout() else pageListener?.onPasswordReset()
            else -> return
        }
    }

    /**
     * Switches between a masked and a plain password (a null transformation shows the plain text)
     * and swaps the eye icon to match.
     */
    private fun togglePasswordVisibility() {
        if (passwordVisible) {
            passwordVisible = false
            etPassword.transformationMethod = PasswordTransformationMethod()
            // Moves the cursor to the end of the text after the transformation change.
            etPassword.setSelection(etPassword.text.toString().length)
            context?.let {
                ivEye.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.icon_closeeye))
            }
        } else {
            passwordVisible = true
            etPassword.transformationMethod = null
            etPassword.setSelection(etPassword.text.toString().length)
            context?.let {
                ivEye.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.icon_eye))
            }
        }
    }

    /**
     * Tracks whether the password is currently shown as plain text; it starts masked.
     */
    private var passwordVisible = false
    /**
     * Sets up the shared views for phone login, reports result code 1 and prefills or shows a tip
     * from the last login type.
     */
    private fun showPhoneLogin() {
        pageListener?.onResultCode(1)
        mFirstLayout.visibility = View.GONE
        mSecondLayout.visibility = View.GONE
        mThirdLayout.visibility = View.GONE
        // When LAST_LOGIN_TYPE is unset it reads 0, which matches no branch, so fields stay empty
        // and all tips stay hidden; for example 2 prefills the stored number and shows the first
        // tip.
        val type = preferences.getInt("LAST_LOGIN_TYPE", 0)
        when(type){
            1 -> {
                val instance = MobileNumberStore.getInstance()
                etNumber.setText(instance.mobileNumber)
            }
            2 -> {
                val instance = MobileNumberStore.getInstance()
                etNumber.setText(instance.mobileNumber)
                mFirstLayout.visibility = View.VISIBLE
            }
            3 -> {
                mSecondLayout.visibility = View.VISIBLE
            }
            4 -> {
                mThirdLayout.visibility = View.VISIBLE
            }
            5 -> {
                val instance = MobileNumberStore.getInstance()
                etNumber.setText(instance.mobileNumber)
            }
        }
        etNumber.hint = "请输入您的手机号"
        // 3 is InputType.TYPE_CLASS_PHONE, which brings up the phone keypad.
        etNumber.inputType = 3
        loginName.text = "密码登录"
        btnLoginTwo.text = "工号登录"
        etPersionNumber.visibility = View.GONE
        btnTips.text = "忘记密码"
        btnTips.visibility = View.VISIBLE
        tvResetPassword.visibility = View.VISIBLE
        numberTips.visibility = View.GONE
        // Waits 500 ms before focusing the field and asking for the keyboard.
        etNumber.postDelayed({ toggleSoftInput(true, etNumber) }, 500)
        ivLine.visibility = View.GONE

        val drawable: Drawable = resources.getDrawable(R.drawable.persion_num)
        // setCompoundDrawables does not set bounds itself, so the drawable gets its minimum size
        // here, or it would not be drawn.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        btnLoginTwo.setCompoundDrawables(null, drawable, null, null)

    }

    /**
     * Sets up the shared views for corp login and reports result code 3; the last login type
     * decides which tip shows, and only type 3 prefills the number and the saved corp.
     */
    private fun showCorpLogin() {
        pageListener?.onResultCode(3)
        mFirstLayout.visibility = View.GONE
        mSecondLayout.visibility = View.GONE
        mThirdLayout.visibility = View.GONE
        val type = preferences.getInt("LAST_LOGIN_TYPE", 0)
        when(type){
            1 -> {
                mSecondLayout.visibility = View.VISIBLE
            }
            2 -> {
                mFirstLayout.visibility = View.VISIBLE
            }
            3 -> {
                val instance = MobileNumberStore.getInstance()
                etNumber.setText(instance.mobileNumber)
                etPersionNumber.setText(preferences.getString("LOGIN_CORP",""))
            }
            4 -> {
                mThirdLayout.visibility = View.VISIBLE
            }
        }
        tvResetPassword.visibility = View.GONE
        etNumber.hint = "请输入您的工号"
        // 1 is InputType.TYPE_CLASS_TEXT, a plain text keyboard for the number in this mode.
        etNumber.inputType = 1
        loginName.text = "工号登录"
        etPersionNumber.visibility = View.VISIBLE
        btnTips.visibility = View.GONE
        numberTips.visibility = View.VISIBLE
        ivLine.visibility = View.VISIBLE
        // The keyboard is shown on the corp field here, not on the number field.
        etPersionNumber.postDelayed({ toggleSoftInput(true, etPersionNumber) }, 500)
        btnLoginTwo.text = "密码登录"
        val drawable: Drawable = resources.getDrawable(R.drawable.pwd_first)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        btnLoginTwo.setCompoundDrawables(null, drawable, null, null)
    }

    /**
     * Builds the request map from the current fields and hands it to loginListener; nothing is
     * sent while loginListener is null.
     */
    private fun submitLogin() {
        val number = etNumber.text.toString().replace(" ", "")
        // isDigitsOnly returns true for an empty string, but in phone mode the button is only
        // enabled once 11 characters remain after spaces are removed.
        if (pageType == 1 && !TextUtils.isDigitsOnly(number)) {
            ToastUtils.failToast(context, "不是数字手机号", Toast.LENGTH_SHORT)
            return
        }
        val password = etPassword.text.toString()
        val params = HashMap<String, String>()
        // The number is encrypted after its formatting spaces are removed; the password is
        // encrypted exactly as typed.
        params["passport"] = AesUtil.encrypt(number)
        params["password"] = AesUtil.encrypt(password)
        // The mode value goes out as a string, so the server gets "1" or "3".
        params["passportType"] = pageType.toString()

        // pageType is 3 whenever the corp layout is shown.
        if (pageType == 3) {
            params["corp"] = AesUtil.encrypt(etPersionNumber.text.toString())
        }
        loginListener?.loginWithParams(params)
    }

    /**
     * Does nothing when the fragment has no activity; when showing, it focuses the view first so
     * the keyboard has a target.
     */
    private fun toggleSoftInput(isShow: Boolean, editText: View) {
        val activity = activity
        activity?.let {
            val inputMethodManager = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.let {
                if (isShow) {
                    editText.requestFocus()
                    it.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                } else {
                    it.hideSoftInputFromWindow(editText.windowToken, 0)
                }
            }
        }
    }

    /**
     * Called from phoneWatcher after every change, including changes made in code by setText.
     */
    private fun onPhoneTextChanged(editable: Editable) {
        val phone = editable.toString()
        if (phone.isNotEmpty()) {
            ivClearNumber.visibility = View.VISIBLE
            phoneValid = true
        } else {
            ivClearNumber.visibility = View.INVISIBLE
            phoneValid = false
        }
        if (pageType == 1) {
            // Overrides the non-empty rule: for example "123 4567 8901" has 11 characters once
            // spaces are removed and is valid, while 10 digits are not.
            phoneValid = phone.replace(" ", "").length == 11
            btnLogin.isEnabled = passwordValid && phoneValid
            // On a normal edit this reformats; on the nested call that formatPhoneNumber causes,
            // it only sets the flag back.
            if (skipNextFormat) {
                formatPhoneNumber(phone)
            } else {
                skipNextFormat = true
            }
        } else {

            // Corp mode accepts any non-empty number.
            btnLogin.isEnabled = passwordValid && phoneValid && corpValid
        }
    }

    /**
     * Marks the corp valid once it has at least one character and recomputes the button state.
     */
    private val corpWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i2: Int,
            i3: Int
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            i: Int,
            i2: Int,
            i3: Int
        ) {


        }

        override fun afterTextChanged(editable: Editable) {
            val length = editable.length
            corpValid = length > 0
            // Always needs all three flags, which matches corp mode; the field is hidden in phone
            // mode.
            btnLogin.isEnabled = passwordValid && phoneValid && corpValid
        }
    }

    private val phoneWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i2: Int,
            i3: Int
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            i: Int,
            i2: Int,
            i3: Int
        ) {
        }

        override fun afterTextChanged(editable: Editable) {
            onPhoneTextChanged(editable)
        }
    }


    private val passwordWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i2: Int,
            i3: Int
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            i: Int,
            i2: Int,
            i3: Int
        ) {
        }

        override fun afterTextChanged(editable: Editable) {
            val password = editable.toString()
            val length = password.length
            // A password counts as valid at 6 characters or more; for example 5 keeps the button
            // disabled.
            passwordValid = length >= 6
            if (pageType == 1) {
                btnLogin.isEnabled = passwordValid && phoneValid
            } else {
                btnLogin.isEnabled = passwordValid && phoneValid && corpValid
            }
            if (password.isNotEmpty()) {
                ivClearPassword.visibility = View.VISIBLE
            } else {
                ivClearPassword.visibility = View.INVISIBLE
            }
        }
    }

    // Reformats the number and restores the cursor; the text change this causes is not formatted again
    @SuppressLint("SetTextI18n")
    private fun formatPhoneNumber(phone: String) {

        // Has to be cleared before the setText below, because setText calls onPhoneTextChanged
        // again right away and that call only sets the flag back.
        skipNextFormat = false
        val length = phone.length
        // The cursor is saved before setText, which replaces the text and moves the selection.
        val cursor = etNumber.selectionEnd
        etNumber.setText(KidUtils.formatPhoneNumber(phone.replace(" ", "")))
        val text = etNumber.text
        try {
            // When the text has grown since the last reformat, the cursor goes to the end. On
            // deletion the old position is restored, and if that index is past the new end,
            // setSelection throws and the catch puts the cursor at the end.
            if (length > lastLength) {
                etNumber.setSelection(text.length)
            } else {
                etNumber.setSelection(cursor)
            }
        } catch (e: Exception) {
            etNumber.setSelection(text.length)
        }
        // Stores the formatted length, spaces included, for the next comparison.
        lastLength = text.length
    }


    /**
     * Adds nothing to the base class; the watchers and listeners stay attached to the views.
     */
    override fun onDestroyView() {
        super.onDestroyView()

    }
}
