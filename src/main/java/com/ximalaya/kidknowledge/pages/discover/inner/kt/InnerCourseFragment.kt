/*
 * Shows the inner course page as one mixed list: an optional dismissible entrance row, a category
 * row, then courses or a share placeholder. When loading ends, onLoadingHidden rebuilds the list
 * from the presenter's two cached results, and showCourses inserts later pages before the last
 * item. A delayed pass then shortens the category row to what its flow layout fits and ends it
 * with a "更多" tag. Dismissing the entrance is stored in shared preferences, so the entrance stays
 * hidden on later visits.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.kt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.ximalaya.kidknowledge.bean.category.BaseCategoriesBean
import com.ximalaya.kidknowledge.bean.category.BaseCategory
import com.ximalaya.kidknowledge.bean.category.InnerCourseCategoriesBean
import com.ximalaya.kidknowledge.bean.course.CourseBean
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseBean
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseDataBean
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener
import com.ximalaya.kidknowledge.pages.discover.basekt.BaseDiscoverContentFragment
import com.ximalaya.kidknowledge.pages.discover.inner.CourseViewBinder

class InnerCourseFragment : BaseDiscoverContentFragment(), OnItemClickListener, CourseListView {

    override fun loadData() {
        // Loading is left to the presenter, which is given this fragment.
        presenter = InnerCoursePresenter(this)
    }

    override fun initAdapter() {

        val courseBinder = CourseViewBinder(activity).apply {
            setOnItemClickListener(this@InnerCourseFragment)
        }

        val entranceBinder = EasyCourseEntranceBinder().apply {
            // Removes only the first EasyCourseEntrance found, refreshes the whole list and
            // records the dismissal, so isEntranceShown later reports false.
            onClick = {
                val iterator = items.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next() is EasyCourseEntrance) {
                        iterator.remove()
                        adapter.notifyDataSetChanged()
                        saveEntranceDismissed()
                        break
                    }
                }
            }
        }

        adapter.register(EasyCourseEntrance::class.java, entranceBinder)
        adapter.register(CourseBean::class.java, courseBinder)
        // Relies on categoryBinder having been set by initViews.
        adapter.register(BaseCategoriesBean::class.java, categoryBinder)
        adapter.register(CourseShareView::class.java,NoInnerCourseAdapter())
    }

    /**
     * 标记用户是否看过了引导
     */
    private fun saveEntranceDismissed() {
        context?.apply {
            // Stores false under the entrance key; isEntranceShown reads it with a default of
            // true, so the entrance appears until it is first dismissed. Nothing is stored while
            // there is no context.
            getSharedPreferences(PREFS_NAME_INNER_COURSE, Context.MODE_PRIVATE)?.edit()
                    ?.putBoolean(PREFS_NAME_EASY_COURSE_ENTRANCE, false)?.apply()
        }
    }

    override fun onLoadingHidden() {
        // 判断是否有数据
        // 如果没有,就显示否则添加 类别 和 课程，在 recyclerview 尾部是否添加尾部
        val (innerCourseCategoriesBean, firstItem) = getPageData()

        // The page counts as empty only when both sources lack data; then paging resets to 0 and
        // the shared empty page is shown.
        if ((innerCourseCategoriesBean?.data == null || innerCourseCategoriesBean.data?.size == 0)
                && (firstItem?.data == null || firstItem.data?.dataList == null || firstItem.data?.dataList?.size == 0)) {
            page = 0
            items.clear()
            adapter.notifyDataSetChanged()
            // 显示通的空白页
            showError(20, -1, "暂无课程",null)
            return
        }
        items.clear()

        // A null result (no context) counts as shown; only a stored false hides the entrance.
        if (isEntranceShown() != false)
            items.add(EasyCourseEntrance())

        //顶部的分类数据
        if (innerCourseCategoriesBean?.data != null && innerCourseCategoriesBean?.data!!.size > 0)
            innerCourseCategoriesBean.getBaseCategory()?.apply {
                items.add(this)
            }

        //课程数据
        if (firstItem?.data?.dataList != null && firstItem?.data!!.dataList!!.size > 0) {
            items.addAll(firstItem.data!!.dataList!!)
            // Footer 1010 is chosen while totalCount is larger than page, otherwise 1021; for
            // example, totalCount 30 with page 0 picks 1010.
            if (firstItem.data!!.totalCount > page) {
                recycleView?.addFooter(1010)
            } else {
                recycleView?.addFooter(1021)
            }
        }else{
            // With no courses, a CourseShareView placeholder takes the place of the course
            // section.
            items.add(CourseShareView())
        }

        adapter.notifyDataSetChanged()
        // The 100 ms delay gives the category row a chance to bind first; addMoreCategory returns
        // early while the binder has no bound holder.
        recycleView?.postDelayed({
            addMoreCategory(innerCourseCategoriesBean)
        }, 100)
    }

    /**
     * 是否显示看完以后显示的界面
     */
    private fun isEntranceShown(): Boolean? {
        // Null when the fragment has no context; otherwise the stored flag, which defaults to
        // true.
        return context?.getSharedPreferences(PREFS_NAME_INNER_COURSE, Context.MODE_PRIVATE)?.getBoolean(PREFS_NAME_EASY_COURSE_ENTRANCE, true)
    }

    override fun showCourses(bean: ListCourseDataBean?) {
        // A null bean shows the loading footer and an empty list shows the error footer; neither
        // path resets isLoadingMore.
        if (bean?.dataList == null || bean.dataList.size == 0) {
            if (bean == null) {
                recycleView?.showLoadingFooter()
            } else {
                recycleView?.showErrorFooter()
            }
            adapter.notifyDataSetChanged()
            return
        }
        // New courses go in before the current last item, and page becomes that item's new index;
        // for example, 10 items plus 5 new ones gives page 14.
        items.addAll(items.size - 1, bean.dataList)
        page = items.size - 1

        recycleView?.showEndFooter()
        adapter.notifyDataSetChanged()
        isLoadingMore = false
    }

    override fun initViews() {
        // The navigator opens the inner course page for tapped categories and is registered in
        // initAdapter.
        categoryBinder = CategoryNavigator(activity as Activity)
    }

    override fun onItemClick(view: View, position: Int) {
        val obj = items[position]
        if (obj is CourseBean) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"))
            intent.putExtra("courseId", obj.courseId)
            activity?.startActivity(intent)
        }
    }

    override fun onVisible() {
        SimpleTrackHelper.getInstance().recordInnerCoursePage()
    }

    /**
     * 获取分页数据
     */
    private fun getPageData(): Pair<InnerCourseCategoriesBean?, ListCourseBean?> {
        // The presenter's lastItem is read as the category data and its firstItem as the course
        // list; a value of another type becomes null through the safe casts.
        val firstItem = presenter?.lastItem
        val lastItem = presenter?.firstItem

        return Pair(firstItem as? InnerCourseCategoriesBean, lastItem as? ListCourseBean)
    }

    /**
     * 添加更多类别
     */
    private fun addMoreCategory(categories: InnerCourseCategoriesBean?) {

        try {

            if (categoryBinder.boundHolder == null) return

            if (items.size == 0) return

            // 获取类别
            var categoryIndex = 0
            // Finds the first BaseCategoriesBean in the list and keeps its index for the later
            // replacement.
            val tempCategory = (0 until items.size)
                    .firstOrNull {
                        if (items[it] is BaseCategoriesBean) {
                            categoryIndex = it
                            true
                        } else false
                    }
                    ?.run {
                        items[this] as BaseCategoriesBean
                    }

            //判断是否已经展示了更多了
            val categoryData = tempCategory?.data
            val size = categoryData?.size
            // A row that already ends in "更多" was shortened before, so a repeat call returns here.
            if (size != null
                    && tempCategory?.data?.get(size - 1)?.categoryName.equals("更多")) {
                return
            }

            // 判断是否是否有更多的分类数据
            val lastColumn =
                    (categoryBinder.boundHolder!!.flowLayout.lines
                            ?.run {
                                // Counts the tags laid out across all flow layout lines; the bare
                                // returns leave addMoreCategory entirely when lines is null or
                                // empty.
                                this.size.let {
                                    if (it == 0) return
                                    var count = 0
                                    (0 until it)
                                            .forEach {
                                                count += this[it].getViews().size
                                            }
                                    count

                                }
                            } ?: return)

            if ((size ?: 0) > lastColumn) {

                // 构建一个类别实体类
                val tempCategories = BaseCategoriesBean()
                if (tempCategories.data == null) tempCategories.data = ArrayList()

                //判断最后一个类别字符长度,来决定要不要删除最后标签
                val droppedTagCount = (tempCategory?.data?.get(lastColumn - 1)?.categoryName?.length ?: 0).let {
                    // If the last visible tag's name is longer than 3 characters, one tag is
                    // dropped, otherwise two, to make room for "更多"; for example, 8 visible tags
                    // with a 4-character last name keep 7 categories plus "更多".
                    if (it > 3) 1 else 2
                }

                //添加一部分类别到临时的类别里
                (0 until lastColumn - droppedTagCount)
                        .forEach {
                            // Copies come from the categories argument, not from the row's own
                            // data, and a missing tagId becomes -1.
                            val category = categories?.data!![it]
                            tempCategories.data!!.add(BaseCategory(category.tagId?:-1, category.name))
                        }
                //添加 更多
                tempCategories.data!!.add(BaseCategory(-1, "更多"))

                //最终替换
                items[categoryIndex] = tempCategories
                adapter.notifyDataSetChanged()

            }
        } catch (e: Exception) {
            // Any exception is printed and swallowed.
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * The preference file name, and the key that holds the entrance flag.
         */
        const val PREFS_NAME_INNER_COURSE = "NAME_SHARED_PREFERENCES_INNER_COURSE"
        const val PREFS_NAME_EASY_COURSE_ENTRANCE = "NAME_SHARED_PREFERENCES_EASY_COURSE_ENTRANCE_INNER_COURSE"

    }
}
