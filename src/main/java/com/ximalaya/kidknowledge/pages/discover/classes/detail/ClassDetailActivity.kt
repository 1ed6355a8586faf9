/*
 * Shows one class's detail screen. onCreate reads the class id from the intent into a presenter
 * kept in ViewModelProviders, and sets the activity as the presenter's detailView before calling
 * loadDetail. The presenter then calls renderDetail to fill in the name, intro, member grid,
 * top-three rank avatars and blurred cover. A two-tab ViewPager holds the task and recommendation
 * lists. Selecting a tab restyles the tab titles and stores the page index in
 * presenter.contentType. An AppBarLayout offset listener switches the toolbar title colour and
 * back icon as the header collapses.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.classes.detail.ClassMember
import com.ximalaya.kidknowledge.bean.classes.detail.ClassRankMember
import com.ximalaya.kidknowledge.pages.discover.classes.detail.fragment.ClassRecommendListFragment
import com.ximalaya.kidknowledge.pages.discover.classes.detail.fragment.ClassTaskListFragment
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.kidknowledge.utils.ThreadPoolHelper
import com.ximalaya.kidknowledge.widgets.BlurUtils
import com.ximalaya.kidknowledge.widgets.ClassMemberRankView
import com.ximalaya.kidknowledge.widgets.TabFragmentAdapter
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.kidknowledge.widgets.ToolBarWrap
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils

/**
 * @param "class_id"：班级id
 */
class ClassDetailActivity : BaseLoaderActivity2(), View.OnClickListener, ClassDetailContract.ClassDetailView {

    /**
     * Both the extra key and the launcher live here so that callers and onCreate read the id under
     * the same name.
     */
    companion object {

        /**
         * Extra key for the class id. onCreate falls back to -1 when it is missing, and the rank
         * and member deep links pass the id on under this same key.
         */
        const val classIdKey = "class_id"
        const val classDetailKey = "class_detail"

        /**
         * Passing no activity starts the screen from the application context. Otherwise the given
         * activity starts it in its own task.
         */
        fun launch(activity: Activity? = null, classId: Long) {
            if (activity == null) {
                val intent = Intent(MainApplication.getInstance(), ClassDetailActivity::class.java)
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context such as the Application.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putClassId(intent, classId)
                MainApplication.getInstance().startActivity(intent)
            } else {
                val intent = Intent(activity, ClassDetailActivity::class.java)
                putClassId(intent, classId)
                activity.startActivity(intent)
            }
        }

        private fun putClassId(intent: Intent, classId: Long) {
            intent.putExtra(classIdKey, classId)
        }

        private fun getClassId(intent: Intent, classId: Long = -1) : Long {
            return intent.getLongExtra(classIdKey, classId)
        }

    }

    private lateinit var memberList: RecyclerView
    private lateinit var memberAdapter: ClassMemberAdapter
    private lateinit var presenter: ClassDetailPresenter
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var tabLayout: SmartTabLayout
    private lateinit var pager: ViewPager
    private lateinit var pagerAdapter: ClassDetailPagerAdapter
    private lateinit var fragmentList: MutableList<TabFragmentAdapter.PageEntry>
    /**
     * Pixel height below which the visible part of the app bar counts as collapsed; it is 110dp
     * converted with the app's density.
     */
    private val collapseThreshold = DensityUtils.dp2px(MainApplication.getInstance(),110F) // 折叠临界阈值
    private lateinit var backIcon:ImageView
    /**
     * Shared listener instance that restyles the tab titles and keeps presenter.contentType in
     * step with the pager.
     */
    private val pageListener: PageChangeListener = PageChangeListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_detail)

        // The presenter is a ViewModel, so it can outlive this activity. detailView is reassigned
        // on every onCreate so that callbacks reach the current instance.
        presenter = ViewModelProviders.of(this).get(ClassDetailPresenter::class.java)
        presenter.detailView = this

        setBack(true)

        // A missing extra gives -1, which is what the presenter then loads with.
        presenter.classId = intent.getLongExtra(classIdKey, -1)

        getCustomToolBar().setTitleColor(ContextCompat.getColor(this, android.R.color.white))
        // Placeholder title; renderDetail replaces it with the real className once the detail
        // arrives.
        getCustomToolBar().setTitle("班级名称")

        pager = findViewById(com.ximalaya.kidknowledge.R.id.viewpager)
        tabLayout = findViewById(com.ximalaya.kidknowledge.R.id.smartTabLayout)
        memberList = findViewById(R.id.recyclerViewMember)


        appBarLayout = findViewById(R.id.appbar)


        // setup member list
        var manager = GridLayoutManager(
            this,
            5
        )

        // Five columns, which the memberCount < 6 single-row check in renderDetail depends on.
        memberList.layoutManager = manager

        // setup pager
        fragmentList = mutableListOf()
        fragmentList.add(TabFragmentAdapter.PageEntry(ClassTaskListFragment::class.java, "学习任务"))
        fragmentList.add(TabFragmentAdapter.PageEntry(ClassRecommendListFragment::class.java, "推荐学习"))


        // Each page's fragment is built by this adapter with access to the presenter. Tab index 0
        // is tasks and 1 is recommendations, in fragmentList order.
        pagerAdapter = ClassDetailPagerAdapter(presenter, supportFragmentManager, fragmentList)
        pager.adapter = pagerAdapter

        // setup tab
        tabLayout = findViewById(com.ximalaya.kidknowledge.R.id.smartTabLayout)
        // Page changes are routed through the tab layout to pageListener, which keeps the
        // bold/blue styling on the selected tab.
        tabLayout.setOnPageChangeListener(pageListener)
        tabLayout.setViewPager(pager)
        // Tabs are looked up by index, so this must run after setViewPager has created them.
        initTabStyle()

        findViewById<FrameLayout>(R.id.viewMoreRank).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.viewMoreMember).setOnClickListener(this)

        backIcon = customToolBar.toolBarView.findViewById<ImageView>(R.id.back)
        backIcon.setImageResource(R.drawable.icon_back_left_color_ffffff_size_18)

        // verticalOffset is 0 when fully expanded and grows negative as the bar collapses, so
        // height + offset is the visible height. For example, with height 600px, threshold 330px
        // (110dp at density 3) and offset -300, 330 - 300 = 30 > 0 gives a black title and grey
        // back icon. At offset 0, 330 - 600 < 0 gives a transparent title and white icon.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (collapseThreshold - (appBarLayout.height + verticalOffset) > 0) {
                    getCustomToolBar().setTitleColor(ContextCompat.getColor(this@ClassDetailActivity,android.R.color.black))
                    backIcon.setImageResource(R.drawable.icon_back_left_color_7d8790_size_18)

                } else {
                    backIcon.setImageResource(R.drawable.icon_back_left_color_ffffff_size_18)
                    getCustomToolBar().setTitleColor(ContextCompat.getColor(this@ClassDetailActivity,android.R.color.transparent))


                }
            }
        })


        // Must follow the detailView assignment, or the renderDetail callback would have no view
        // to reach.
        presenter.loadDetail()

        (tabLayout.getTabAt(0).findViewById<View>(R.id.custom_text) as TextView).let {
            it.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            it.setTextColor(resources.getColor(R.color.color_0084FF))
        }
    }

    /**
     * Enlarges only the first tab's text to 16sp, and removes the default background from both tab
     * titles.
     */
    private fun initTabStyle() {
        (tabLayout.getTabAt(0).findViewById<View>(R.id.custom_text) as TextView).let {
            it.textSize = 16f
            it.background = null
        }

        (tabLayout.getTabAt(1).findViewById<View>(R.id.custom_text) as TextView).let {
            it.background = null
        }

    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolbar_left_btn -> super.onBackPressed()
            R.id.viewMoreRank -> openRankPage()
            R.id.viewMoreMember -> {
                val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://class_member"))
                viewIntent.putExtra(classIdKey, presenter.classId)
                // Member count comes from the loaded detail, and is null if the detail has not
                // arrived yet.
                viewIntent.putExtra("class_member_count", presenter.getClassDetail()?.studentCount)
                startActivity(viewIntent)
            }
        }


    }

    /**
     * Opens the study-rank page in class mode, flagged by class_rank = true.
     */
    private fun openRankPage() {
        var viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_rank"))
        viewIntent.putExtra("class_rank", true)
        viewIntent.putExtra(classIdKey, presenter.classId)
        startActivity(viewIntent)

    }


    override fun showContent() {
        // This view callback only shows a network-error toast with duration 0.
        ToastUtils.failToast(this, "网络异常，请稍后再试", 0)
    }

    /**
     * Does nothing until the presenter holds a detail. Each call rebuilds the member adapter and
     * reloads the rank and cover images.
     */
    override fun renderDetail() {
        presenter.getClassDetail()?.let {
            findViewById<TextView>(R.id.tvClassName).text = it.className
            findViewById<TextView>(R.id.tvClassIntro).text = it.intro
            findViewById<TextView>(R.id.tvTotalMember).text = it.studentCount.toString() + "人 "

            getCustomToolBar().setTitle(it.className)

            // A null rankings list counts as zero ranked members.
            var rankCount = 0
            it.rankings?.let {
                rankCount = it.size
            }

            it.rankings.let {
                // Only the first three rankings are shown. Any count above 3 takes the same path
                // as 3, and missing places show icon_rank_none.
                when (rankCount) {
                    0 -> {
                        setRankAvatars(showChampion = false, showRunnerUp = false, showThird = false, rankList = it ?: emptyList())
                        findViewById<TextView>(R.id.tvAllRank).text = "未有人上榜"
                        findViewById<ImageView>(R.id.ivMoreMember).visibility = View.INVISIBLE
                        // Removing the click listener means the rank page cannot be opened when
                        // nobody is ranked.
                        findViewById<FrameLayout>(R.id.viewMoreRank).setOnClickListener(null)
                    }
                    // A non-zero rankCount means rankings was non-null, which the !! relies on.
                    1 -> setRankAvatars(showChampion = true, showRunnerUp = false, showThird = false, rankList = it!!)
                    2 -> setRankAvatars(showChampion = true, showRunnerUp = true, showThird = false, rankList = it!!)
                    3 -> setRankAvatars(showChampion = true, showRunnerUp = true, showThird = true, rankList = it!!)
                    else -> setRankAvatars(showChampion = true, showRunnerUp = true, showThird = true, rankList = it!!)
                }
            }

            var memberCount = 0
            it.members?.let {
                memberCount = it.size
            }

            // setup member list
            memberAdapter = object : ClassMemberAdapter() {
                override fun getMembers(): MutableList<ClassMember> {
                    return it.members ?: ArrayList()
                }

                override fun getActivity(): Activity {
                    return this@ClassDetailActivity
                }
            }

            // Members without a uid are ignored on tap. The others open their homepageH5Url in the
            // common web page.
            memberAdapter.clickListener = { member ->
                // 有uid的成员才跳转主页
                if (member.uid != null) {
                    val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"))
                    viewIntent.putExtra("url", member.homepageH5Url)
                    startActivity(viewIntent)
                }
            }

            // 少于2行列表高度固定
            if (memberCount < 6) {
                memberList.layoutParams.height = DpConverter.dpToPxFloat(this, 92).toInt()
            }

            memberList.adapter = memberAdapter
            memberAdapter.notifyDataSetChanged()

            // blur cover
            val options = RequestOptions().placeholder(R.color.color_40_191f25)
            // The cover is loaded as a raw bitmap and blurred on ThreadPoolHelper's pool, off the
            // main thread. The result is then posted back with runOnUiThread, because views may
            // only be touched on the UI thread.
            Glide.with(this).asBitmap().load(it.cover).apply(options).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    ThreadPoolHelper.getInstance().execute(Runnable {
                        val blurredResource = BlurUtils.stackBlur(MainApplication.getInstance(), resource, 20, 40)
                        runOnUiThread {
                            run {
                                findViewById<ImageView>(com.ximalaya.kidknowledge.R.id.ivCoverBlurry)
                                    .setImageBitmap(blurredResource)
                            }
                        }
                    })
                }
            })

        }

    }

    /**
     * Each flag picks between rankList at index 0, 1 or 2 and the default icon. A flag may be true
     * only when rankList has an element at that index.
     */
    private fun setRankAvatars(showChampion: Boolean, showRunnerUp: Boolean, showThird: Boolean, rankList: List<ClassRankMember>) {
        val traceOptions = RequestOptions().placeholder(R.color.color_E3E4E4)
        val defaultImage = R.drawable.icon_rank_none

        findViewById<ClassMemberRankView>(R.id.rankChampion)?.ivCover?.run {
            Glide.with(this@ClassDetailActivity).load(if (showChampion) rankList[0].avatar else defaultImage).apply(traceOptions).into(this)
        }
        findViewById<ClassMemberRankView>(R.id.rankRunnerUp)?.ivCover?.run {
            Glide.with(this@ClassDetailActivity).load(if (showRunnerUp) rankList[1].avatar else defaultImage).apply(traceOptions).into(this)
        }
        findViewById<ClassMemberRankView>(R.id.rankThird)?.ivCover?.run {
            Glide.with(this@ClassDetailActivity).load(if (showThird) rankList[2].avatar else defaultImage).apply(traceOptions).into(this)
        }
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        /**
         * Loops over exactly the two tabs: the selected one becomes bold and blue, the other
         * normal and grey. The position is then handed to the presenter, where 0 is tasks and 1 is
         * recommendations.
         */
        override fun onPageSelected(position: Int) {
            for (i in 0..1) {
                val tab = tabLayout.getTabAt(i)
                val title = tab.findViewById<View>(R.id.custom_text) as TextView
                if (i == position) {
                    title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    title.textSize = 16f
                    title.setTextColor(resources.getColor(R.color.color_0084FF))
                } else {
                    title.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    title.textSize = 16f
                    title.setTextColor(resources.getColor(R.color.color_191F25))
                }
            }
            presenter.contentType = position
        }

    }


    /**
     * Gives the base activity the id of the container it uses for content.
     */
    override fun getContentFrameLayout() = R.id.content_framelayout

}
