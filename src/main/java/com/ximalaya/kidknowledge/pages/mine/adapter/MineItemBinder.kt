/*
 * Fills the "mine" page's list with sections: each MineItem.Config becomes one row with a header
 * and a grid of entry tiles built from its sub-configs. The outer binder inflates the row and
 * hands the sub-config list to a per-row GridAdapter. getView maps each sub-config type to a
 * title, an icon and a click action. Click actions either launch activities through view intents
 * or pass a URL to openWebViewPage, and each one records a tracking event through reportTrace. The
 * fragment passed to the constructor must also implement IMineTask.IView, because the adapter asks
 * it for the power flag on every tile bind.
 */
package com.ximalaya.kidknowledge.pages.mine.adapter

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.kidknowledge.config.KidConstants
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.pages.easycreatecourse.EasyCreateCourseActivity
import com.ximalaya.kidknowledge.pages.easycreatecourse.WeikeListActivity
import com.ximalaya.kidknowledge.pages.mine.IMineTask
import com.ximalaya.kidknowledge.pages.mine.NewMineFragment
import com.ximalaya.kidknowledge.pages.mine.study.history.StudyHistoryActivity
import com.ximalaya.kidknowledge.pages.mine.study.task.StudyTaskActivity
import com.ximalaya.kidknowledge.utils.KidUtils
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker
import com.ximalaya.kidknowledge.views.SettingItemView
import me.drakeet.multitype.ItemViewBinder

/**
 * One instance serves every section row; the fragment is kept both as context and as the listener,
 * so both references point to the same object.
 */
class MineItemBinder(fragmentNew: NewMineFragment) : ItemViewBinder<MineItem.Config, MineItemBinder.ItemViewHolder>() {
    private var mContext: NewMineFragment = fragmentNew
    /**
     * Unchecked cast: constructing the binder with a fragment that does not implement
     * IMineTask.IView throws ClassCastException immediately.
     */
    private var mLstener: IMineTask.IView = fragmentNew as IMineTask.IView

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var sign: TextView = view.findViewById(R.id.title_category) as TextView
        var mGridView: GridView = view.findViewById(R.id.mine_grid) as GridView
        /**
         * Each row holder owns its own GridAdapter, created with the fragment's activity at the
         * moment the holder is built; if the fragment is not attached then, the adapter holds null
         * and all icons and navigation are skipped.
         */
        var mAdapter: GridAdapter? = GridAdapter(mContext.activity)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        val view = inflater.inflate(R.layout.mine_item, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Called again for recycled holders, so every property touched here must be reset rather than
     * only set conditionally.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, item: MineItem.Config) {
        // Visibility is restored first because a reused holder may have been hidden by the else
        // branch for an untitled type.
        holder.sign.visibility = View.VISIBLE
        when (item.type) {
            MineItem.Config.config_study -> holder.sign.text = "我的学习"
            MineItem.Config.config_service -> holder.sign.text = "企业专区"
            MineItem.Config.config_other -> holder.sign.text = "其他"
            else -> holder.sign.visibility = View.GONE
        }

        // Only the list reference is swapped; the grid learns of the new data when the adapter is
        // reassigned below.
        if (holder.mAdapter != null) {
            holder.mAdapter!!.setListData(item.getSubConfigs())
        }
        // Reassigning the adapter, even the same instance, makes GridView drop its current
        // children and rebuild them from the new list.
        holder.mGridView.adapter = holder.mAdapter
        // The transparent selector hides the GridView's default press highlight on tiles.
        holder.mGridView.selector = ColorDrawable(Color.TRANSPARENT)
    }

    /**
     * Inside this class, mContext is the FragmentActivity parameter, shadowing the binder's
     * fragment field of the same name.
     */
    inner class GridAdapter(val mContext: FragmentActivity?) : BaseAdapter() {
        /**
         * Null until setListData runs; every reader treats null as an empty grid.
         */
        private var mList: List<MineItem.Config.Configs>? = null
        /**
         * Stores the caller's list reference as-is; the list is not copied.
         */
        fun setListData(listData: List<MineItem.Config.Configs>?) {
            mList = listData
        }

        /**
         * Returns 0 for a null list, so the grid shows nothing until data arrives.
         */
        override fun getCount(): Int {
            return if (mList == null) 0 else mList!!.size
        }

        /**
         * Returns null instead of throwing when the list is null or empty, or when position is at
         * or past the end, for example position 5 in a 5-item list.
         */
        override fun getItem(position: Int): Any? {
            return if (mList != null && count > 0)
                if (position < mList!!.size)
                    mList!![position]
                else null
            else null
        }

        /**
         * The position doubles as the id, so ids are not stable across list changes.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertView = convertView
            var itemHolder: ItemHolder? = null
            // Standard view recycling: a new tile is inflated once and its ItemHolder is stored in
            // the tag, so reused views skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.mine_single_item, parent, false)
                itemHolder = ItemHolder(convertView)
                convertView.tag = itemHolder
            } else {
                itemHolder = convertView.tag as ItemHolder
            }
            // The power flag is read once per bind and captured by the click listeners below, so a
            // tap acts on the value seen at the last bind, not at tap time.
            val power = mLstener.getPower()

            // A type that matches none of the branches below leaves a recycled tile with its
            // previous title, icon and listener.
            val type = mList?.get(position)?.type

            // Every branch assigns a fresh click listener, which replaces the one left from the
            // view's previous position.
            if (type != null && type == MineItem.Config.config_rank) {
                itemHolder.mSettingItemView.title = "学习排行"
                // With no activity the icon is cleared to null rather than loaded.
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.sp)
                itemHolder.mSettingItemView.setOnClickListener {
                    // The tracker id varies by section group: this group uses one id, the
                    // enterprise tiles another, and the account tiles a third.
                    reportTrace("学习排行", "", 37207)
                    mContext?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_rank")).putExtra("INTENT_KEY_FROM_PAGE", "my"))
                }
            } else if (type != null && type == MineItem.Config.config_history) {
                itemHolder.mSettingItemView.title = "学习历史"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.stu)
                itemHolder.mSettingItemView.setOnClickListener {
                    reportTrace("学习历史", "", 37207)
                    StudyHistoryActivity.open(mContext)
                }
            } else if (type != null && type == MineItem.Config.config_task) {
                itemHolder.mSettingItemView.title = "学习任务"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.task)
                itemHolder.mSettingItemView.setOnClickListener {
                    reportTrace("学习任务", "", 37207)
                    StudyTaskActivity.open(mContext, 0)
                }
            } else if (type != null && type == MineItem.Config.config_class) {
                itemHolder.mSettingItemView.title = "我的班级"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.class1)
                itemHolder.mSettingItemView.setOnClickListener {
                    reportTrace("我的班级", "", 37207)
                    mContext?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("bily://class_list")))
                }
            } else if (type != null && type == MineItem.Config.config_download) {
                itemHolder.mSettingItemView.title = "我的下载"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.downl)
                itemHolder.mSettingItemView.setOnClickListener {
                    reportTrace("我的下载", "", 37207)
                    // The source page is attached through SimpleTrackHelper here, whereas the rank
                    // tile adds the same "my" value as an explicit extra.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://mine_download"))
                    SimpleTrackHelper.setFromPageToIntent("my", intent)
                    mContext?.startActivity(intent)

                }
            } else if (type != null && type == MineItem.Config.config_collect) {
                itemHolder.mSettingItemView.title = "我的收藏"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.like)
                itemHolder.mSettingItemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        reportTrace("我的收藏", "", 37207)
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://mine_collection"));
                        mContext?.startActivity(intent)
                    }

                })
            } else if (type != null && type == MineItem.Config.config_my_enterprise) {
                itemHolder.mSettingItemView.title = "我的企业"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.ent)
                itemHolder.mSettingItemView.setOnClickListener {
                    reportTrace("我的企业", "", 37208)
                    openWebViewPage(KidUtils.getMobileAdminUrl())
                }
            } else if (type != null && type == MineItem.Config.config_invite) {
                // The icon is set before the title because the title may be overwritten below.
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.addp)
                itemHolder.mSettingItemView.title = "添加成员"
                // The default title is replaced only when the sub-config's status equals 2; any
                // other status keeps the default.
                if (mList != null) {
                    val configs = mList?.get(position)
                    if (configs != null && configs.status == 2) {
                        itemHolder.mSettingItemView.title = "邀请成员"
                    }
                }
                itemHolder.mSettingItemView.setOnClickListener {
                    // Reads the title at click time, so the event records whichever of the two
                    // titles is showing.
                    reportTrace("" + itemHolder.mSettingItemView.title, "", 37208)
                    openWebViewPage(KidUtils.getInviteUrl())
                }
            } else if (type != null && type == MineItem.Config.config_describe) {
                itemHolder.mSettingItemView.title = "产品介绍"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.ping)
                itemHolder.mSettingItemView.setOnClickListener {
                    reportTrace("产品介绍", "", 37208)
                    openWebViewPage(KidUtils.getManualUrl())
                }
            } else if (type != null && type == MineItem.Config.config_call) {
                itemHolder.mSettingItemView.title = "联系我们"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.con)
                itemHolder.mSettingItemView.setOnClickListener {
                    reportTrace("联系我们", "", 37208)
                    openWebViewPage(KidUtils.getContactUsUrl())
                }
            } else if (type != null && type == MineItem.Config.config_messae) {
                itemHolder.mSettingItemView.title = "消息通知"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.mes)
                itemHolder.mSettingItemView.setOnClickListener {
                    // Unlike the earlier groups, this group passes the target URL to the tracker
                    // instead of an empty string.
                    reportTrace("消息通知", KidUtils.getNoticeUrl(), 37209)
                    openWebViewPage(KidUtils.getNoticeUrl())
                }
                // Badge rules: 0 or less hides it, 1 through 99 shows the number (for example 42
                // shows "42"), and 100 or more shows "...".
                if (mList!![position].messageNumber > 0) {
                    itemHolder.messageCount.visibility = View.VISIBLE
                    if (mList!![position].messageNumber > 99) {
                        itemHolder.messageCount.text = "..."
                    } else {
                        itemHolder.messageCount.text = "" + mList!![position].messageNumber
                    }
                } else {
                    // The badge is hidden explicitly so that a reused message tile with a count of
                    // zero does not keep an old number.
                    itemHolder.messageCount.visibility = View.GONE
                }
            } else if (type != null && type == MineItem.Config.config_shop) {
                itemHolder.mSettingItemView.title = "已购内容"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.shopc)
                itemHolder.mSettingItemView.setOnClickListener {
                    reportTrace("已购内容", KidUtils.getPurchasedUrl(), 37209)
                    openWebViewPage(KidUtils.getPurchasedUrl())
                }
            } else if (type != null && type == MineItem.Config.config_code) {
                itemHolder.mSettingItemView.title = "兑换码"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.dui)
                itemHolder.mSettingItemView.setOnClickListener {
                    reportTrace("兑换码", KidUtils.getCouponUrl(), 37209)
                    openWebViewPage(KidUtils.getCouponUrl())
                }
            } else if (type != null && type == MineItem.Config.config_help) {
                itemHolder.mSettingItemView.title = "帮助与反馈"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.help)
                itemHolder.mSettingItemView.setOnClickListener {
                    reportTrace("帮助与反馈", KidConstants.URL_USER_FEEDBACK, 37209)
                    openWebViewPage(KidConstants.URL_USER_FEEDBACK)
                }
            } else if (type != null && type == MineItem.Config.config_record) {
                itemHolder.mSettingItemView.title = "立即录音"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.lu)
                itemHolder.mSettingItemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Ignore repeated taps within two seconds
                        val currentTimeMillis = System.currentTimeMillis()
                        // The timestamp lives on the outer binder, so one window covers record
                        // taps in every grid. Taps at 1000 and 2500 ms: the second is 1500 ms
                        // later and is dropped. An ignored tap does not move the timestamp, so a
                        // tap at 3100 ms (2100 ms after the accepted one) goes through.
                        if (currentTimeMillis - mLastBackPressedTime < 2000) return;
                        mLastBackPressedTime = currentTimeMillis;
                        // Without an activity the tap is swallowed after the debounce timestamp
                        // has already been updated.
                        mContext?.let { mContext ->
                            if (!power) {
                                reportTrace("立即录音", KidUtils.getFeatureCourseUrl(), 37206)
                                openWebViewPage(KidUtils.getFeatureCourseUrl())
                            } else {
                                reportTrace("立即录音", "", 37206)
                                mContext.startActivity(EasyCreateCourseActivity.createCourseIntent(mContext))
                            }
                        }
                    }
                })
            } else if (type != null && type == MineItem.Config.config_create_quick) {
                itemHolder.mSettingItemView.title = "快速建课"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.qu)
                itemHolder.mSettingItemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Unlike the record tile, this tile has no debounce, so repeated taps each
                        // open a page.
                        mContext?.let { mContext ->
                            if (!power) {
                                reportTrace("快速建课", KidUtils.getFeatureCourseUrl(), 37206)
                                openWebViewPage(KidUtils.getFeatureCourseUrl())
                            } else {
                                reportTrace("快速建课", "", 37206)
                                openWebViewPage(KidUtils.getCreateCourseUrl())
                            }
                        }
                    }
                })
            } else if (type != null && type == MineItem.Config.config_my_course) {
                itemHolder.mSettingItemView.title = "我的课程"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.myc)
                itemHolder.mSettingItemView.setOnClickListener {
                    // Without power the feature-course page opens, as in the other course tiles;
                    // with power a native activity starts, but only if an activity is present.
                    if (!power) {
                        openWebViewPage(KidUtils.getFeatureCourseUrl())
                        reportTrace("我的课程", KidUtils.getFeatureCourseUrl(), 37206)
                    } else if (mContext != null) {
                        mContext?.startActivity(Intent(mContext, WeikeListActivity::class.java))
                        reportTrace("我的课程", "", 37206)
                    }
                }
            } else if (type != null && type == MineItem.Config.config_class_statistics) {
                itemHolder.mSettingItemView.title = "课程统计"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.sta)
                itemHolder.mSettingItemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!power) {
                            openWebViewPage(KidUtils.getFeatureCourseUrl())
                            reportTrace("课程统计", KidUtils.getFeatureCourseUrl(), 37206)
                        } else {
                            openWebViewPage(KidUtils.getMyCourseRecordUrl())
                            reportTrace("课程统计", "", 37206)
                        }
                    }
                })
            } else if (type != null && type == MineItem.Config.config_setting) {
                itemHolder.mSettingItemView.title = "设置"
                itemHolder.mSettingItemView.icon = if (mContext == null) null else ContextCompat.getDrawable(mContext, R.drawable.seting)
                itemHolder.mSettingItemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        reportTrace("设置", "", 37209)
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://settings"));
                        mContext?.startActivity(intent)
                    }
                })
            }
            // Always returns the tile view, whether newly inflated or reused, after configuring
            // it.
            return convertView
        }

        /**
         * Every event carries the same three keys, with currPage fixed to "person"; callers pass
         * an empty url when the target is a native screen.
         */
        fun reportTrace(item: String, url: String, metaId: Int) {
            UbtTracker.track(metaId, mapOf("Item" to item, "url" to url, "currPage" to "person"))
        }

        /**
         * Looks up both views once per inflated tile so that later binds reuse the references.
         */
        inner class ItemHolder(convertView: View) {
            val mSettingItemView: SettingItemView = convertView.findViewById(R.id.settingItem) as SettingItemView

            val messageCount: AppCompatTextView = convertView.findViewById(R.id.settingMessageCount) as AppCompatTextView

        }

        /**
         * Silently does nothing when the adapter has no activity, so web-backed tiles are inert in
         * that case.
         */
        fun openWebViewPage(url: String) {
            if (mContext != null) {
                HybridActivity.start(mContext, url)
            }
        }
    }

    /**
     * Starts at 0, so the first record tap always passes the two-second check; it is shared by all
     * GridAdapters created by this binder.
     */
    var mLastBackPressedTime: Long = 0
}
