/*
 * Lets the user type a new password, rates it as they type and hands it to a presenter on submit.
 * On every edit, a TextWatcher on the input updates the clear icon, the strength label and bar,
 * and whether the finish button is enabled. The strength counts how many character classes are
 * present, and is forced to 1 for passwords under six characters. The clear, eye and finish views
 * share one click listener that routes by view id. The presenter field must be assigned before
 * finish is clicked, because submitting calls it directly.
 */
package com.ximalaya.kidknowledge.pages.login.password

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2

/**
 * 描述 : 设置密码
 **/
class SetPasswordFragment : BaseLoaderFragment2(), View.OnClickListener  {

    private lateinit var passwordInput: EditText
    private lateinit var finishButton: TextView
    private lateinit var clearIcon: ImageView
    private lateinit var eyeIcon: ImageView
    private lateinit var strengthText:TextView
    private lateinit var strengthBar:ProgressBar
    /**
     * Tracks whether the input shows plain text. The eye toggle flips it and uses it to choose the
     * transformation and the icon.
     */
    private var passwordVisible: Boolean = false
    /**
     * Stays 0 when the text is empty; otherwise it holds 0 to 4 as computed by
     * updatePasswordStrength, and the watcher reads it to enable the finish button.
     */
    var passwordStrength = 0
    /**
     * Must be set by the owner before finish is clicked; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: PasswordContract2.Presenter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_set_password, container, false)
        strengthText = view.findViewById(R.id.tv_progress_txt)
        strengthBar = view.findViewById(R.id.pwd_progress)
        passwordInput = view.findViewById(R.id.etPassword)
        finishButton = view.findViewById(R.id.toFinish)
        eyeIcon = view.findViewById(R.id.ivEye)
        clearIcon = view.findViewById(R.id.ivClearNumber)

        // textWatcher is a property initializer, so it already exists when the view is created
        // even though it is declared further down.
        passwordInput?.addTextChangedListener(textWatcher)
        finishButton.setOnClickListener(this)
        eyeIcon.setOnClickListener(this)
        clearIcon.setOnClickListener(this)
        // Delays the keyboard request by 500 ms, until after the returned view has been attached.
        // toggleKeyboard returns early if the fragment has no activity by then.
        passwordInput.postDelayed({
            toggleKeyboard(true)
        },500)
        return view
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivClearNumber -> clearPassword()
            R.id.ivEye -> togglePasswordVisibility()
            R.id.toFinish -> submitPassword()
        }
    }
    /**
     * 清空密码
     */
    private fun clearPassword() {
        passwordInput.setText("")
    }

    /**
     * 显示隐藏密码
     */
    private fun togglePasswordVisibility() {
        if (passwordVisible) {
            passwordVisible = false
            // Swapping the transformation method can move the cursor, so the cursor is put back at
            // the end of the text.
            passwordInput.transformationMethod = PasswordTransformationMethod()
            passwordInput.setSelection(passwordInput.text.toString().length)
            // The icon is only updated while the fragment has a context.
            context?.run {
                eyeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_closeeye))
            }

        } else {
            passwordVisible = true
            // A null transformation shows the raw characters.
            passwordInput.transformationMethod = null
            passwordInput.setSelection(passwordInput.text.toString().length)
            context?.run {
                eyeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_eye))
            }
        }
    }

    /**
     * 文字监听
     */
    private val textWatcher: TextWatcher = object : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun afterTextChanged(editable: Editable) {
            val s = editable.toString()

            finishButton.isEnabled = s.length > 5
            if (s.isNotEmpty()) {
                clearIcon.visibility = View.VISIBLE
            }else{
                clearIcon.visibility = View.INVISIBLE
            }
            // Empty text skips the regex pass and resets the strength directly, which keeps the
            // finish button disabled.
            if (s.isNotEmpty()){
                updatePasswordStrength()
            } else {
                passwordStrength = 0
            }
            // Replaces the length check above. For non-empty text this needs strength 2 or more,
            // that is, at least six characters from two classes. On empty text the strength is
            // reset to 0.
            finishButton.isEnabled = passwordStrength>1
            if (s.isNotEmpty()) {
                strengthText.visibility = View.VISIBLE
                strengthBar.visibility = View.VISIBLE
            }else{
                strengthText.visibility = View.INVISIBLE
                strengthBar.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 根据密码的强弱进行字体颜色更换
     */
    private fun updatePasswordStrength() {
        val passwordString = passwordInput.text.toString()
        passwordStrength = 0
        // Each regex is tested with contains, so one match anywhere counts its class once, however
        // many characters match.
        val pSpecialReg = Regex("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%&*（）——+|{}【】‘；：”“’。，、？]") // 匹配特殊

        val pNumber = Regex( "[0-9]+")// 匹配数字
        val pCapitalReg = Regex( "[A-Z]+")// 大写字母
        val pLowcaseReg = Regex( "[a-z]+")// 小写字母
        // Example: "abc12!" matches the special, digit and lowercase classes, giving 3. "Ab1!"
        // would also give 4 but is overridden to 1 because it is shorter than six characters.
        if (passwordString.contains(pSpecialReg)) {
           passwordStrength++
        }
        if (passwordString.contains(pNumber)) {
            passwordStrength++
        }
        if (passwordString.contains(pCapitalReg)) {
            passwordStrength++
        }
        if (passwordString.contains(pLowcaseReg)) {
            passwordStrength++
        }

        // Any password under six characters is forced to 1, even with all four classes. Six or
        // more characters matching no class leave 0, so none of the branches below runs and the
        // label and bar keep their previous state.
        if (passwordString.length <6) {
            passwordStrength =1
        }

       // Strength 1, 2 and 3–4 map to bar progress 33, 66 and 100, each with its own label text,
       // colour and drawable. Resources are read through the activity, so without one the text
       // colour is left unchanged and the bar drawable is set to null.
       if (passwordStrength == 1){
           strengthText.text = "强度：弱"
           activity?.resources?.getColor(R.color.text_c6)?.let { strengthText.setTextColor(it) }
           strengthBar.progress = 33
           strengthBar.progressDrawable= activity?.resources?.getDrawable(R.drawable.progress_red)
       }else if(passwordStrength == 2) {
           strengthText.text = "强度：中"
           strengthBar.progress = 66
           activity?.resources?.getColor(R.color.color_c10_c1_yellow)?.let { strengthText.setTextColor(it) }
           strengthBar.progressDrawable= activity?.resources?.getDrawable(R.drawable.progress_orange)
       }else if(passwordStrength in 3..4){
           strengthText.text = "强度：强"
           strengthBar.progress = 100
           activity?.resources?.getColor(R.color.color_00C853)?.let { strengthText.setTextColor(it) }
           strengthBar.progressDrawable= activity?.resources?.getDrawable(R.drawable.progress_blue)
       }

    }

    /**
     * 密码提交
     */
    private fun submitPassword(){
        // No check is made here. The length and strength rules act only through the finish
        // button's enabled state, which the watcher sets.
        val password = passwordInput.text.toString()
        presenter.resetPassword(password)
    }

    /**
     * Returns without acting if the fragment has no activity or the input method service is null.
     */
    private fun toggleKeyboard(isShow: Boolean) {
        val activity = activity ?: return
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        if (isShow) {
            // The input is focused first, because the keyboard is shown for the focused view.
            passwordInput.requestFocus()
            inputManager.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT)
        } else {
            inputManager.hideSoftInputFromWindow(passwordInput.windowToken, 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
