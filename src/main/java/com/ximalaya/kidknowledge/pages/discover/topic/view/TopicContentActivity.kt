/*
 * Hosts a topic's content page. It reads the topic id from the launch intent and places
 * TopicContentManagerFragment in the content container. Its toolbar fades from transparent to
 * opaque as updateToolbarAlpha receives scroll deltas. It also serves as the share dialog's
 * resource provider, returning the topic id and type and keeping the web media and poster info
 * handed to it. Every touch event goes to the player bar for swipe handling before normal
 * dispatch.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.view

import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.umeng.socialize.media.UMWeb
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity
import com.ximalaya.kidknowledge.app.PlayBarListener
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.kidknowledge.pages.HaiBaoActivity
import com.ximalaya.kidknowledge.pages.share.ShareDialogFragment
import com.ximalaya.kidknowledge.widgets.ToolBarWrap
import com.ximalaya.kidknowledge.widgets.playbar.PlayHorizontalLayout
import kotlinx.android.synthetic.main.topic_activity_topic_content.*

class TopicContentActivity : BaseLoaderActivity<ToolBarWrap>(), PlayBarListener, ShareDialogFragment.ResourceInfoProvider {

    companion object {
        const val EXTRA_TOPIC_ID = "ARGUMENT_KEY_TOPIC_ID"

    }

    var topicId: Long = 0L
    var scrollY: Int = 0
    //分享链接
    var shareWeb: UMWeb? = null
    //分享行为
    private var haiBaoInfo: HaiBaoActivity.HaiBaoInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setPixelUtil(1)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.topic_activity_topic_content)
        tv_cancel.setOnClickListener {
            onBackPressed()
        }
        // 显示自定义 actionBar
        setSupportActionBar(toolbar)

        // A missing extra leaves topicId at -1, and that value reaches both the fragment and the
        // page-start record.
        topicId = intent.getLongExtra(EXTRA_TOPIC_ID, -1)

        /*
       显示话题内容
     */
        if (savedInstanceState == null) {
            // Only runs on a fresh start. After recreation the fragment manager restores the
            // fragment itself, and replacing it again would discard its state.
            showFragment(TopicContentManagerFragment.newInstance(topicId))
        }

        SimpleTrackHelper.getInstance().recordStartTopicContentPage(topicId.toString())

        tv_share.setOnClickListener {
            val shareDialogFragment = ShareDialogFragment()
            shareDialogFragment.show(supportFragmentManager, ShareDialogFragment::class.java.simpleName)
        }
    }

    /**
     * 判断toolbar透明度
     */
    fun updateToolbarAlpha(y: Int) {
        // scrollY adds up signed deltas, so callers pass the change since the last call, not an
        // absolute offset.
        scrollY += y
        // Maps 0..300 px to alpha 0..255 with integer division, and a negative total counts as 0.
        // For example, scrollY 150 gives 150*255/300 = 127, and 299 gives 254.
        val alpha = scrollY.coerceAtLeast(0).times(255).div(300)
        if (scrollY < 300) {
            // A negative total is reset to 0 after alpha is computed, so overscroll does not need
            // to be scrolled back before fading starts again.
            if (scrollY < 0) {
                scrollY = 0
            }
            textViewTitle.setTextColor(Color.argb(alpha, 0, 0, 0))
            toolbar?.setBackgroundColor(Color.argb(alpha, 255, 255, 255))
            tv_cancel.setImageResource(R.drawable.icon_back_left_color_ffffff_size_18)
            tv_share.setImageResource(R.drawable.icon_share_white)
        } else {
            // From 300 px on, the toolbar is solid white with dark icons and the title is made
            // visible. Below 300 only the title's color fades; its visibility is not changed.
            textViewTitle.visibility = View.VISIBLE
            tv_share.setImageResource(R.drawable.icon_share)
            tv_cancel.setImageResource(R.drawable.icon_back_left_color_7d8790_size_18)
            toolbar?.setBackgroundColor(resources.getColor(R.color.white))
        }
    }

    fun setToolbarTitle(str: String) {
        textViewTitle.text = str
        toolbar?.visibility = View.VISIBLE
    }

    private fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.content, fragment)
        transaction.commit()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Looked up on each event and null-checked. The result of handleSwipe is ignored, so every
        // event still goes on to super.
        val playerLayout = findViewById<PlayHorizontalLayout>(R.id.vol_player_horizontal_layout)
        playerLayout?.handleSwipe(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun playBarLayout(visible: Int) {
        vol_player_horizontal_layout.animateVisibility(visible);
    }

    override val resourceId: Long
        get() = topicId

    override val resourceType: ShareDialogFragment.ShareType?
        get() = ShareDialogFragment.ShareType.ShareTypeTopic


    override fun setWebMedia(info: UMWeb) {
        shareWeb = info
    }

    override val webMedia: UMWeb?
        get() = shareWeb

    override fun addDownloadTask(info: HaiBaoActivity.HaiBaoInfo) {
        this.haiBaoInfo = info
    }

    override fun getShareInfo2(): HaiBaoActivity.HaiBaoInfo? {
        return haiBaoInfo
    }
}
