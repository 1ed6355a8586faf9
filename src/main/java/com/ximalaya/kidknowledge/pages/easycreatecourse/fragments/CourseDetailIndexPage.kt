/*
 * Shows one course as a screen with a PPT display on top and a pager beneath it holding a content
 * tab and, for most courses, a comment tab. onCreate reads the course id, picks or creates the
 * comment fragment and loads course info through the view model that onAttach fetched from the
 * activity. When the course arrives, the page binds it to the host activity, settles the tab
 * count, and builds the pager, tab strip and observers after layout. Loading and error calls from
 * CourseDetailFragment switch the base loading page and a network error fragment in the content
 * container.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.bean.usercommon.ResourceType
import com.ximalaya.kidknowledge.bean.usercommon.UserComment
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment
import com.ximalaya.kidknowledge.pages.easycreatecourse.EasyCreateCourseActivity
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseInfoViewModel
import com.ximalaya.kidknowledge.pages.usercomment.UserCommentManagementFragment

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class CourseDetailIndexPage : EasyCreateCourseBaseFragment(), CourseDetailFragment.ContainerCallback {
    /**
     * Pager positions: 0 builds the content fragment and 1 returns commentFragment, matching the
     * tab titles chosen for positions 0 and 1 in createTabView.
     */
    private var contentTabPosition: Int = 0;
    private val commentTabPosition = 1
    private val selectedTabColor = Color.parseColor("#0084FF")
    private val unselectedTabColor = Color.parseColor("#191F25")
    /**
     * Null when the argument is absent or equals -1; child fragments then receive -1.
     */
    private var courseId: Long? = null
    private var viewModel: CourseInfoViewModel? = null
    private var commentFragment: UserCommentManagementFragment? = null
    /**
     * Holds the course-info subscription started in onCreate so onDestroy can cancel it.
     */
    private var disposable: Disposable? = null

    /**
     * Both showError and showLoadingIndicator use this container, so the error fragment covers the
     * content area.
     */
    override fun getContainerViewId(): Int {
        return R.id.constraintLayoutContent
    }

    override fun hideLoadingIndicator() {
        // CourseDetailFragment calls this right after showLoadingIndicator (which only clears the
        // error page) when its load starts; the loading page stays until showContent.
        showLoading()
    }

    override fun showContent() {
        hideLoading()
    }

    /**
     * Stays 2 unless the course-info check lowers it to 1, and the adapter reads it in getCount.
     */
    private var tabCount = 2

    override fun showError() {
        // Committing after the state is saved throws IllegalStateException, so the error page is
        // skipped instead.
        if (childFragmentManager.isStateSaved) {
            return
        }

        // The tag lets showLoadingIndicator find this fragment and remove it on a retry.
        childFragmentManager.beginTransaction()
            .replace(
                getContainerViewId(),
                NetWorkErrorFragment.newInstance(true),
                networkErrorFragmentTag
            )
            .commit()
    }

    override fun showLoadingIndicator() {
        if (childFragmentManager.isStateSaved) {
            return
        }

        // With no error fragment shown, nothing is committed.
        val fragment = childFragmentManager.findFragmentByTag(networkErrorFragmentTag)
        if (fragment != null) {
            childFragmentManager.beginTransaction()
                .remove(fragment)
                .commit()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This runs before onCreate, so the view model is ready for the load there; with no
        // activity it stays null and no load starts.
        this@CourseDetailIndexPage.activity?.let {
            viewModel = ViewModelProviders.of(it).get(CourseInfoViewModel::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Example: a missing key gives -1, which becomes null; 42 stays 42.
            courseId = it.getLong(courseIdArgKey, -1)
            if (courseId == -1L) {
                courseId = null
            }
        }
        // After recreation the restored comment fragment is taken; otherwise it is created up front
        // with -1 when the id is missing. The pager reuses this instance for the comment tab.
        commentFragment =
            childFragmentManager.fragments.filterIsInstance<UserCommentManagementFragment>().firstOrNull()
                ?: UserCommentManagementFragment.newInstance(courseId ?: -1, ResourceType.Course)

        // Loading runs on the io scheduler and the result is delivered on the main thread because
        // the handler touches views and the activity.
        courseId?.let {
            disposable = viewModel?.loadCourseInfo(it)
                ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.subscribe(
                    Consumer {
                        val course = it as Course
                        (activity as? EasyCreateCourseActivity)?.bindCourse(course)

                        // Only the content tab is shown for these courses
                        if (course.sourceOwnerType == 1) {
                            // Example: sourceOwnerType 1 with corpCourseStatus 1 and shelfStatus 2
                            // keeps two tabs; sourceOwnerType 1 with corpCourseStatus 3 gives one.
                            if (course.corpCourseStatus == 1) {
                                if (course.shelfStatus == 0) {
                                    tabCount = 1
                                }
                            } else {
                                tabCount = 1
                            }
                        }
                        // The pager is built only after course info arrives, so tabCount is final
                        // by then. It is built only while the view exists, and once laid out,
                        // so that the pager adds the comment tab's fragment before its view model is
                        // read (an answer that comes first waits for the layout).
                        view?.doOnLayout { setupViewPager() }

                    },
                    ErrorLogger
                )
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.easy_create_course_fragment_course_detail_index_page,
            container,
            false
        )
        // Only the first creation adds the PPT fragment; after recreation the fragment manager
        // restores it, so replacing again would create a second instance. courseId is already set
        // because onCreate runs first.
        if (savedInstanceState == null) {
            val fragment = PPTDisplayFragment.newInstance(
                courseId ?: -1
            )
            childFragmentManager.beginTransaction()
                .replace(R.id.frameLayoutPPTDisplay, fragment)
                .commit()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("快速建课")
    }

    /**
     * requireView throws when no view exists, so this is only called from the doOnLayout callback
     * in onCreate.
     */
    fun setupViewPager() {
        requireView()
            .findViewById<ViewPager>(R.id.viewPager)
            .adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return tabCount
            }

            // FragmentPagerAdapter calls this only for positions with no fragment already
            // attached, so position 1 returns the shared commentFragment, whose view model is
            // observed below.
            override fun getItem(pos: Int): Fragment {
                return if (pos == commentTabPosition) {
                    if (commentFragment == null) {
                        commentFragment = UserCommentManagementFragment.newInstance(
                            courseId ?: -1,
                            ResourceType.Course
                        )
                    }
                    commentFragment!!
                } else if (pos == contentTabPosition) {
                    // Study progress stored by newInstance yields a progress-aware content
                    // fragment; without it or without arguments, only the id is passed.
                    this@CourseDetailIndexPage.arguments?.let {
                        val arg = parseArguments(it)
                        if (arg == null) {
                            CourseDetailFragment.createWithCourseId(
                                courseId ?: -1
                            )
                        } else {
                            CourseDetailFragment.createWithStudyProgress(
                                courseId ?: -1, arg
                            )
                        }
                    } ?: CourseDetailFragment.createWithCourseId(
                        courseId ?: -1
                    )
                } else {
                    throw IllegalArgumentException("错误的item position")
                }
            }

        }

        requireView().findViewById<SmartTabLayout>(R.id.smartTabLayout).apply {
            // Each created tab reassigns numTextView, so it ends up pointing to the count label of
            // the last tab created: the comment tab with two tabs, the content tab with one.
            setCustomTabView(object : SmartTabLayout.TabProvider {
                override fun createTabView(
                    container: ViewGroup?,
                    position: Int,
                    adapter: androidx.viewpager.widget.PagerAdapter?
                ): View? {
                    if (this@apply.context == null) {
                        return null
                    }
                    val tab = AppCompatTextView(this@apply.context)
                    val title: String = when (position) {
                        0 -> {
                            "内容"
                        }
                        1 -> {
                            "评论"
                        }
                        else -> {
                            throw IllegalArgumentException()
                        }
                    }
                    var view =
                        LayoutInflater.from(container?.context)
                            .inflate(R.layout.layout_tab_course_detail, null, false)
                    val tvTitle = view.findViewById(R.id.tv_title) as TextView
                    tvTitle.text = title
                    numTextView = view.findViewById(R.id.commit_number)
                    return view
                }

            })

            setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // Restyles every tab whenever the user swipes or taps to another page.
                override fun onPageSelected(position: Int) {
                    updateTabStyles(position)
                }

            })

            setViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        }

        // Fills the count label: 3 comments give "3", an empty list gives "0", and a null list
        // throws NullPointerException. The page is the lifecycle owner, so updates stop when it is
        // destroyed.
        commentFragment?.viewModel?.comments?.observe(this, object : Observer<MutableList<UserComment>?> {
            override fun onChanged(list: MutableList<UserComment>?) {

                val count = list?.size ?: throw NullPointerException()
                val commentCount = if (count > 0) count.toString() else "0"
                numTextView.text = commentCount
            }
        })
        commentFragment?.viewModel?.comments?.observe(this, CommentListObserver)
        // The title set in onViewCreated is replaced by the course name each time course data
        // changes.
        viewModel?.courseLiveData?.observe(this, object : Observer<Course> {
            override fun onChanged(course: Course?) {
                setTitle(course?.name)
            }
        })

        val count = requireView()
            .findViewById<ViewPager>(R.id.viewPager)
            .run {
                this.adapter?.count ?: 0
            }

        // Applies the first styling with position 0, so the count label starts in the unselected
        // colour.
        for (i: Int in 0 until count) {
            updateTabStyles(0)
        }
    }

    /**
     * Tab titles follow the pager's currentItem, while the count label's colour follows the
     * position argument, using the main colour only for 1.
     */
    private fun updateTabStyles(position: Int) {
        val count = requireView()
            .findViewById<ViewPager>(R.id.viewPager)
            .run { this.adapter?.count ?: 0 }

        for (i: Int in 0 until count) {
            val view = requireView().findViewById<SmartTabLayout>(R.id.smartTabLayout).getTabAt(i)
            // Width 0 with weight 1 splits the strip evenly among the tabs; the cast requires the
            // tab strip to lay out tabs in a LinearLayout.
            val layoutParams = view.layoutParams
            (layoutParams as LinearLayout.LayoutParams).run {
                gravity = Gravity.CENTER
                weight = 1f
                width = 0
            }
            view.layoutParams = layoutParams
            val tvTitle =
                view.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title) as TextView

            val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)

            if (viewPager.currentItem != i) {
                tvTitle.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvTitle.setTextColor(resources.getColor(R.color.color_333333))
            } else {
                tvTitle.setTextColor(resources.getColor(R.color.main_c1))
                tvTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            if (position == 1) {
                numTextView.setTextColor(resources.getColor(R.color.main_c1))
            } else {
                numTextView.setTextColor(resources.getColor(R.color.color_333333))
            }
        }
    }


    /**
     * Set only in createTabView, so reading it before the tabs exist throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var numTextView: TextView

    /**
     * Compares against the pager's current item, so it needs the view and returns selectedTabColor
     * only for the visible page.
     */
    fun getTabColor(position: Int): Int {
        return if (requireView().findViewById<ViewPager>(R.id.viewPager).currentItem == position) {
            selectedTabColor
        } else {
            unselectedTabColor
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The subscription starts in onCreate, so it is disposed here rather than in onDestroyView; a
     * late result then no longer touches the activity.
     */
    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    companion object {
        /**
         * Prefixing the class name keeps this key apart from the study progress keys written into
         * the same Bundle.
         */
        val courseIdArgKey = CourseDetailIndexPage::class.java.name + ".ARG_COURSE_ID"
        const val networkErrorFragmentTag = "FRAGMENT_TAG_NETWORK_ERROR"

        fun parseArguments(bundle: Bundle): CourseDetailFragment.StudyProgress? {
            return CourseDetailFragment.getStudyProgressFromArgs(bundle)
        }

        /**
         * Study progress is written only when given, which is how getItem later chooses between
         * the two content fragment factories.
         */
        fun newInstance(
            courseId: Long,
            studyProgress: CourseDetailFragment.StudyProgress? = null
        ): CourseDetailIndexPage {
            val fragment = CourseDetailIndexPage()
            val arguments = Bundle()
            arguments.putLong(courseIdArgKey, courseId)
            studyProgress?.let {
                CourseDetailFragment.putStudyProgress(arguments, it)
            }
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Load errors are only printed here; the page does not switch to the error fragment for them.
     */
    private object ErrorLogger : Consumer<Any> {
        override fun accept(it: Any) {
            val throwable = it as Throwable
            throwable.printStackTrace()
        }
    }


    private object CommentListObserver : Observer<MutableList<UserComment>?> {


        override fun onChanged(comments: MutableList<UserComment>?) {
            onCommentsLoaded(comments)
        }


        fun onCommentsLoaded(comments: List<UserComment>?) {
            comments?.isEmpty() ?: return
        }
    }
}
