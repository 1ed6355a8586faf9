/*
 * Shows a one-tap phone login screen: the number and text passed in the arguments are displayed,
 * and a protocol line has three tappable agreement links. Login is gated by a checkbox state held
 * in protocolChecked. When the user taps login with the box ticked, SecPure.verify runs. On
 * success, its tokens go to loginListener as a map; on failure, a toast is shown. A separate link
 * routes to the SMS or password login page, based on a stored last-login type.
 */
package com.ximalaya.kidknowledge.pages.login.password

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.mob.secverify.SecPure
import com.mob.secverify.common.callback.OperationCallback
import com.mob.secverify.common.exception.VerifyException
import com.mob.secverify.pure.entity.VerifyResult
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.pages.main.MainActivity
import com.ximalaya.kidknowledge.widgets.ToastUtils

/**
 * All the lateinit views are bound in onCreateView, so any code that touches them must run after
 * the view is created.
 */
class QuickLoginFragment : BaseLoaderFragment2(), View.OnClickListener {

    lateinit private var protocolImage: ImageView
    lateinit private var loginButton: TextView
    lateinit private var protocolText: TextView
    lateinit private var phoneText: TextView
    lateinit private var smsText: TextView
    lateinit private var otherLoginText: TextView

    /**
     * Receives the verification result map; if it is null, a successful verification is silently
     * dropped.
     */
    var loginListener: PasswordContract2.Presenter? = null
    var verifyListener: PasswordContract2.View2? = null
    private var pageType: Int = 0
    /**
     * Name and link of the first agreement, taken from the arguments; buildProtocolSpan uses them
     * for the first link's label and its target.
     */
    var data: String? = null
    var url: String? = null

    /**
     * Starts false, so the login button only shows a toast until the user taps the checkbox.
     */
    private var protocolChecked: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_quick_login, container, false)
        protocolImage = view.findViewById(R.id.img_protocol)
        loginButton = view.findViewById(R.id.toLogin)
        protocolText = view.findViewById(R.id.txt_protocol)
        phoneText = view.findViewById(R.id.txt_phone)
        smsText = view.findViewById(R.id.txt_sign)
        otherLoginText = view.findViewById(R.id.other_login)
        protocolImage.setOnClickListener(this)
        loginButton.setOnClickListener(this)
        otherLoginText.setOnClickListener(this)
        // The views are bound first because buildProtocolSpan writes into protocolText; without
        // arguments, the protocol line keeps its layout text and gets no links.
        val args = arguments
        if (args != null) {
            pageType = args.getInt("PAGE_TYPE")
            phoneText.text = args.getString("TELE_NUMBER")
            smsText.text = args.getString("smsType")
            data = args.getString("data")
            url = args.getString("url")
            buildProtocolSpan()
        }
        return view
    }

    /**
     * Finds each link by counting characters in the fixed sentence rather than searching for it,
     * so changing the wording requires updating the offsets below.
     */
    private fun buildProtocolSpan() {
        val text = "我已同意《" + data + "》和《轻学堂用户协议》、《隐私政策》"

        val builder = SpannableStringBuilder(text)
        val registerAgreementSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                //跳转到协议
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"))
                intent.putExtra("url", AppConstants.REGISTER_AGREEMENT_URL)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.exam_problem_primary)
                ds.isUnderlineText = false
            }
        }

        val privacyPolicySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                //跳转到协议
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"))
                intent.putExtra("url", AppConstants.PRIVACY_AGREEMENT_URL)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.exam_problem_primary)
                ds.isUnderlineText = false
            }
        }

        val urlAgreementSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                //跳转到协议
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"))
                intent.putExtra("url", url)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.exam_problem_primary)
                ds.isUnderlineText = false
            }
        }

        // The first link's length is taken from data and falls back to 1 when data is null.
        var length = 1
        if (data != null)
            length = data!!.length

        //计算开始位置,包括《号
        var startLength = 4
        var endLength = startLength + length + 2
        builder.setSpan(urlAgreementSpan, startLength, endLength, 0)

        //计算开始位置,包括》和和《号
        startLength = endLength + 1
        endLength = startLength + 9
        builder.setSpan(registerAgreementSpan, startLength, endLength, 0)

        //计算开始位置,包括》和、号
        startLength = endLength + 1
        builder.setSpan(privacyPolicySpan, startLength, builder.length, 0)

        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick, and the
        // transparent highlight stops a coloured box from staying on a tapped link.
        protocolText.movementMethod = LinkMovementMethod.getInstance()
        protocolText.setText(builder, TextView.BufferType.SPANNABLE)
        protocolText.highlightColor = resources.getColor(android.R.color.transparent)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Flips protocolChecked and swaps the checkbox image so that the image matches the
            // flag.
            R.id.img_protocol, R.id.txt_protocol -> {
                if (!protocolChecked) {
                    protocolImage.setBackgroundResource(R.drawable.se)
                    protocolChecked = true
                } else {
                    protocolImage.setBackgroundResource(R.drawable.unse)
                    protocolChecked = false
                }
            }
            R.id.other_login -> {
                val loginType = MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE).getInt("LAST_LOGIN_TYPE", 0)
                if (loginType != 1) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("bily://login")
                    intent.putExtra("from", 105)
                    startActivity(intent)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("bily://password")
                    intent.putExtra("PAGE_TYPE", 1)
                    startActivity(intent)
                }
            }
            R.id.toLogin -> {
                if (protocolChecked) {
                    startSecureVerify()
                } else {
                    Toast.makeText(activity, getString(R.string.login_tips), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 启动安全认证
     */
    private fun startSecureVerify() {

        // The callback can arrive after the user has left the screen, which is why onFailure
        // checks the fragment state before showing anything.
        SecPure.verify(object : OperationCallback<VerifyResult>() {
            override fun onComplete(data: VerifyResult) {
                Log.d(MainActivity.TAG, "preVeverify: " + data.toJson())
                var mobile = data.securityPhone
                // An empty or null securityPhone becomes "", so the map always has a mobile entry.
                mobile = if (!TextUtils.isEmpty(mobile)) mobile else ""
                val map = HashMap<String, String>()
                try {
                    map.put("mobile", mobile)
                    map.put("token", data.token)
                    map.put("opToken", data.opToken)
                    map.put("operator", data.operator)
                    map.put("md5", "YOUR_APP_MD5")

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The map is handed on whatever the try block managed to fill in, since an
                // exception there is only logged.
                loginListener?.registerWithParams(map)
            }

            override fun onFailure(e: VerifyException) {
                if (isDetached) {
                    return
                }
                // The codes in this list get the network error message; every other code gets the
                // generic login error message.
                val ERROR_LIST = arrayListOf<Int>(6119002, 6119004, 6119098)
                // activity must be non-null and the fragment still attached and not being removed,
                // because getString and the toast need a live host.
                if (activity != null && !isDetached && !isRemoving) {
                    if (ERROR_LIST.contains(e.code)) {
                        ToastUtils.showToast(activity, getString(R.string.network_login))
                    } else {
                        ToastUtils.showToast(activity, getString(R.string.errcode_login))
                    }
                    Log.d(MainActivity.TAG, "verify onFailure: $e")
                }
            }
        })
    }
}
