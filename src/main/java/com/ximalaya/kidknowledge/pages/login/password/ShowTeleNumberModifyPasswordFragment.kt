/*
 * Reuses the phone-number display screen from ShowTeleNumberFragment as a step in the password
 * flow. It relabels the parent's change button, hides the notice text, and sends the parent's
 * showNext step to the presenter's back action.
 */
package com.ximalaya.kidknowledge.pages.login.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.mine.myinfo.number.shownumber.ShowTeleNumberFragment

class ShowTeleNumberModifyPasswordFragment : ShowTeleNumberFragment() {
    /**
     * Must be assigned before showNext runs; otherwise the lateinit access throws.
     */
    lateinit var presenter: PasswordContract2.Presenter
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        mBtnChangeNumber?.text = "修改密码"

        view?.findViewById<TextView?>(R.id.tvNotice)?.visibility = View.INVISIBLE

        return view

    }

    override fun showNext() {
        presenter.onBackClick()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
