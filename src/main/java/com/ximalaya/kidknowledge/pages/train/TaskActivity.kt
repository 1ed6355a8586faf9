/*
 * Hosts a one-page pager of training tasks loaded through a TrainPresenter, with a category
 * dropdown and a toolbar switch between study and history tasks. onCreate reads the default page
 * from the launching intent, sets the presenter's filter, and builds a TrainPagerAdapter over a
 * single TrainListFragment entry. Picking a category in the ChooseStatePopupWindow updates
 * categoryId, the label and the arrow, then refilters and reloads the presenter; ExamListAdapter
 * reads categoryId to choose its badge. Back first returns from history mode to study tasks before
 * leaving. The class is deprecated at warning level in favour of StudyTaskActivity.
 */
package com.ximalaya.kidknowledge.pages.train

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.bean.category.BaseCategory
import com.ximalaya.kidknowledge.bean.category.CourseCategoriesBean
import com.ximalaya.kidknowledge.pages.discover.goodcourse.activity.GoodCourseContract
import com.ximalaya.kidknowledge.pages.train.trainlist.BaseTaskListFragment
import com.ximalaya.kidknowledge.pages.train.trainlist.TrainListFragment
import com.ximalaya.kidknowledge.widgets.ChooseStatePopupWindow
import com.ximalaya.kidknowledge.widgets.TabFragmentAdapter
import com.ximalaya.kidknowledge.widgets.ToolBarWrap

@Deprecated(
    message = "该类已过期，暂时没有使用，后面有可能删除",
    replaceWith = ReplaceWith("StudyTaskActivity", "com.ximalaya.kidknowledge.pages.mine.study.task"),
    level = DeprecationLevel.WARNING
)
class TaskActivity : BaseLoaderActivity2(), View.OnClickListener, GoodCourseContract.View,
    TrainContract.ItemSelectListener {
    companion object {
        @JvmField
        val TRAIN_TAG = "Train"
        const val TYPE_ALL = 0
        const val TYPE_TRAINING = 1
        const val TYPE_HISTORY = 2
        const val TYPE_EXAM: Int = 3
        const val TYPE_FINISHED: Int = 4
        /**
         * The key is built from the class's full name, so it differs from the plain "type" key
         * that onCreate also reads.
         */
        val DEFAULT_PAGE_EXTRA =
            TaskActivity::class.java.name + ".EXTRA_DEFAULT_PAGE"

        /** The extra that holds the page type read in onCreate. */
        fun typeKey() = "type"

        /**
         * With no type argument this sends TYPE_TRAINING. defaultPage falls back to TYPE_ALL only
         * when the extra is missing entirely.
         */
        fun start(context: Context, type: Int = TYPE_TRAINING) {
            val intent = Intent(context, TaskActivity::class.java)
            intent.putExtra(DEFAULT_PAGE_EXTRA, type)
            context.startActivity(intent)
        }
    }
    /**
     * The category filter passed to the presenter and read by ExamListAdapter. It stays 1 until a
     * category is picked.
     */
    var categoryId: Int = 1
    /**
     * onCreate replaces this with defaultPage. Later category changes send it to setFilter
     * together with categoryId.
     */
    var pageType = 0

    //fragments
    private lateinit var viewPager: ViewPager
    /**
     * Page entries for the pager adapter. onCreate adds exactly one.
     */
    private lateinit var fragmentList: MutableList<TabFragmentAdapter.PageEntry>
    //分类选择窗口
    private var dropdownPopup: ChooseStatePopupWindow? = null
    //variables
    private lateinit var switchView: TextView
    //标题
    private lateinit var tvTitle: TextView
    private lateinit var tvCount: TextView
    private lateinit var tvState: TextView
    private lateinit var imageView: ImageView
    private lateinit var pagerAdapter: TrainPagerAdapter
    private lateinit var frameLayout: FrameLayout
    override fun getSelectedCategoryId(): Int {
        TODO("not implemented")
    }

    override fun setPresenter(presenter: GoodCourseContract.Presenter?) {
        attachPresenter(presenter)
    }

    override fun onSelected(index: Int) {
        // For index 5 this shows "共5个任务".
        tvCount.text = "共" + index + "个任务"
    }

    fun attachPresenter(goodCoursePresenter: GoodCourseContract.Presenter?) {
        TODO("not implemented")
    }
    /**
     * Built during instance construction with this activity as its view, so it exists before
     * onCreate runs.
     */
    private val presenter = TrainPresenter(this)
    override fun onCategorySelected(category: BaseCategory?) {
        // The !! throws on a null category. The filter is set before reload, so the reload uses
        // the new category.
        categoryId = category!!.categoryId
        tvState.text = category.categoryName
        resetStateImage()
        presenter.setFilter(categoryId, pageType)
        presenter.reload()
    }

    fun resetStateImage() {
        imageView.setImageResource(R.drawable.down)
    }

    override fun showCategories(courseCategoriesResponse: CourseCategoriesBean?) {
        TODO("not implemented")
    }

    /**
     * Read from the intent again on every access rather than stored.
     */
    private val defaultPage: Int
        private get() = intent.getIntExtra(DEFAULT_PAGE_EXTRA, TYPE_ALL)

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train2)
        viewPager = findViewById<View>(R.id.viewpager) as ViewPager
        frameLayout = findViewById(R.id.frameLayout2)
        tvCount = findViewById(R.id.count_task1)
        tvState = findViewById(R.id.state_list1)
        imageView = findViewById(R.id.img_s1)
        frameLayout.setOnClickListener(this)
        dropdownPopup =
            ChooseStatePopupWindow(
                this@TaskActivity,
                this@TaskActivity
            )
        fragmentList = ArrayList()
        pageType = intent.getIntExtra("type", 0)
        // The presenter has its filter before the pager adapter, which receives that presenter, is
        // created.
        presenter.setFilter(categoryId, defaultPage)
        //初始化ViewPage
        pageType = defaultPage
        fragmentList.add(
            TabFragmentAdapter.PageEntry(
                TrainListFragment::class.java,
                "培训"
            )
        )
        pagerAdapter = TrainPagerAdapter(
            presenter,
            supportFragmentManager,
            fragmentList
        )
        viewPager.adapter = pagerAdapter
        // The title extra is optional; without it the toolbar keeps its current title.
        if (intent.getStringExtra("title") != null) {
            tvTitle.text =
                intent.getStringExtra("title")
        }
        // defaultPage 2 (TYPE_HISTORY) asks for the second pager item, and every other value asks
        // for the first.
        if (defaultPage == 2) {
            viewPager.currentItem = 1
        } else
            viewPager.currentItem = 0
    }

    /**
     * Builds the toolbar only while mToolBar is null, then returns the cached instance. The first
     * build also wires the switch and back clicks and assigns tvTitle, which must happen before
     * tvTitle is read.
     */
    protected override fun getCustomToolBar(): ToolBarWrap {
        if (mToolBar == null) {
            mToolBar =
                ToolBarWrap(
                    findViewById<View>(R.id.include) as Toolbar,
                    this as AppCompatActivity,
                    R.layout.layout_train_list_toolbar
                )

            switchView =
                mToolBar.getView().findViewById<View>(R.id.tvSwitch) as TextView
            switchView.setOnClickListener(this)
            mToolBar.getView().findViewById<View>(R.id.iv_back)
                .setOnClickListener(this)
            tvTitle =
                mToolBar.getView()
                    .findViewById(R.id.tv_title)
        }
        return mToolBar
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.iv_back -> onBackPressed()
            R.id.tvSwitch -> showHistoryTasks()
            R.id.frameLayout2 -> {
                //分类点击的事件
                if (dropdownPopup != null) {
                    // The arrow is reset to down first, and switches to up only when the popup is
                    // about to open. The popup is refreshed before each showing.
                    imageView.setImageResource(R.drawable.down)
                    if (dropdownPopup!!.isShowing) {
                        dropdownPopup!!.dismiss()
                    } else {
                        imageView.setImageResource(R.drawable.up)
                        dropdownPopup!!.refresh()
                        dropdownPopup!!.showAsDropDown(
                            frameLayout
                        )
                    }
                }
            }
        }
    }

    //分类弹窗关闭（点击外部或再次点击分类）后箭头朝下
    fun onStatePopupDismiss() {
        imageView.setImageResource(R.drawable.down)
    }

    private fun showStudyTasks() {
        // Brings back the switch that showHistoryTasks hides, so the two calls toggle between the
        // modes.
        switchView.visibility = View.VISIBLE
        tvTitle.text = "学习任务"
        presenter.loadStudyTasks()
    }

    private fun showHistoryTasks() {
        switchView.visibility = View.GONE
        tvTitle.text = "历史任务"
        presenter.loadHistoryTasks()
    }

    override fun onBackPressed() {
        // When getTaskMode returns 1, back returns to the study list instead of leaving. Any other
        // mode runs the normal back handling.
        if (presenter.getTaskMode() == 1) {
            showStudyTasks()
        } else {
            super.onBackPressed()
        }
    }

    fun setPageRefreshing(refreshing: Boolean, page: Int) {
        // The as? cast gives null when the page has no cached fragment or it is not a
        // BaseTaskListFragment. In that case, or when it has no swipe layout, nothing changes.
        val baseTaskListFragment =
            pagerAdapter.getCachedFragment(page) as? BaseTaskListFragment
        baseTaskListFragment?.mSwipeToLoadLayout?.isRefreshing = refreshing
    }
}
