/*
 * Hosts two tabbed course lists, published and unpublished, in a ViewPager inside a
 * SmartTabLayout. The starting page comes from the "index" argument. An activity-scoped
 * CourseListViewModel can also switch pages through its tab index LiveData. Each page change
 * restyles both tabs, so the selected tab is bold and blue and the other is normal in text_c1. The
 * styling assumes exactly two pages, matching the adapter's count.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseListViewModel

/**
 * 已发布 / 未发布课程列表的 ViewPager 容器
 */
class WeikeCourseViewPagerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.easy_create_course_fragment_course_list_container, container, false)
    }

    /**
     * Any position other than 0 maps to the unpublished list, so the adapter depends on getCount
     * staying 2.
     */
    class CoursePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(i: Int): Fragment {
            when (i) {
                0 -> return PublishedWeikeCourseListContainerFragment()
                else -> {
                    return UnpublishedWeikeCourseListContainerFragment()
                }
            }
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getPageTitle(i: Int): CharSequence {
            return when (i) {
                0 -> "已发布"
                else -> {
                    return "未发布"
                }
            }
        }
    }

    /**
     * Updated by onPageSelected and holds the ViewPager position last selected.
     */
    var selectedPage = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = CoursePagerAdapter(childFragmentManager)
        view.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                selectedPage = position
                // The range 0..1 must match getCount; a third page would keep its default style.
                for (i in 0..1) {
                    val tabLayout = requireView().findViewById<SmartTabLayout>(R.id.smartTabLayout)
                    val tab = tabLayout.getTabAt(i)
                    val tabText = tab.findViewById<android.widget.TextView>(R.id.custom_text)
                    if (i == position) {
                        tabText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        tabText.setTextColor(resources.getColor(R.color.color_0084FF))
                    } else {
                        tabText.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        tabText.setTextColor(resources.getColor(R.color.text_c1))
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        // The double bang (!!) throws if the fragment was created without arguments, and "index"
        // defaults to 0 when the key is absent.
        var index = arguments!!.getInt("index", 0)
        view.findViewById<SmartTabLayout>(R.id.smartTabLayout).setViewPager(view.findViewById(R.id.viewPager))
        // The SmartTabLayout's first child is its tab strip, and clearing each tab's background
        // removes the default press highlight.
        if (view.findViewById<SmartTabLayout>(R.id.smartTabLayout).childCount > 0) {
            val tabStrip = view.findViewById<SmartTabLayout>(R.id.smartTabLayout).getChildAt(0)

            if (tabStrip is ViewGroup) {
                val childCount = tabStrip.childCount
                for (i in 0 until childCount) {
                    val tabView = tabStrip.getChildAt(i)

                    //设置item背景的空值
                    tabView.background = null
                }
            }
            // Tab 0 is styled by hand because ViewPager starts at page 0, and selecting page 0
            // again later does not call onPageSelected.
            view.findViewById<SmartTabLayout>(R.id.smartTabLayout).getTabAt(0).findViewById<TextView>(R.id.custom_text).apply {
                setTextColor(this@WeikeCourseViewPagerFragment.resources.getColor(R.color.color_0084FF))
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            }
        }

        activity?.let {
            ViewModelProviders.of(it).get(CourseListViewModel::class.java).let {
                it.tabIndexLiveData().observe(viewLifecycleOwner, object : Observer<Int?> {
                    override fun onChanged(tabIndex: Int?) {
                        // Values other than 0 or 1 are ignored, so they cannot point past the two
                        // pages.
                        if (tabIndex != null && (tabIndex == 0 || tabIndex == 1)) {
                            requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(tabIndex, true)
                        }
                    }
                })
            }
        }
        // If the index is 1, the page changes and onPageSelected restyles the tabs; if a tab index
        // is already held in the LiveData, it is delivered once the view lifecycle starts and wins
        // over this index.
        view.findViewById<ViewPager>(R.id.viewPager).setCurrentItem(index, true)
    }

    // 按当前页索引请求另一页的列表
    private fun selectTab(index: Int) {
        activity?.let {
            ViewModelProviders.of(it).get(CourseListViewModel::class.java).let {
                // The courses requested are the other page's: index 0 loads with 1 and index 1
                // loads with 0, and any other index loads nothing.
                when (index) {
                    0 -> {
                        it.loadCourses(1, this, true)
                    }
                    1 -> {
                        it.loadCourses(0, this, true)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
