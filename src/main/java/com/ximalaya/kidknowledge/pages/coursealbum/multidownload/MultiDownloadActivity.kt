/*
 * Lets the user pick lessons of one course, one page at a time, and queue them for download. The
 * course arrives as an intent extra, and pull-to-refresh drives all loading. Each refresh requests
 * one page of lessons, starting at pageIndex * pageSize, pairs it with the course's download
 * records, and fills the adapter and the page label on the main thread. The page picker fragment
 * changes pageIndex and starts a new refresh. The download button saves the selection, split into
 * audio and video, then returns RESULT_OK and opens the downloading screen, asking for
 * confirmation first when Wi-Fi is off.
 */
package com.ximalaya.kidknowledge.pages.coursealbum.multidownload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.bean.MediaType
import com.ximalaya.kidknowledge.bean.course.CourseBean
import com.ximalaya.kidknowledge.bean.lessson.LessonBean
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonBean
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.pages.downloading.DownloadingActivity
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager
import com.ximalaya.kidknowledge.storage.dao.ContentItem
import com.ximalaya.kidknowledge.utils.DownloadHelper
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils
import com.ximalaya.ting.android.opensdk.util.NetworkType
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_multi_download.*

class MultiDownloadActivity : AppCompatActivity() {

    // Once the picker has been opened, this stays non-null even after the fragment is removed, so
    // isAdded, not null, tells whether the picker is showing.
    private var pageIndexFragment: PageIndexFragment? = null

    // Every launcher puts the course under EXTRA_KEY_COURSE_BEAN, which readCourseFromIntent reads
    // back in onCreate.
    companion object Launcher {

        const val EXTRA_KEY_COURSE_BEAN = "CourseBean"
        private const val DEFAULT_INDEX = 0
        /**
         * Number of lessons fetched per request, which is also the width of each page range.
         */
        private const val DEFAULT_PAGE_SIZE = 50
        const val REQUEST_CODE = 1000

        fun launch(context: Context, courseBean: CourseBean) {
            val intent = Intent(context, MultiDownloadActivity::class.java)
            intent.putExtra(EXTRA_KEY_COURSE_BEAN, courseBean)
            context.startActivity(intent)
        }

        fun launchForResult(activity: Activity, courseBean: CourseBean, requestCode: Int) {
            val intent = Intent(activity, MultiDownloadActivity::class.java)
            intent.putExtra(EXTRA_KEY_COURSE_BEAN, courseBean)
            activity.startActivityForResult(intent, requestCode)
        }

        fun launchForResult(fragment: Fragment, courseBean: CourseBean, requestCode: Int) {
            // A fragment with no context is not attached, so the launch is skipped silently.
            val context = fragment.context ?: return
            val intent = Intent(context, MultiDownloadActivity::class.java)
            intent.putExtra(EXTRA_KEY_COURSE_BEAN, courseBean)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    // 课程对象
    lateinit var course: CourseBean
    // 课程分页数
    var pageIndex: Int = DEFAULT_INDEX
    // Used both as the request count and as the range width in buildPageRanges, so the two always
    // agree.
    var pageSize: Int = DEFAULT_PAGE_SIZE
    // 课程列表总数
    var totalCount: Int = 0
    // 单条数据时整个是否需要分页
    val hasMorePages get() = totalCount > pageSize
    // 下载列表适配器
    lateinit var adapter: DownloadListAdapter
    // 下载服务
    val downloadService: CourseDownloadManager? by lazy {
        // The manager is looked up once, on first use, from the application's service registry,
        // and is dereferenced with !! during refresh.
        MainApplication.getInstance().getService(ServiceKeys.downloadKey) as CourseDownloadManager?
    }
    // 课程列表请求的订阅
    private val disposables = CompositeDisposable()

    // Only builds the Single; no request is sent until refresh subscribes to it.
    fun requestLessonList(
        courseId: Long,
        mediaType: Int,
        beginIndex: Int,
        pageSize: Int
    ): Single<ListLessonBean>? {
        return QxtRetrofitManager.getInstance().serverApi.listLessons(
            courseId,
            beginIndex,
            pageSize,
            mediaType,
            1
        )
    }

    // 根据总的数据来组合分页数
    private fun buildPageRanges(): List<Pair<Int, Int>>? {
        // totalCount stays 0 until a response reports it, so before the first successful load
        // there are no ranges and the picker cannot open.
        if (pageSize <= 0 || totalCount <= 0) return null

        var left = 1
        val pageRanges = mutableListOf<Pair<Int, Int>>()
        // Ceiling division, e.g. totalCount 120 and pageSize 50 give 2 + 1 = 3 pages.
        val pageCount: Int = (totalCount / pageSize + if (totalCount % pageSize == 0) 0 else 1)
        // Ranges are 1-based and inclusive, and the last one ends at totalCount, e.g. (1,50),
        // (51,100), (101,120).
        for (i in 0 until pageCount) {
            if (i != pageCount - 1) {
                val right = left + pageSize - 1
                pageRanges.add(Pair(left, right))
                left += pageSize
            } else {
                pageRanges.add(Pair(left, totalCount))
            }
        }

        return pageRanges
    }

    private fun showToast(message: String) {
        ToastUtils.messageToast(baseContext, message, Toast.LENGTH_SHORT)
    }

    private fun getRecyclerView(): RecyclerView = swipe_target

    // drop = true turns the arrow 180 degrees to mark the picker as open; the rotation is animated
    // unless shouldAnim is false.
    private fun updatePageIndexArrow(drop: Boolean, shouldAnim: Boolean = true) {
        if (shouldAnim)
            TransitionManager.beginDelayedTransition(linearLayoutChoosePageIndex)

        imageViewPageIndexArrow.rotation = if (drop) 180f else 0f
    }

    private fun removePageIndexFragment() {
        val fragment = pageIndexFragment
        // Only a fragment that is currently attached is removed.
        if (fragment != null && fragment.isAdded) {
            supportFragmentManager.beginTransaction()
                .remove(fragment).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the first refresh at the end of onCreate, because the refresh reads the
        // lateinit course.
        readCourseFromIntent()

        setContentView(R.layout.activity_multi_download)

        setSupportActionBar(toolbar)
        imageViewBack.setOnClickListener {
            finish()
        }

        adapter = DownloadListAdapter(baseContext).apply {

            // Keeps the select-all box in step with the adapter; the comparison avoids setting the
            // box when it already matches, which would fire its change listener again.
            onAllCheckedChanged = {
                if (checkBoxChooseAll.isChecked != it) {
                    checkBoxChooseAll.isChecked = it
                }
            }

            // Audio lessons count downloadSize, and video-only lessons count the size of their
            // first definition, or 0 if there is none. For example, two audio lessons of 1000 and
            // 2000 give a summary of 2 items and 3000 formatted as a file size.
            onSelectionChanged = { selections ->

                val sizes = selections.map {
                    if (it is LessonBean) {
                        if (it.hasAudio) it.downloadSize
                        else if (it.hasVideo) it.definitions?.firstOrNull()?.size?.toInt() ?: 0
                        else 0
                    } else 0
                }
                val preSize = sizes.sum()
                val size = preSize
                if (selections.isEmpty()) {
                    buttonDownload.isEnabled = false
                    textViewSelectedDatasDescription.text = null
                } else {
                    buttonDownload.isEnabled = true
                    textViewSelectedDatasDescription.text =
                        "已选择" + selections.size + "条," + "共${TextFormatUtils.formatFileSize(size.toLong())}"
                }
            }
        }

        getRecyclerView().adapter = adapter
        getRecyclerView().layoutManager = LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false)

        // Unchecking clears the selection only while everything is selected, so when deselecting
        // one row unchecks this box through onAllCheckedChanged, the other selected rows survive.
        checkBoxChooseAll.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) adapter.selectAllAndRefresh()
            else if (adapter.isAllSelected()) adapter.clearSelectionAndRefresh()
        }

        swipeToLoadLayout.isLoadMoreEnabled = false
        swipeToLoadLayout.isRefreshEnabled = true
        swipeToLoadLayout.setOnRefreshListener(object : OnRefreshListener {
            // Empties the list and disables select-all, download and the page chooser until the
            // response arrives, so nothing acts on stale rows.
            override fun refresh() {
                checkBoxChooseAll.isClickable = false
                checkBoxChooseAll.isChecked = false
                buttonDownload.isEnabled = false
                adapter.items = null
                adapter.notifyDataSetChanged()
                linearLayoutChoosePageIndex.visibility = View.INVISIBLE

                // The begin index is a zero-based offset, e.g. pageIndex 2 with pageSize 50
                // requests from 100.
                val list = requestLessonList(
                    course.courseId,
                    course.mediaType,
                    pageIndex * pageSize,
                    pageSize
                )

                if (list == null) return

                // zipWith emits only after both the lesson page and the course's download records
                // arrive; the disposable is kept so onDestroy can cancel it.
                disposables.add(list.zipWith(downloadService!!.observeRecords(course.courseId),
                        BiFunction<ListLessonBean, List<ContentItem>, Pair<ListLessonBean, List<ContentItem>>> { lessons, records -> Pair(lessons, records) })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer<Pair<ListLessonBean, List<ContentItem>>> {
                            val bean = it.first
                            val downloadRecords = it.second
                            checkBoxChooseAll.isClickable = true
                            swipeToLoadLayout.setRefreshing(false)
                            // Records are set before the items, so the redraw at the end of this
                            // callback sees both.
                            adapter.downloadRecords = downloadRecords
                            // A missing total becomes 0, which makes buildPageRanges return null
                            // and leaves the page label unchanged.
                            totalCount = bean.data?.totalCount
                                ?: 0
                            adapter.items = bean.data?.dataList
                            linearLayoutChoosePageIndex.visibility = View.VISIBLE
                            val pageIndexes = buildPageRanges()
                            // getOrNull leaves the old label in place when pageIndex falls past
                            // the last range, e.g. after the total shrinks.
                            val pageRange = pageIndexes?.getOrNull(pageIndex)
                            if (pageRange != null) {
                                textViewPageIndex.text =
                                    "${pageRange.first} - ${pageRange.second}"
                            }

                            adapter.notifyDataSetChanged()
                        }, Consumer {
                            checkBoxChooseAll.isClickable = true
                            swipeToLoadLayout.setRefreshing(false)
                            it?.printStackTrace()
                            showToast("数据加载失败，请下拉重试.")
                        }))
            }
        })

        // Starting the refresh indicator calls the refresh listener above, which performs the
        // first load.
        swipeToLoadLayout.setRefreshing(true)

        linearLayoutChoosePageIndex.setOnClickListener {

            // Acts as a toggle: opens the picker when it is not attached and closes it otherwise.
            if (pageIndexFragment == null || !pageIndexFragment!!.isAdded) {
                val pageIndexes = buildPageRanges()
                // A fresh fragment is built whenever ranges exist, so it reflects the current
                // total and pageIndex; otherwise any earlier instance is shown again.
                if (pageIndexes != null) {
                    pageIndexFragment = PageIndexFragment.newInstance(
                        pageIndex,
                        pageIndexes.toTypedArray()
                    ).apply {
                        // Picking a page stores the new index and starts a refresh that loads it,
                        // then closes the picker.
                        onPageSelected = { prevIndex, currentIndex ->
                            this@MultiDownloadActivity.pageIndex = currentIndex
                            this@MultiDownloadActivity.swipeToLoadLayout.setRefreshing(true)
                            updatePageIndexArrow(false)
                            removePageIndexFragment()
                        }
                    }
                }

                updatePageIndexArrow(true)

                pageIndexFragment?.run {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.constraintLayoutContainer, this).commit()
                }
            } else {
                updatePageIndexArrow(false)
                removePageIndexFragment()
            }

        }

        buttonDownload.setOnClickListener {
            // Off Wi-Fi the user must confirm first; cancelling keeps the activity and the
            // selection as they are.
            if (!NetworkType.isConnectToWifi(this@MultiDownloadActivity)) {

                AlertDialog.Builder(this@MultiDownloadActivity)
                    .setTitle("警告")
                    .setMessage("没有连接到无线网络，是否继续下载?")
                    .setPositiveButton("确定") { _, _ ->
                        saveSelectedDownloads()
                        // Lets a caller that used launchForResult know that downloads were queued.
                        setResult(Activity.RESULT_OK)
                        finish()
                        startActivity(Intent(applicationContext, DownloadingActivity::class.java))
                    }
                    .setNegativeButton("取消") { _, _ ->

                    }
                    .show()
            } else {
                saveSelectedDownloads()
                setResult(Activity.RESULT_OK)
                finish()
                startActivity(Intent(applicationContext, DownloadingActivity::class.java))
            }

        }
    }

    // 将选中的课时按音频、视频分别加入下载
    private fun saveSelectedDownloads() {
        // The selection is saved in the reverse of the adapter's selectedIds order.
        val lessons = adapter.selectedIds.reversed()
        // A lesson that has both audio and video appears in both lists and is saved once per media
        // type.
        val videos = lessons.filter { it is LessonBean && it.hasVideo } as? List<LessonBean>
        val audios = lessons.filter { it is LessonBean && it.hasAudio } as? List<LessonBean>
        if (audios != null) {
            DownloadHelper.saveCourseDownloads(MediaType.AUDIO, course, audios)
        }
        if (videos != null) {
            DownloadHelper.saveCourseDownloads(MediaType.VIDEO, course, videos)
        }
    }

    private fun readCourseFromIntent() {
        // The value is assigned straight to the lateinit course, so this screen depends on the
        // extra being present.
        course = intent.getParcelableExtra(EXTRA_KEY_COURSE_BEAN)
    }

    override fun onDestroy() {
        // Clearing disposes any in-flight request, so its callbacks cannot touch views after
        // destruction.
        disposables.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back closes an open picker first and leaves the screen only when no picker is showing.
        if (pageIndexFragment != null && pageIndexFragment!!.isAdded) {
            updatePageIndexArrow(false)
            removePageIndexFragment()
        } else {
            super.onBackPressed()
        }
    }
}
