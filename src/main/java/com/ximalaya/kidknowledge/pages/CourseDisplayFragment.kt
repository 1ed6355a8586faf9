package com.ximalaya.kidknowledge.pages

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.record.CourseRecordEntity
import com.ximalaya.kidknowledge.pages.coursealbum.CourseAlbumActivity
import com.ximalaya.kidknowledge.utils.ApiError
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.kidknowledge.utils.NetworkToastHelper
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout

/**
 * Base fragment that shows a refreshable, pageable list of courses.
 */
abstract class CourseDisplayFragment : Fragment(), BaseListViewModel.ViewCallback {

    protected lateinit var recyclerView: RecyclerView

    var presenter: BaseListViewModel? = null
    private var adapter: RecyclerView.Adapter<*>? = null
    private var currentFragment: Fragment? = null

    val title: String? = ""

    /**
     * Both overlays are built once and reused, so the retry listener below is attached only once.
     */
    private val noCoursesFragment: NoCourseNotificationFragment by lazy {
        NoCourseNotificationFragment()
    }
    private val networkErrorFragment: NetWorkErrorFragment by lazy {
        NetWorkErrorFragment().also {
            it.listener = object : NetWorkErrorFragment.ErrorActionListener {
                override fun onActionClicked(fragment: NetWorkErrorFragment) {
                    presenter?.refresh()
                }
            }
        }
    }

    /**
     * Callback observers follow the fragment lifecycle through asFragment, which subclasses may
     * override.
     */
    override fun getLifecycleOwner(): LifecycleOwner = asFragment()

    /**
     * Returns this fragment; it serves as the lifecycle owner.
     */
    open fun asFragment(): CourseDisplayFragment {
        return this
    }

    /**
     * concrete class can create different presenter
     */
    protected abstract fun createPresenter(): BaseListViewModel?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created before onViewCreated, so the adapter and swipe listeners find
        // it set. A null presenter leaves the list empty and makes refresh and paging do nothing.
        presenter = createPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_data_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter reads items from the presenter on every bind, so showItems only needs to
        // notify.
        val adp = object : CourseListAdapter() {
            override val courses: List<CourseRecordEntity>
                get() = presenter?.items ?: emptyList()
        }
        adp.onItemClickListener = { id, data ->
            val courseAlbum = Intent(context, CourseAlbumActivity::class.java)
            courseAlbum.putExtra("courseId", data.courseId)
            startActivity(courseAlbum)
        }
        adapter = adp

        recyclerView = requireView().findViewById<RefreshRecycleView>(R.id.swipe_target)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isLoadMoreEnabled = true
        requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isRefreshEnabled = true

        requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.setOnLoadMoreListener {
            presenter?.loadNextPage()
        }

        requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.setOnRefreshListener {
            // Re-enabled on every refresh because showContent turns load-more off once the
            // presenter reports no further pages.
            getView()?.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isLoadMoreEnabled = true
            presenter?.refresh()
        }

        requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isRefreshing = true
    }

    override fun showItems(courseList: List<CourseRecordEntity>) {
        // The passed list is not used; the adapter already reads the presenter's current items.
        adapter?.notifyDataSetChanged()
    }

    override fun showError(err: ApiError) {
        getView()?.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isRefreshing = false
        getView()?.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isLoadingMore = false
        showFragment(networkErrorFragment)
    }

    override fun showContent() {
        // Drops whichever overlay showFragment last placed, revealing the list underneath.
        removeCurrentFragment()
        getView()?.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isRefreshing = false
        getView()?.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isLoadingMore = false
        // Load-more stays off until the next pull-to-refresh switches it back on.
        if (presenter?.isFinished() == true) {
            getView()?.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isLoadMoreEnabled = false
        }
    }

    override fun showLoading() {
        recyclerView.scrollBy(0, DpConverter.dpToPxRounded(context, 110))
    }

    override fun showEmptyView() {
        getView()?.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isRefreshing = false
        getView()?.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isLoadingMore = false
        showFragment(noCoursesFragment)
    }

    override fun showNetworkError() {
        getView()?.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isRefreshing = false
        getView()?.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)?.isLoadingMore = false
        showFragment(networkErrorFragment)
    }

    override fun showLoadingMore() {
    }

    override fun hideLoading() {
        NetworkToastHelper.showNetworkErrorToast(activity)
    }

    private fun showFragment(fragment: Fragment) {
        // replace keeps at most one overlay in content_framelayout; currentFragment records it for
        // later removal.
        currentFragment = fragment
        childFragmentManager.beginTransaction()
            .replace(R.id.content_framelayout, fragment)
            .commit()
    }

    private fun removeCurrentFragment() {
        currentFragment?.let {
            childFragmentManager.beginTransaction()
                .remove(it)
                .commit()
        }
    }
}
