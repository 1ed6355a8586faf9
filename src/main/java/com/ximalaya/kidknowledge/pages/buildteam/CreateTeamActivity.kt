/*
 * Runs a form that creates a team from a name, an industry chosen in a two-level picker and, for
 * some accounts, a password typed twice. onCreate wires the listeners, creates the presenter and
 * asks it for the industry list. showTeamList fills the picker data and builds the picker. Picking
 * an industry writes the trade field, and text watchers then recheck the submit button. A click
 * builds a JSON body from the chosen indices, and a reported success opens a result screen whose
 * 0x7D1 result closes this one too.
 */
package com.ximalaya.kidknowledge.pages.buildteam

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.team.TeamList
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.widgets.ToolBarWrap
import kotlinx.android.synthetic.main.activity_create_team_activity.*
import org.json.JSONObject

/**
 * @desc 创建团队
 */
class CreateTeamActivity : BaseLoaderActivity2(), BuildTeamContract.ContractView {

    /**
     * Assigned in onCreate; because calls go through ?., they do nothing while it is still null.
     */
    var presenter: BuildTeamContract.Presenter? = null
    /**
     * Built only once the industry list arrives, so tapping the trade field before then shows
     * nothing.
     */
    private var pickerView: OptionsPickerView<Any>? = null
    protected var progressText: TextView? = null
    /**
     * 0 means the password fields are shown, required and sent; onCreate sets 1 when the account's
     * pwdStatus is 1, which hides pwd_layout and drops the password from validation and from the
     * request.
     */
    var pwdHidden = 0

    /**
     * Picker column positions: parentIndex selects an entry of tradeList and childIndex an entry
     * of that entry's children that have a name; both listeners of the picker update them.
     */
    var parentIndex = 0
    var childIndex = 0

    private val tradeList = ArrayList<TeamList.DataBean>()
    /**
     * One list per tradeList entry, in the same order, holding only non-null child names; this
     * keeps childIndex aligned with the name-filtered children used when building the request.
     */
    private val childTradeNames = ArrayList<ArrayList<String>>()

    override fun showErrorMessage(msg: String) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
    }

    override fun showTeamList(data: TeamList) {
        tradeList.addAll(data.data ?: arrayListOf())
        data.data!!.forEach {
            val list = ArrayList<String>()
            // Children without a name are skipped here and are also filtered out when building
            // params, so the positions match in both places.
            it.children!!.forEach { child ->
                child.name?.let { name->
                    list.add(name)
                }
            }
            childTradeNames.add(list)
        }
        showPicker()
    }

    override fun onCreateTeamSuccess() {
        // The same 0x7D1 code is what onActivityResult compares the result code against.
        startActivityForResult(Intent(this,CreateResultActivity::class.java),0x7D1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the result code is checked, not the request code; when it is 0x7D1 this screen
        // passes the same code to its caller and closes, and any other result leaves the form
        // open.
        if (resultCode == 0x7D1){
            setResult(0x7D1)
            finish()
        }
    }

    /**
     * 隐藏软键盘
     */
    fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val isOpen = imm.isActive
        if (isOpen) {
            // hideSoftInputFromWindow needs a window token, so nothing is hidden when no view has
            // focus.
            if (currentFocus != null && currentFocus!!.windowToken != null) {
                imm.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                ) // 隐藏软键盘
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_team_activity)
        next_create.setOnClickListener {
            // Runs whether or not the password fields are shown; updateSubmitButton checks only
            // that they are filled, so equality is checked here.
            if (tv_team_password.text.toString() != tv_team_passwords.text.toString()) {
                Toast.makeText(this,"两次输入的密码不一致",Toast.LENGTH_SHORT).show()
            }else{
                // Built by concatenation: the name is escaped with JSONObject.quote, but the
                // industry code goes in unquoted; for example name Alpha and code 12 give
                // {"name":"Alpha","industryId":12}.
                var params = "{\"name\":"+JSONObject.quote(tv_team_name.text.toString())+",\"industryId\":"+tradeList[parentIndex].children?.filter { it.name != null }?.get(childIndex)?.code+"}"
                if(pwdHidden == 0)
                    // Same body with the password added, e.g.
                    // {"name":"Alpha","industryId":12,"password":"abc123"}.
                    params = "{\"name\":"+JSONObject.quote(tv_team_name.text.toString())+",\"industryId\":"+tradeList[parentIndex].children?.filter { it.name != null }?.get(childIndex)?.code+",\"password\":"+JSONObject.quote(tv_team_password.text.toString())+"}"
                presenter?.createTeam(params)
            }
        }
        tv_team_trades.setOnClickListener {
            // Closes the keyboard so that it does not cover the picker.
            hideKeyboard()
            pickerView?.show()
        }
        presenter = TeamPresenter(this)
        tv_team_password.addTextChangedListener(passwordWatcher)
        tv_team_passwords.addTextChangedListener(formWatcher)
        tv_team_name.addTextChangedListener(formWatcher)
        tv_team_trades.addTextChangedListener(formWatcher)
        // Starts disabled; only updateSubmitButton enables it, after every required field is
        // filled.
        next_create.isEnabled = false
        presenter?.requestTeamList()
        val accountService = MainApplication.getInstance().getService("account") as AccountDelegate?
        val account = accountService!!.currentAccount!!
        // A pwdStatus of 1 makes the password optional for this form.
        if (account.userInfo.pwdStatus == 1){
            pwd_layout.visibility = View.GONE
            pwdHidden = 1
        }
    }

    private fun showPicker(){
        pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            parentIndex = options1
            childIndex = option2
            // Parent text and child name are joined with no separator, e.g. "Education" +
            // "Preschool" gives "EducationPreschool"; setting the text fires formWatcher, which
            // may enable the button.
            val tx = tradeList[options1].pickerViewText + childTradeNames[options1][option2]
            tv_team_trades.text = tx
        }).setTitleText("").setLineSpacingMultiplier(2f).setContentTextSize(16).setDividerColor(resources.getColor(R.color.color_E4E4E4)).setSelectOptions(0, 1).setBgColor(Color.WHITE).setTitleBgColor(resources.getColor(R.color.color_e8e8e8)).setTitleColor(Color.LTGRAY).setCancelColor(resources.getColor(R.color.common_bg)).setSubmitColor(resources.getColor(R.color.common_bg)).setTextColorCenter(Color.BLACK).isRestoreItem(true).isCenterLabel(false).setOutSideColor(resources.getColor(R.color.color_7f000000)).setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 ->
            parentIndex = options1
            // Keeps the indices on the wheel position while the user scrolls, before any confirm.
            childIndex = options2
            }).build()
        // The second column comes from childTradeNames, so it must have exactly one list per
        // tradeList entry.
        pickerView?.setPicker(tradeList as List<Any>, childTradeNames as List<List<Any>>)
    }

    private val passwordWatcher = object : TextWatcher {
        // Rechecks the button on every change, then either computes the strength or clears the
        // indicator and hides it when the field is empty.
        override fun afterTextChanged(editable: Editable) {
            val str = editable.toString()
            updateSubmitButton()
            if (str.isNotEmpty()) {
                updatePasswordStrength()
            } else {
                findViewById<TextView>(R.id.tv_progress_txt).visibility = View.GONE
                findViewById<ProgressBar>(R.id.pwd_progress).visibility = View.GONE
                findViewById<TextView>(R.id.tv_progress_txt).text = ""
                findViewById<ProgressBar>(R.id.pwd_progress).progress = 0
            }
            // Shows or hides the indicator a second time according to whether the password is
            // empty.
            if (str.isNotEmpty()){
                findViewById<TextView>(R.id.tv_progress_txt).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.pwd_progress).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.tv_progress_txt).visibility = View.GONE
                findViewById<ProgressBar>(R.id.pwd_progress).visibility = View.GONE
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Compares the two passwords only once the confirm text is as long as the first password; a
     * match rechecks the button and a mismatch shows a toast.
     */
    private val confirmWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            val str = editable.toString()
            if (str.isNotEmpty()) {
                if (tv_team_password.text.toString().length == str.length)
                {
                    if (tv_team_password.text.toString() == tv_team_passwords.text.toString()){
                        updateSubmitButton()
                    }else{
                        Toast.makeText(this@CreateTeamActivity,"两次输入的密码不一致",Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }
    }



    private val formWatcher = object : TextWatcher {
        // Attached to the name, confirm and trade fields; the text itself is ignored and only the
        // whole form is rechecked.
        override fun afterTextChanged(editable: Editable) {
            val str = editable.toString()
            updateSubmitButton()
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Starts by disabling the button and returns at the first empty field, so the button is
     * enabled only if every check below passes.
     */
    private fun updateSubmitButton(){
        next_create.background = resources.getDrawable(R.drawable.background_button_team_no)
        next_create.isEnabled = false
        val name = tv_team_name.text.toString()
        if (name.isEmpty())return
        val desc = tv_team_trades.text.toString()
        if (desc.isEmpty())return

        // The two password fields are required only when they are visible, and only for being
        // non-empty.
        if (pwdHidden == 0){
            val pwd = tv_team_password.text.toString()
            if (pwd.isEmpty()) return
            val repwd = tv_team_passwords.text.toString()
            if (repwd.isEmpty()) return
        }


        next_create.background = resources.getDrawable(R.drawable.background_button_team_yes)
        next_create.isEnabled = true
    }

    /**
     * Holds the last computed level, since the method below works in a local of the same name.
     */
    var strength = 0

    private fun updatePasswordStrength() {
        val pwd = tv_team_password.text.toString()
        var strength = 0

        // 每包含一类字符（符号、数字、大写、小写）强度加一，不足6位按弱处理
        if (Regex("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%&*（）——+|{}【】‘；：”“’。，、？]").containsMatchIn(pwd)) {
            strength += 1
        }
        if (Regex("[0-9]+").containsMatchIn(pwd)) {
            strength += 1
        }
        if (Regex("[A-Z]+").containsMatchIn(pwd)) {
            strength += 1
        }
        if (Regex("[a-z]+").containsMatchIn(pwd)) {
            strength += 1
        }
        if (pwd.length < 6) {
            strength = 1
        }
        // A score of 0, e.g. six spaces, matches no branch and leaves the indicator as it was.
        when (strength) {
            1 ->{
                findViewById<TextView>(R.id.tv_progress_txt).text = "强度：弱"
                resources?.getColor(R.color.text_c6)?.let {
                    findViewById<TextView>(R.id.tv_progress_txt).setTextColor(it)
                }

                findViewById<ProgressBar>(R.id.pwd_progress).progress = 33
                findViewById<ProgressBar>(R.id.pwd_progress).progressDrawable = resources?.getDrawable(R.drawable.progress_red)
            }
            2 ->{
                findViewById<TextView>(R.id.tv_progress_txt).text = "强度：中"
                findViewById<ProgressBar>(R.id.pwd_progress).progress = 66
                resources?.getColor(R.color.color_c10_c1_yellow)?.let {
                    findViewById<TextView>(R.id.tv_progress_txt).setTextColor(it)
                }
                findViewById<ProgressBar>(R.id.pwd_progress).progressDrawable = resources?.getDrawable(R.drawable.progress_orange)
            }
            in 3..4 ->{
                findViewById<TextView>(R.id.tv_progress_txt).text = "强度：强"
                findViewById<ProgressBar>(R.id.pwd_progress).progress = 100
                resources?.getColor(R.color.color_00C853)?.let {
                    findViewById<TextView>(R.id.tv_progress_txt).setTextColor(it)
                }
                findViewById<ProgressBar>(R.id.pwd_progress).progressDrawable = resources?.getDrawable(R.drawable.progress_blue)
            }
        }
        this.strength = strength

    }

    override fun getCustomToolBar(): ToolBarWrap {
        // The toolbar is built once and cached in mToolBar; later calls return the same instance.
        if(mToolBar == null){
            mToolBar = ToolBarWrap(findViewById<View>(R.id.include) as Toolbar,this,R.layout.layout_download_toolbar)
            mToolBar!!.getView().findViewById<TextView>(R.id.tv_download_text).text = ""
            // The back icon closes the form without setting a result.
            mToolBar!!.getView().findViewById<View>(R.id.back_img).setOnClickListener {
                finish()
            }
            mToolBar!!.getView().findViewById<TextView>(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title).text = "创建团队"
        }

        return mToolBar!!
    }
}
