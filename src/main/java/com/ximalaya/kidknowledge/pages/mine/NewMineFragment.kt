/*
 * Shows the user's own page as a vertical list, with the account header as the first row once an
 * account is known and enabled configuration sections after it. It is the view half of a presenter
 * contract. The presenter pushes data in through setConfig, setUserInfo, setUserStudyInfo and
 * showMessageFail, while onResume, onRefresh and onDestroy call back into it. setConfig rebuilds
 * the shared objects list and hands it to the adapter, and refreshUser later swaps the account row
 * at index 0 of that same list. The account, the should flag and messageSum only affect the
 * sub-entries if they are set before setConfig runs.
 */
package com.ximalaya.kidknowledge.pages.mine

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.account.MineHeadBinder
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.studyInfo.StudyInfo
import com.ximalaya.kidknowledge.pages.main.MainActivity
import com.ximalaya.kidknowledge.pages.mine.adapter.MineItem
import com.ximalaya.kidknowledge.pages.mine.adapter.MineItemBinder
import com.ximalaya.kidknowledge.pages.qrcode.ScanActivity
import com.ximalaya.kidknowledge.service.account.Account
import com.ximalaya.kidknowledge.utils.CustomTipsView
import com.ximalaya.kidknowledge.utils.KidUtils
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils

import me.drakeet.multitype.MultiTypeAdapter

class NewMineFragment : BaseLoaderFragment2(), IMineTask.IView {

    /**
     * Set only through setPresenter; every call on it is null-safe, so nothing happens until a
     * presenter is attached.
     */
    var mPresenter: IMineTask.IPresenter? = null

    /**
     * Replaced in onViewCreated by a fresh adapter with the row binders registered; this first
     * instance has none.
     */
    private var mAdapter: MultiTypeAdapter = MultiTypeAdapter()

    /**
     * Last count passed to showMessageFail; setConfig copies it into the message entry whenever
     * the list is rebuilt.
     */
    var messageSum = 0
    private var loadingDialog: Dialog? = null

    /**
     * Set once setConfig sees an enabled message entry, so that onResume keeps requesting the
     * count from then on.
     */
    private var postMessage = false
    /**
     * Becomes true on the first buildNewUserDialog run, even when the tip cannot be shown, so the
     * guide is tried at most once per fragment instance.
     */
    var firstShow = false
    /**
     * Written by shouldShowCompanyManagementView; when true, the type-5 section gets all four
     * enterprise entries whatever the account holds.
     */
    var should = false

    /**
     * Index the type-5 section takes in objects, used as the anchor row of the guide tip; it
     * equals the list size just before that section would be appended.
     */
    var mPostin = 0
    /**
     * Main-thread handler for the delayed guide tip; onPause clears everything posted to it.
     */
    val instance = Handler(Looper.getMainLooper())
    private var mAccount: Account? = null
    /**
     * Backing list shared with the adapter: setConfig fills it and assigns it as the items, and
     * refreshUser edits it in place.
     */
    val objects = mutableListOf<Any>()
    val returnCode = 1001
    /**
     * Kept as a field so setUserStudyInfo can pass study data to the binder that draws the Account
     * row.
     */
    private val headBinder = MineHeadBinder(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_mine_layout, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The constructed presenter is not stored here; mPresenter is filled only when
        // setPresenter is called.
        MinePresenter(this)

        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.content_mine).layoutManager = manager
        mAdapter = MultiTypeAdapter()
        mAdapter.register(Account::class.java, headBinder)
        mAdapter.register(MineItem.Config::class.java, MineItemBinder(this))
        requireView().findViewById<RecyclerView>(R.id.content_mine).adapter = mAdapter
        requireView().findViewById<AppCompatImageView>(R.id.richScan).setOnClickListener {
            UbtTracker.trackClick(37204, mapOf("currPage" to "person"))
            // The scanner's answer comes back in onActivityResult under returnCode.
            startActivityForResult(Intent(activity, ScanActivity::class.java).putExtra("type", 2), returnCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for returnCode opens the scanned text as the url extra of a
        // view intent on the app's own scheme; the value is null if no result intent came back.
        if (requestCode == returnCode && resultCode == Activity.RESULT_OK) {
            val intent = Intent("android.intent.action.VIEW", Uri.parse("bily://common_web"))
            intent.putExtra("url", data?.getStringExtra("SCAN_RESULT"))
            startActivity(intent)
        } else {
            Toast.makeText(activity, "扫描失败请重试", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.release()
    }


    /**
     * Rebuilds objects from scratch: the account row first if known, then each enabled section in
     * the given order. Every section's subConfigs is replaced with a new list. Types 2, 5 and 10
     * get fixed entries, type 11 keeps its enabled entries and adds 20, and any other type ends
     * with an empty list. For example, an enabled type-2 section always ends with 16, 17, 18 and
     * 19.
     */
    override fun setConfig(mineItem: MineItem) {
        objects.clear()
        mAccount?.let {
            objects.add(it)
        }
        // map is used only for its side effects; return@map skips a section, so type-1 sections
        // never appear and keep their original subConfigs.
        mineItem.data?.map {
            if (it.type == 1)
                return@map

            //子配置
            val subs = it.subConfigs
            it.subConfigs = mutableListOf()

            if (it.type == 2) {
                if (it.status == 1) {
                    it.subConfigs?.add(MineItem.Config.Configs(16, 1))
                    it.subConfigs?.add(MineItem.Config.Configs(17, 1))
                    it.subConfigs?.add(MineItem.Config.Configs(18, 1))
                    it.subConfigs?.add(MineItem.Config.Configs(19, 1))
                }
            }
            if (it.type == 10) {
                if (it.status == 1) {
                    // The first enabled entry of type 3 or 4 decides which entries are shown
                    var type = 0
                    // type ends as 1 if an enabled type-3 entry comes first, 2 if an enabled
                    // type-4 entry comes first, otherwise 0. Example: [4 enabled, 3 enabled] gives
                    // 2, so the list becomes 21, 22, 4, 23, 24.
                    subs?.let {
                        for (config in it) {
                            if (config.type == 3 && config.status == 1) {
                                if (type == 0) {
                                    type = 1
                                }
                            }
                            if (config.type == 4 && config.status == 1) {
                                if (type == 0) {
                                    type = 2
                                }
                            }
                        }
                    }

                    // Case 1 puts entry 3 in front of case 2's list; the else branch, reached when
                    // no enabled 3 or 4 exists, also leaves out entry 4.
                    when (type) {
                        1 -> {
                            it.subConfigs?.add(MineItem.Config.Configs(3, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(21, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(22, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(4, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(23, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(24, 1))
                        }
                        2 -> {
                            it.subConfigs?.add(MineItem.Config.Configs(21, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(22, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(4, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(23, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(24, 1))
                        }
                        3 -> {
                            it.subConfigs?.add(MineItem.Config.Configs(3, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(21, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(22, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(4, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(23, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(24, 1))
                        }
                        else -> {
                            it.subConfigs?.add(MineItem.Config.Configs(21, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(22, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(23, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(24, 1))
                        }
                    }
                }
            }
            if (it.type == 5) {
                if (it.status == 1) {
                    // Recorded even when the section is skipped below.
                    mPostin = objects.size
                    if (!should) {
                        // With no account both checks see null, so this first branch is taken. An
                        // account with enterpriseId 0 or no enterprise list also gets my
                        // enterprise, describe and call here.
                        if (mAccount?.userInfo?.enterpriseId == 0L || mAccount?.userInfo?.enterpriseList == null) {
                            it.subConfigs?.add(MineItem.Config.Configs(MineItem.Config.config_my_enterprise, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(MineItem.Config.config_describe, 1))
                            it.subConfigs?.add(MineItem.Config.Configs(MineItem.Config.config_call, 1))
                        } else {
                            // Without the invite option the whole section is left out
                            if (KidUtils.getUserOpenInvite() != 1) {
                                return@map
                            }
                            it.subConfigs?.add(MineItem.Config.Configs(MineItem.Config.config_invite, 1))
                        }
                    } else {
                        // When should is set, all four entries are added without looking at the
                        // account.
                        it.subConfigs?.add(MineItem.Config.Configs(MineItem.Config.config_my_enterprise, 1))
                        it.subConfigs?.add(MineItem.Config.Configs(MineItem.Config.config_invite, 1))
                        it.subConfigs?.add(MineItem.Config.Configs(MineItem.Config.config_describe, 1))
                        it.subConfigs?.add(MineItem.Config.Configs(MineItem.Config.config_call, 1))
                    }
                }
            }
            if (it.type == 11) {
                if (it.status == 1) {
                    // Each enabled incoming entry is kept in order. The message entry receives the
                    // last known count and, if enabled, triggers a fresh count request.
                    subs?.map { config ->
                        if (config.type == MineItem.Config.config_messae) {
                            config.messageNumber = messageSum
                            if (config.status == 1) {
                                postMessage = true
                                mPresenter?.requestMessageCount()
                            }
                        }
                        if (config.status == 1) {
                            it.subConfigs?.add(config)
                        }
                    }
                    // Entry 20 is always appended after the kept entries.
                    it.subConfigs?.add(MineItem.Config.Configs(20, 1))
                }
            }
            // Only enabled sections reach the list, after their subConfigs have been rebuilt
            // above.
            if (it.status == 1) {
                objects.add(it)
            }
        }
        mAdapter.items = objects
        mAdapter.notifyDataSetChanged()
        // The loading dialog is dismissed only once the new list has been handed to the adapter.
        showLoading(false)
    }

    /**
     * Restarts the presenter on every resume and requests the message count only after setConfig
     * found an enabled message entry. It then re-applies the current account to the header row.
     */
    override fun onResume() {
        super.onResume()
        mPresenter?.start()
        if (postMessage) {
            mPresenter?.requestMessageCount()
        }
        refreshUser()
    }

    override fun onPause() {
        // Clearing callbacks here cancels a guide tip still waiting on its delay; firstShow stays
        // false then, so a later refresh can schedule it again.
        instance.removeCallbacksAndMessages(null)
        super.onPause()
    }

    /**
     * Keeps the account as row 0 by removing any existing Account row and inserting the current
     * one. Nothing is inserted while objects is empty. The guide tip is posted 500 ms later only
     * for an account with openMineNewerGuide 1 and enterpriseId 0, and only while firstShow is
     * false. Repeated calls can post several attempts, but the firstShow check in
     * buildNewUserDialog lets only the first one proceed.
     */
    private fun refreshUser() {
        if (objects.size > 0 && mAccount != null) {
            if (objects[0] is Account) objects.removeAt(0)
            objects.add(0, mAccount!!)
        }
        if (!firstShow) {
            if (mAccount?.userInfo?.openMineNewerGuide == 1) {
                if (mAccount?.userInfo?.enterpriseId == 0L) {
                    instance.postDelayed({ buildNewUserDialog() }, 500)
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Anchors the tip on the list row at mPostin and gives up if that row has no view holder or no
     * window. The highlight is 136 dp tall, and its centre is the row's window top plus half that
     * height plus 10 px. If 136 dp converts to 408 px, a row at y=400 gives 400 + 204 + 10 = 614.
     */
    private fun buildNewUserDialog() {
        if (firstShow) return
        firstShow = true
        val view = requireView().findViewById<RecyclerView>(R.id.content_mine).findViewHolderForAdapterPosition(mPostin)?.itemView ?: return
        if (view.windowToken == null) return
        val LINE_MESSAGE_HEIGHT: Int
        val viewLoc = IntArray(2)
        view.getLocationInWindow(viewLoc)
        val tips = ArrayList<CustomTipsView.Tip>(1)
        LINE_MESSAGE_HEIGHT = DensityUtils.dp2px(requireContext(), 136f)
        val tip = CustomTipsView.Tip.TipBuilder("知道了", view, "")
                .setShape(3)
                .setPosition(1)
                .setDismissListener(object : CustomTipsView.TipDismissListener {
                    override fun onDismissed() {
                        // Closing the tip reports to the presenter through submitMark.
                        mPresenter?.submitMark()
                    }
                })
                .setType(2)
                .setBackgroundRes(R.drawable.background_write_c6_view)
                .setShadowOffset(-DensityUtils.dp2px(requireContext(), 16f))
                .setShowPointer(true)
                .setCancelable(true)
                .setArrowRes(R.drawable.tips_down)
                .setShadowRadius(DensityUtils.dp2px(requireContext(), 4f))
                .setHighlightHeight(LINE_MESSAGE_HEIGHT)
                .setHighlightCenterY(viewLoc[1] + LINE_MESSAGE_HEIGHT / 2 + 10)
                .setAutoDismiss(false)
                .setSaveDismissal(false)
                .build()
        tips.add(tip)
        // With no attached activity no tip view is built and nothing is shown, although firstShow
        // is already true.
        val tipsView = activity?.let { CustomTipsView(it, R.layout.host_layout_tips_ting_updata_item_guide) }
        tipsView?.addTips(tips)
        tipsView?.showTips()
    }

    /**
     * True only when the account has a non-zero enterpriseId and a non-empty enterprise list; a
     * missing account or list gives false.
     */
    override fun getPower(): Boolean {
        if (mAccount?.userInfo?.enterpriseId == 0L) {
            return false
        }
        if (mAccount?.userInfo?.enterpriseList?.size ?: 0 > 0) {
            return true
        }
        return false
    }

    /**
     * A null account is ignored and the previous one stays. The list refreshes at once only while
     * MainActivity is the top activity; otherwise the stored account appears at the next onResume.
     */
    override fun setUserInfo(account: Account?) {
        if (account != null) {
            mAccount = account
            if (MainApplication.getInstance().getTopActivity() is MainActivity) {
                refreshUser()
            }
        }
    }


    override fun setUserStudyInfo(studyInfo: StudyInfo?) {
        // The header binder reads studyInfo when binding, and notifying the whole adapter makes it
        // rebind.
        headBinder.studyInfo = studyInfo
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Stores the count for the next setConfig and writes it into the message entry of each
     * config_other section already in the adapter. Any item that is not an Account is cast to
     * MineItem.Config, matching the two types registered in onViewCreated.
     */
    override fun showMessageFail(count: Int) {
        messageSum = count
        mAdapter.items.map {
            if (it is Account)
                return@map
            it as MineItem.Config
            if (it.type == MineItem.Config.config_other && it.subConfigs != null && it.subConfigs?.size ?: 0 > 0) {
                it.subConfigs?.find { con -> con.type == MineItem.Config.config_messae }?.messageNumber = count
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The dialog is created lazily and reused while showing. Hiding dismisses it and drops the
     * reference, so the next show builds a new one. Hiding is skipped when BaseActivity.isActive
     * reports the activity inactive, which leaves the reference in place.
     */
    override fun showLoading(show: Boolean) {
        if (show) {
            if (loadingDialog == null) {
                // With no context the dialog stays null and the show call does nothing.
                loadingDialog = context?.let { Dialog(it, R.style.dialog_loading) }
                loadingDialog?.setContentView(R.layout.min_fragment_loading)
                loadingDialog?.setCancelable(false)
                loadingDialog?.setCanceledOnTouchOutside(false)
            }
            loadingDialog?.show()
        } else if (loadingDialog != null && BaseActivity.isActive(activity)) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    /**
     * Unlike onResume, this always requests the message count, whether or not a message entry was
     * seen.
     */
    override fun onRefresh() {
        mPresenter?.start()
        mPresenter?.requestMessageCount()
    }

    override fun shouldShowCompanyManagementView(show: Boolean) {
        // Only stored here; it changes the list the next time setConfig builds the type-5 section.
        should = show
    }

    override fun setPresenter(presenter: IMineTask.IPresenter?) {
        mPresenter = presenter
    }

    override fun onStart() {
        // The page view is tracked before super.onStart, and onStop tracks the exit, so each pair
        // marks one visible period.
        UbtTracker.trackPageView(37202, "person", mapOf("currPage" to "person"))
        super.onStart()
    }

    override fun onStop() {
        UbtTracker.trackPageExit(37203, null)
        super.onStop()
    }
}
