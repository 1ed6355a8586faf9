/*
 * Lets the user pick one of three options before continuing. Tapping a row stores its number in
 * selectedType. The tap then shows only that row's check mark and enables the confirm button.
 * Confirm sends a background register request, then opens the join screen, opens the create screen
 * for a result, or closes, depending on the choice. A successful register stores a per-user flag
 * in shared preferences. A returning screen that reports result code 2001 closes this one as well.
 */
package com.ximalaya.kidknowledge.pages.buildteam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.gson.JsonObject

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.user.UserInfo
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.widgets.ToolBarWrap

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class OptionsActivity : BaseLoaderActivity2(), View.OnClickListener {
    protected var titleView: TextView? = null
    /**
     * Starts at 0, so no option is chosen and confirm stays disabled. Zero also matches no branch
     * in the confirm handler.
     */
    var selectedType = 0 // 1: join team, 2: create team, 3: personal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_options_activity)
        val confirmTv = findViewById<View>(R.id.next_selet) as TextView
        // Only updateSelectionViews enables the button, and it runs on the first row tap.
        confirmTv.isEnabled = false

        (findViewById<View>(R.id.add_team) as RelativeLayout).setOnClickListener {
            selectedType = 1
            updateSelectionViews()
        }
        (findViewById<View>(R.id.create_team) as RelativeLayout).setOnClickListener {
            selectedType = 2
            updateSelectionViews()
        }
        (findViewById<View>(R.id.persion_team) as RelativeLayout).setOnClickListener {
            selectedType = 3
            updateSelectionViews()
        }
        (findViewById<View>(R.id.next_selet) as TextView).setOnClickListener {
            // The register call is asynchronous and runs on every confirm tap, so the navigation
            // below never waits for its outcome.
            registerUser()
            when (selectedType) {
                1 -> {
                    val intent = Intent(this@OptionsActivity, JoinTeamActivity::class.java)
                    startActivity(intent)
                }
                2 -> {
                    val intent = Intent(this@OptionsActivity, CreateTeamActivity::class.java)
                    // Started for a result so onActivityResult can finish this screen when the
                    // create screen returns result code 2001.
                    startActivityForResult(intent, 2001)
                }
                // The personal option registers and simply closes this screen.
                3 -> finish()
            }
        }
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }

    /**
     * Requires an account service and a current account, because both are unwrapped with !! and
     * throw if either is null. The request runs on an io thread and its result is delivered on the
     * main thread.
     */
    fun registerUser() {
        val accountService = MainApplication.getInstance().getService("account") as AccountDelegate?

        val userInfo = accountService!!.currentAccount!!.userInfo
        QxtRetrofitManager.getInstance().apiService
                .register(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(RegisterCallback<Any>(userInfo), EmptyErrorConsumer)
    }

    /**
     * Swallows every register error, so a failure neither crashes nor alerts the user. The
     * preference flag then stays unset.
     */
    private object EmptyErrorConsumer : Consumer<Throwable> {

        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {

        }
    }

    /**
     * Holds the user info captured when the request was made, so the stored flag is keyed to that
     * user's uid.
     */
    private class RegisterCallback<T>(private val info: UserInfo?) : Consumer<T> {

        @Throws(Exception::class)
        override fun accept(t: T) {
            // The response is cast to JsonObject, and any other type makes the cast throw.
            val result = t as JsonObject
            handleRegisterResult(result)

        }

        private fun handleRegisterResult(result: JsonObject) {
            val retPrimitive = result.get("ret").asJsonPrimitive
            val ret = retPrimitive.asInt
            // Only a "ret" of 0 counts as success. Any other value writes nothing.
            if (ret == 0) {
                // Key is "MAIN_REGESTER" plus uid, in the "MAIN" preferences file. For example,
                // uid 42 stores 1 under "MAIN_REGESTER42". apply() writes asynchronously.
                MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("MAIN_REGESTER" + info!!.uid, 1).apply()
            }

        }
    }

    override fun getCustomToolBar(): ToolBarWrap {
        // Built once on first call; later calls return the cached mToolBar.
        if (mToolBar == null) {
            val toolbar = findViewById<View>(R.id.include) as Toolbar
            mToolBar = ToolBarWrap(toolbar, this, R.layout.layout_modify_name_toolbar)
            val rightTv = mToolBar!!.view.findViewById<View>(R.id.tv_finish) as TextView
            // The finish text and right icon are hidden, leaving only a title, which is set to
            // empty.
            rightTv.visibility = View.GONE
            val right = mToolBar!!.view.findViewById<View>(R.id.right_iv)
            right.visibility = View.GONE

            // This title id comes from the video SDK's R class, not the app's own.
            titleView = mToolBar!!.view.findViewById<View>(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title) as TextView?
            titleView?.text = ""
        }
        return mToolBar as ToolBarWrap
    }

    /**
     * Shows the check mark for the chosen row and hides the other two. After the when block it
     * always swaps the confirm background and enables the button, whatever the value.
     */
    private fun updateSelectionViews() {
        when (selectedType) {
            1 -> {
                (findViewById<View>(R.id.select_add) as ImageView).visibility = View.VISIBLE
                (findViewById<View>(R.id.select_create) as ImageView).visibility = View.GONE
                (findViewById<View>(R.id.select_persion) as ImageView).visibility = View.GONE
            }
            2 -> {
                (findViewById<View>(R.id.select_add) as ImageView).visibility = View.GONE
                (findViewById<View>(R.id.select_create) as ImageView).visibility = View.VISIBLE
                (findViewById<View>(R.id.select_persion) as ImageView).visibility = View.GONE
            }
            3 -> {
                (findViewById<View>(R.id.select_add) as ImageView).visibility = View.GONE
                (findViewById<View>(R.id.select_create) as ImageView).visibility = View.GONE
                (findViewById<View>(R.id.select_persion) as ImageView).visibility = View.VISIBLE
            }
        }
        (findViewById<View>(R.id.next_selet) as TextView).background =
                resources.getDrawable(R.drawable.background_button_team_yes)
        (findViewById<View>(R.id.next_selet) as TextView).isEnabled = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Tests resultCode rather than requestCode, so any returning screen that sets 2001
        // finishes this activity.
        if (resultCode == 2001) {
            finish()
        }
    }

}
