/*
 * Runs the tabbed free course page. `loadCategories` fetches the category list off the main
 * thread, and `setupPager` turns each category into a `FreeCourseListFragment` page behind a
 * `ViewPager` and `SmartTabLayout`. The view model scoped to this fragment holds two shared
 * values. `categories` drives the creation or refresh of the category popup, and `selectedIndex`
 * drives which tab looks selected. Every selection path, whether a swipe or a popup click, first
 * restyles the old index as unselected and then changes `selectedIndex`, and the observer restyles
 * the new one.
 */
package com.ximalaya.kidknowledge.pages.discover.free

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseTabFragment
import com.ximalaya.kidknowledge.bean.freecourse.FreeCourseCategory
import com.ximalaya.kidknowledge.pages.discover.free.adapter.FreeCoursePagerAdapter
import com.ximalaya.kidknowledge.pages.discover.free.model.FreeCourseViewModel
import com.ximalaya.kidknowledge.widgets.CategoryPopupWindow
import com.ximalaya.kidknowledge.widgets.ShapedImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FreeCoursePageFragment : BaseTabFragment() {
    companion object {
        private val TAG = FreeCoursePageFragment::class.java.simpleName
        fun getTag(): String {
            return TAG
        }
    }


    private var categoryPopup: CategoryPopupWindow? = null

    private var categoriesDisposable: Disposable? = null

    /**
     * `ViewModelProviders.of(this)` returns the same instance for this fragment on each call, so
     * the many calls below share state. A failure is logged and gives null, so every caller uses
     * safe calls.
     */
    fun getViewModel(): FreeCourseViewModel? {
        return try {
            ViewModelProviders.of(this).get(FreeCourseViewModel::class.java)
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
            null
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.free_course_fragment_free_course_page, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 监听分类列表变化
        getViewModel()?.categories?.observe(this, object : Observer<List<FreeCourseCategory>> {
            override fun onChanged(categories: List<FreeCourseCategory>?) {
                if (categories != null && categories.isNotEmpty()) {
                    categoryPopup?.let { popup ->
                        popup.categories = categories
                        popup.refreshCategories()
                    } ?: run {
                        showCategoryPopup(categories)
                    }
                }
            }
        })

        // 监听选中分类索引变化
        getViewModel()?.selectedIndex?.observe(this, object : Observer<Int> {
            override fun onChanged(index: Int?) {
                // Only the new index is bolded here. Un-styling the previous tab is up to whoever
                // changes the value.
                index?.let { safeIndex ->
                    updateTabStyle(safeIndex, true)
                }
            }
        })

        requireView().findViewById<SmartTabLayout>(R.id.smartTabLayout)
            .setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // nothing to do now.
                }

                // The old value has to be read and un-styled before the write, because afterwards
                // it is gone. For example, with index 0 and a swipe to page 2, tab 0 turns normal,
                // the value becomes 2, and the observer bolds tab 2.
                override fun onPageSelected(position: Int) {
                    getViewModel()?.selectedIndex?.value?.let { lastIndex ->
                        updateTabStyle(lastIndex, false)
                    }
                    getViewModel()?.selectedIndex?.value = position
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // nothing to do now.
                }

            })
        requireView().findViewById<ViewPager>(R.id.viewpager).setOffscreenPageLimit(1)
        requireView().findViewById<ShapedImageView>(R.id.tv_more).setOnClickListener {
            toggleCategoryPopup()
        }
        // This runs before any categories load, so the tab may not exist yet. In that case the
        // cast yields null and nothing changes. `setupPager` repeats the call once the tabs are
        // built.
        updateTabStyle(0, true)
        loadCategories()
    }

    private fun loadCategories() {
        showLoading()
        // `observeOn` with `true` delays errors until earlier items have been delivered. Both
        // callbacks run on the main thread, so they can touch views.
        categoriesDisposable = getViewModel()?.requestCategories()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread(), true)
            ?.subscribe({
                hideLoading()
                setupPager(it)
            }, {
                hideLoading()
                // The error view's click handler calls `loadCategories` again, which shows loading
                // and subscribes anew and replaces the stored disposable.
                showError(10, -1, null, View.OnClickListener {
                    loadCategories()
                })
            })
    }

    private fun toggleCategoryPopup() {
        // Before categories have arrived `categoryPopup` is null, so clicking the more button does
        // nothing.
        categoryPopup?.let {
            if (it.isShowing) {
                it.dismiss()
            } else {
                // 重新查询分类列表
                it.refreshCategories()
                // 在 toolbar 下弹出
                val act = activity
                // The popup opens under the toolbar only when the host is
                // `FreeCoursePageActivity`. Under any other host it stays hidden.
                if (act is FreeCoursePageActivity) {
                    act.findViewById<Toolbar>(R.id.toolbar).let { toolbar ->
                        it.showAsDropDown(toolbar)
                    }
                }
            }
        }
    }

    private fun showCategoryPopup(categories: List<FreeCourseCategory>?) {
        context?.let {
            categories?.let { list ->
                val popup = CategoryPopupWindow(list, it)
                // -1 is returned when the view model is unavailable or has no id.
                popup.selectedIdProvider = {
                    getViewModel()?.getCategoryId() ?: -1
                }
                // Clicking a category un-styles the old tab, then lets `selectCategory` update the
                // view model, and then moves the pager to whatever `selectedIndex` now holds, or 0
                // if it holds nothing.
                popup.categoryClickListener = { category ->
                    getViewModel()?.selectedIndex?.value?.let { lastIndex ->
                        updateTabStyle(lastIndex, false)
                    }
                    // update view model
                    getViewModel()?.selectCategory(category.id)
                    // change to category
                    requireView().findViewById<ViewPager>(R.id.viewpager)
                        .setCurrentItem(getViewModel()?.selectedIndex?.value ?: 0)
                    categoryPopup?.dismiss()
                }
                categoryPopup = popup
            }
        }
    }

    private fun setupPager(categories: List<FreeCourseCategory>) {
        val tabs = ArrayList<Pair<String, FreeCourseListFragment>>()
        categories.forEach {
            // Only the tab title falls back to an empty string. The page itself receives the name
            // as it is, so it may be null.
            val name = it.name ?: ""
            val fragment = FreeCourseListFragment.newInstance(it.id, it.name)
            tabs.add(Pair(name, fragment))
        }

        // Writing the list makes the `categories` observer build or refresh the popup.
        getViewModel()?.categories?.value = categories

        requireView().findViewById<ViewPager>(R.id.viewpager).setAdapter(object :
            FreeCoursePagerAdapter(childFragmentManager) {
            override fun getTabList(): MutableList<Pair<String, FreeCourseListFragment>> {
                return tabs
            }
        })

        // The tab layout is bound after the adapter is set, so it builds one tab per page from the
        // adapter's titles.
        requireView().findViewById<SmartTabLayout>(R.id.smartTabLayout)
            .setViewPager(requireView().findViewById(R.id.viewpager))
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter?.notifyDataSetChanged()
        // Page 0 is styled as selected after the tabs are rebuilt, since the earlier styling
        // applied to tabs that no longer exist.
        updateTabStyle(0, true)
    }

    /**
     * The styling reaches a tab only if that tab's view is a `TextView`. Otherwise the safe cast
     * gives null and the tab is left unchanged. Clearing the background removes any drawable the
     * tab view carried.
     */
    private fun updateTabStyle(index: Int, isSelected: Boolean) {
        this.context?.let {
            val textColor =
                if (isSelected) ContextCompat.getColor(it, R.color.color_0084FF) else ContextCompat.getColor(it, R.color.text_c1)
            val typeface =
                if (isSelected) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(Typeface.NORMAL)
            (requireView().findViewById<SmartTabLayout>(R.id.smartTabLayout).getTabAt(index) as? TextView)?.setTypeface(
                typeface
            )
            (requireView().findViewById<SmartTabLayout>(R.id.smartTabLayout).getTabAt(index) as? TextView)?.setTextColor(
                textColor
            )
            (requireView().findViewById<SmartTabLayout>(R.id.smartTabLayout).getTabAt(index) as? TextView)?.background =
                null
        }
    }

    override fun onDestroyView() {
        // Disposing here keeps a late result from calling `requireView()` after the view is gone.
        categoriesDisposable?.dispose()
        categoriesDisposable = null
        super.onDestroyView()
    }

    override fun getContentFrameLayout(): Int {
        return R.id.content_framelayout
    }
}
