/*
 * Shows one on/off switch for whether the user's data is public. The switch state lives in
 * flow_enabled.tag as a Boolean. showPrivacy sets it from server data, and a click flips it
 * optimistically before the presenter's update runs. mPresenter is assigned only through
 * setPresenter, so loadPrivacy at the end of onCreate acts only if building PrivacyPresenter calls
 * back into setPresenter. After a click, a failed update reloads the server state.
 */
package com.ximalaya.kidknowledge.pages.privatcy

import android.os.Bundle
import android.view.View
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity
import com.ximalaya.kidknowledge.bean.common.PrivacyBean
import com.ximalaya.kidknowledge.widgets.CourseToolBar
import com.ximalaya.kidknowledge.widgets.ToastUtils
import kotlinx.android.synthetic.main.activity_privacy.*

/**
 * 简介： 隐私设置页面
 */
class PrivacyActivity : BaseLoaderActivity<CourseToolBar>(), PrivacyContract.View2, CourseToolBar.ToolBarViewClickListener {
    // A click sets this, and the first update error after that click clears it once the reload is
    // triggered.
    private var refreshPending: Boolean = false;
    var mPresenter: PrivacyContract.Presenter? = null
    // Only showPrivacy changes this, and it only sets it to false. Once the corporate setting
    // forbids sharing, the switch stays locked for the rest of the activity's life.
    var publicAllowed = true;
    override fun setPresenter(presenter: PrivacyContract.Presenter?) {
        this.mPresenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        customToolBar.run {
            showActionBar()
            setViewClickListener(this@PrivacyActivity)
            setTitleResId(R.string.text_my_private)
        }
        // Until server data arrives, the switch is treated as on, so an early click sends 0.
        flow_enabled.tag = true
        flow_enabled.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!publicAllowed) {
                    ToastUtils.showToast(this@PrivacyActivity, "企业管理员不允许公开该信息")
                } else {
                    // For example, tag true sends 0, then the tag becomes false and the "off" icon
                    // is shown. Tag false sends 1 and shows "on".
                    val enabled = flow_enabled.tag as Boolean
                    if (enabled) {
                        mPresenter?.setPrivacyEnabled(0)
                    } else {
                        mPresenter?.setPrivacyEnabled(1)
                    }
                    flow_enabled?.tag = !enabled
                    flow_enabled?.setImageResource(if (enabled) R.drawable.icon_turn_off else R.drawable.icon_turn_on)
                    refreshPending = true;
                }
            }
        })

        PrivacyPresenter(this, PrivacyModel())

        mPresenter?.loadPrivacy()
    }

    override fun onToolBarViewClick(view: View?) {
        finish()
    }

    override fun showPrivacy(privacySetting: PrivacyBean.Data?) {
        // The switch is off if either the corporate or the user dataShow is 0, but only a
        // corporate 0 locks it. With corporate 1 and user 0, the switch is off yet clickable. Null
        // data shows it as on.
        if (privacySetting != null && (privacySetting.corpConfig.dataShow == 0 || privacySetting.userConfig.dataShow == 0)) {
            if (privacySetting.corpConfig.dataShow == 0) {
                publicAllowed = false
            }
            flow_enabled?.setImageResource(R.drawable.icon_turn_off)
            flow_enabled?.tag = false
        } else {
            flow_enabled?.setImageResource(R.drawable.icon_turn_on)
            flow_enabled?.tag = true
        }
        flow_enabled.visibility = View.VISIBLE
    }

    override fun onUpdateSuccess(value: Int) {

    }

    // The reload restores the server's value after an optimistic flip whose update failed.
    override fun showUpdateError(value: Int, message: String?) {
        if (refreshPending) {
            mPresenter?.loadPrivacy()
            refreshPending = false;
        }
        flow_enabled.visibility = View.VISIBLE
        ToastUtils.showToast(this, message)
    }

    override fun showLoading() {

    }

    override fun hideError() {

    }
}
