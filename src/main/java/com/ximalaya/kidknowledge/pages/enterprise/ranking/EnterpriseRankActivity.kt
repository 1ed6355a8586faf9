/*
 * Hosts a paged, tabbed ranking screen that opens on the page index passed to Launcher.start. The
 * index travels in the intent extra "currentIndex" and is read into currentIndex. It is applied
 * only after the pager adapter and the tab strip are wired, so the pager already has pages to
 * select. A page view is tracked when the screen starts, and an exit is tracked when it stops.
 */
package com.ximalaya.kidknowledge.pages.enterprise.ranking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity
import com.ximalaya.kidknowledge.databinding.RankActivityBinding
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker

class EnterpriseRankActivity : BaseBindingActivity<RankActivityBinding>() {
    override fun onStart() {
        UbtTracker.trackPageView(53460, "rankData", mapOf("currPage" to "rankData"))
        super.onStart()
    }

    override fun onStop() {
        UbtTracker.trackPageExit(53461,null)
        super.onStop()
    }

    companion object Launcher {
        fun start(context: Context, index: Int) {
            val intent = Intent(context, EnterpriseRankActivity::class.java).apply {
                putExtra("currentIndex", index)
            }
            context.startActivity(intent)
        }
    }
    var currentIndex = 0
    private lateinit var pageAdapter: RankPagerAdapter
    override fun beforeView(savedInstanceState: Bundle?) {
        // Falls back to page 0 when the extra is absent.
        currentIndex = intent.getIntExtra("currentIndex", 0)
    }

    override fun getLayout() = R.layout.activity_enterprise_rank

    override fun initViews() {
        setupToolbar("排行榜")
        pageAdapter = RankPagerAdapter(supportFragmentManager)
        mBinding.viewPage.adapter = pageAdapter
        mBinding.tabLayout.setViewPager(mBinding.viewPage)
        mBinding.viewPage.currentItem = currentIndex
    }
}
