/*
 * Hosts the easy course-creation flow as a single activity whose pages are fragments, starting
 * with one chosen from the launch intent extras (create, edit or detail, with a fallback page when
 * the course ID is missing). Each page goes through replaceFragment, which puts it in the
 * container and adds it to one named back stack; a back-stack listener finishes the activity once
 * that stack becomes empty. Fragments register themselves through setDetailIndexFragment and
 * setCourseBaseFragment so that the toolbar back button and the system back key can ask them
 * first. The share button opens ShareDialogFragment, and the activity answers that dialog by
 * forwarding to shareListener and by keeping the web media and poster info it is handed.
 * bindCourse decides whether the share button is shown and whether a tap shares or only shows a
 * tip.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.umeng.socialize.media.UMWeb
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.TouchBaseActivity
import com.ximalaya.kidknowledge.bean.course.CourseBean
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.pages.HaiBaoActivity
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.BackPressHandler
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.CourseDetailFragment
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.CourseDetailIndexPage
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.CourseInfoFragment
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.CreateCourseFragment
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.Dismissible
import com.ximalaya.kidknowledge.pages.share.ShareDialogFragment
import com.ximalaya.kidknowledge.utils.KidUtils
import com.ximalaya.kidknowledge.widgets.ToastUtils
import java.lang.ref.WeakReference
import java.util.ArrayList

class EasyCreateCourseActivity : TouchBaseActivity(), ShareDialogFragment.CourseInfoProvider {

    companion object {
        private const val TAG = "com.ximalaya.kidknowledge.pages.easycreatecourse.EasyCreateCourseActivity"
        // 创建课程
        const val FRAGMENT_TYPE_CREATE = 0
        // 编辑课程
        const val FRAGMENT_TYPE_EDIT = 1
        // 课程详情页
        const val FRAGMENT_TYPE_DETAIL = 2

        const val EXTRA_FOR_FRAGMENT_TYPE = "$TAG.EXTRA_FOR_FRAGMENT_TYPE"
        const val EXTRA_FOR_COURSE_ID = "$TAG.EXTRA_FOR_COURSE_ID"

        const val REQUEST_CODE = 1000

        fun createCourseIntent(context: Context): Intent {
            val intent = Intent(context, EasyCreateCourseActivity::class.java)
            intent.putExtra(EXTRA_FOR_FRAGMENT_TYPE, FRAGMENT_TYPE_CREATE)
            return intent
        }

        fun createHybridIntent(context: Context): Intent {
            val intent = Intent(context, HybridActivity::class.java)
            intent.putExtra("url", KidUtils.getCreateCourseUrl())
            return intent
        }

        fun createEditIntent(context: Context, courseId: Long): Intent {
            val intent = Intent(context, EasyCreateCourseActivity::class.java)
            intent.putExtra(EXTRA_FOR_COURSE_ID, courseId)
            intent.putExtra(EXTRA_FOR_FRAGMENT_TYPE, FRAGMENT_TYPE_EDIT)
            return intent
        }

        fun createDetailIntent(
            context: Context,
            courseId: Long,
            detailArgs: CourseDetailFragment.StudyProgress? = null
        ): Intent {
            val intent = Intent(context, EasyCreateCourseActivity::class.java)
            intent.putExtra(EXTRA_FOR_FRAGMENT_TYPE, FRAGMENT_TYPE_DETAIL)
            intent.putExtra(EXTRA_FOR_COURSE_ID, courseId)

            if (detailArgs != null) {
                val extras = Bundle()
                CourseDetailFragment.putStudyProgress(extras, detailArgs)
                intent.putExtras(extras)
            }

            return intent
        }

        private fun readDetailArgs(bundle: Bundle): CourseDetailFragment.StudyProgress? {
            return CourseDetailFragment.getStudyProgressFromArgs(bundle)
        }

        private fun readCourseId(bundle: Bundle): Long? {
            // A stored -1 counts as "no ID", so createEditIntent(context, -1) later falls back to
            // CourseInfoFragment in showFragmentForType.
            val courseId = bundle.getLong(EXTRA_FOR_COURSE_ID, -1)
            return if (courseId == -1L) null
            else courseId
        }

        private fun readFragmentType(bundle: Bundle): Int {
            // A bundle without a type opens the create page.
            return bundle.getInt(EXTRA_FOR_FRAGMENT_TYPE, FRAGMENT_TYPE_CREATE)
        }
    }

    private val fragmentBackStackName =
        EasyCreateCourseActivity::class.java.name + ".fragmentBackStackName"
    private val fragmentTagRoot = EasyCreateCourseActivity::class.java.name + ".fragmentTagRoot"
    @IdRes
    private val containerId = com.airbnb.lottie.R.id.content
    /**
     * Once bindCourse sets this to false, nothing in this class sets it back to true.
     */
    private var shareEnabled = true

    /**
     * Whether the publish-success page has left this activity.
     */
    var isDetached = false

    var shareListener: ShareDialogFragment.ResourceInfoProvider? = null
    var shareWeb: UMWeb? = null
    private var haiBaoInfo: HaiBaoActivity.HaiBaoInfo? = null

    /**
     * Reports 0 when no fragment has set shareListener.
     */
    override val resourceId: Long
        get() = shareListener?.resourceId ?: 0

    override val resourceType: ShareDialogFragment.ShareType?
        get() = shareListener?.resourceType

    /**
     * A course is reported only if the current shareListener also implements CourseInfoProvider;
     * otherwise this is null.
     */
    override val courseBean: CourseBean?
        get() = (shareListener as? ShareDialogFragment.CourseInfoProvider)?.courseBean

    override fun setWebMedia(media: UMWeb) {
        shareWeb = media
    }

    override fun addDownloadTask(haiBaoInfo: HaiBaoActivity.HaiBaoInfo) {
        this.haiBaoInfo = haiBaoInfo
    }

    override fun getShareInfo2(): HaiBaoActivity.HaiBaoInfo? {
        return haiBaoInfo
    }

    override val webMedia: UMWeb?
        get() = shareWeb

    private lateinit var course: Course

    private var courseBaseRef: WeakReference<BackPressHandler>? = null
    private var detailIndexRef: WeakReference<Dismissible>? = null

    /**
     * The setter writes straight to the toolbar title view. initToolbar also copies whatever value
     * is already set when the toolbar is built.
     */
    var pageTitle: String? = null
        set(value) {
            field = value

            val titleTv: AppCompatTextView = findViewById(R.id.textViewTitle)
            titleTv.text = value
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.easy_create_course_activity_base)

        initToolbar()

        // Every page is pushed with addToBackStack, including the first one. Popping the last
        // entry would otherwise leave an empty container, so the activity closes instead.
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                if (supportFragmentManager.backStackEntryCount == 0) {
                    // 最后一个页面回退时，关闭Activity
                    finish()
                }
            }
        })

        // Only on first creation: after recreation the fragment manager restores the pages and the
        // back stack itself, and showing the first page again would stack a duplicate.
        if (savedInstanceState == null) {
            val intent = intent
            val bundle = intent.extras
            // createHybridIntent targets HybridActivity, so only the other three factories lead
            // here. Without extras there is no page to show.
            if (bundle == null) {
                Toast.makeText(this, "缺少必要参数页面打开失败", Toast.LENGTH_LONG).show()
                finish()
                return
            }

            // 根据打开页面的需要，展示不同的Fragment
            val type = readFragmentType(bundle)
            showFragmentForType(type, bundle)
        }
        // Registered on every creation, including recreation. When sharing is disabled, a tap
        // shows the tip string instead of the dialog.
        findViewById<AppCompatImageView>(R.id.shareView).setOnClickListener{
            if(shareEnabled){
                ShareDialogFragment.newInstance(false)
                        .show(supportFragmentManager, ShareDialogFragment::class.java.simpleName)
            }else{
                ToastUtils.showToast(this@EasyCreateCourseActivity, this@EasyCreateCourseActivity.resources.getString(R.string.tips_statu))
            }
        }

    }

    /**
     * Shows the share button unless shelfStatus is 0. Example: sourceOwnerType 1, shelfStatus 2
     * and corpCourseStatus 1 give a visible button whose tap only shows the tip. The same owner
     * type with both statuses at 1 leaves sharing as it was.
     */
    fun bindCourse(data: Course) {
        course = data
        if (course?.shelfStatus != 0) {
            findViewById<AppCompatImageView>(R.id.shareView).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.shareView).visibility = View.GONE
        }

        if (course != null
            && course.sourceOwnerType == 1
        ) {
            if (course.shelfStatus != 1
                || course.corpCourseStatus != 1) {
                shareEnabled = false
            }
        }
    }

    /**
     * Whatever page is chosen is tagged fragmentTagRoot and is the bottom back-stack entry, so
     * popping it closes the activity. Both the edit and detail types need a course ID; the detail
     * page additionally takes study progress when the intent carried it.
     */
    fun showFragmentForType(type: Int, bundle: Bundle) {
        val fragment: Fragment

        when (type) {
            FRAGMENT_TYPE_CREATE -> {
                // 创建课程
                fragment = CreateCourseFragment.newInstance(null)
            }
            FRAGMENT_TYPE_EDIT -> {
                // 编辑课程
                val courseId = readCourseId(bundle)
                fragment =
                    if (courseId != null) CreateCourseFragment.newInstance(courseId)
                    // 容错：缺少课程ID时展示 CourseInfoFragment
                    else CourseInfoFragment()
            }
            FRAGMENT_TYPE_DETAIL -> {
                // 课程管理
                val courseId = readCourseId(bundle)
                val args = readDetailArgs(bundle)
                fragment =
                    if (courseId != null) {
                        if (args != null) CourseDetailIndexPage.newInstance(courseId, args)
                        else CourseDetailIndexPage.newInstance(courseId)
                    }
                    // 容错：缺少课程ID时展示 CourseInfoFragment
                    else CourseInfoFragment()
            }
            else -> fragment = CourseInfoFragment()
        }

        replaceFragment(fragment, fragmentTagRoot)
    }

    /**
     * 回退到第一条回退栈记录（根页面）
     */
    fun popToRoot() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            // Flags 0 make the pop non-inclusive: entries above the first one are removed and the
            // root page stays shown. With an empty stack nothing happens.
            supportFragmentManager.popBackStack(supportFragmentManager.getBackStackEntryAt(0).id, 0)
        }
    }

    private fun initToolbar() {
        val toolBar: Toolbar = findViewById(R.id.toolBar)
        setSupportActionBar(toolBar)

        val titleTv: AppCompatTextView = findViewById(R.id.textViewTitle)
        titleTv.text = pageTitle

        val backIv: AppCompatImageView = findViewById(R.id.imageViewBack)

        backIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A registered Dismissible answering true to canDismiss keeps the current page. A
                // false answer, or no registered fragment, pops one page.
                if (detailIndexRef?.get()?.canDismiss() != true) {
                    goBack()
                }
            }

        })
    }

    fun replaceFragment(fragment: Fragment, tag: String? = null) {
        // All entries share one back-stack name. Each call adds one entry, so one goBack undoes
        // one replaceFragment.
        supportFragmentManager.beginTransaction()
            .replace(containerId, fragment, tag)
            .addToBackStack(fragmentBackStackName)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commit()
    }

    fun goBack() {
        supportFragmentManager.popBackStack()
    }

    /**
     * Leaves the PPT page that called it, back to the page below.
     */
    fun clearPpts() {
        // Pops a single entry, like the toolbar back button.
        goBack()
    }

    fun toggleKeyboard(show: Boolean, view: View) {
        val methodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        methodManager?.let {
            if (show) {
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT. Hiding needs the view's window
                // token, so the view must be attached.
                methodManager.showSoftInput(view, 1)
            } else {
                methodManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    /**
     * 控制返回按钮是否展示
     */
    fun setBackVisible(visible: Boolean) {
        findViewById<AppCompatImageView>(R.id.imageViewBack).visibility =
            if (visible) View.VISIBLE
            else View.INVISIBLE
    }

    override fun onBackPressed() {
        // Runs queued fragment commits first, so the back stack and the registered fragments match
        // what is on screen before back is handled.
        supportFragmentManager.executePendingTransactions()

        // A BackPressHandler that returns true from hideLoadingIndicator consumes the press.
        // Otherwise the default handling pops the back stack, and popping the root page ends the
        // activity through the back-stack listener.
        if (courseBaseRef?.get()?.hideLoadingIndicator() != true) {
            super.onBackPressed()
        }
    }

    /**
     * Returns the intent unchanged.
     */
    override fun convertRouter(intent: Intent?): Intent? {
        return intent
    }

    fun getContainerId(): Int = containerId

    /**
     * Copies the current children of the toolbar's right area; the result is an empty array when
     * that layout is absent. Together with setRightAreaViews, a caller can save and later restore
     * that area.
     */
    fun getRightAreaViews(): Array<View>? {
        val views = ArrayList<View>()

        for (i in 0 until (findViewById<LinearLayoutCompat>(R.id.linearLayoutCompatRightArea)?.childCount ?: 0)) {
            val view = findViewById<LinearLayoutCompat>(R.id.linearLayoutCompatRightArea).getChildAt(i)
            views.add(view)
        }

        return views.toTypedArray()
    }

    fun setRightAreaViews(views: Array<View>?) {
        // Clears the area first, so passing null or an empty array leaves it empty.
        findViewById<LinearLayoutCompat>(R.id.linearLayoutCompatRightArea)?.removeAllViews()

        views?.forEach { findViewById<LinearLayoutCompat>(R.id.linearLayoutCompatRightArea)?.addView(it) }
    }

    fun setDetailIndexFragment(detailIndexFragment: Dismissible?) {
        // Held weakly so this activity does not keep a finished fragment alive. Passing null
        // unregisters it.
        this.detailIndexRef = if (detailIndexFragment != null) WeakReference(detailIndexFragment) else null
    }

    fun setCourseBaseFragment(courseBaseFragment: BackPressHandler?) {
        this.courseBaseRef = if (courseBaseFragment != null) WeakReference(courseBaseFragment) else null
    }

}
