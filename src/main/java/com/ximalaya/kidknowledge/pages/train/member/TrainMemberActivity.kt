/*
 * Shows the paginated member list of the training whose id arrives in the "trainId" intent extra.
 * Loading is delegated to TrainMemberPresenter, and results are rendered into a RefreshRecycleView
 * backed by RefreshAdapter. The presenter calls back through View2: appendMembers for the first
 * page or a refresh, showMembers after a load-more, and finishRefresh when a load-more fails. Each
 * footer state is picked from presenter.isAllLoaded(). In onCreate the train id is set and the
 * adapter binder registered before loadFirstPage runs, so the request has an id and its items can
 * be bound.
 */
package com.ximalaya.kidknowledge.pages.train.member

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.bean.train.member.TrainMemberBean
import com.ximalaya.kidknowledge.widgets.ToolBarWrap
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout

class TrainMemberActivity : BaseLoaderActivity2(), TrainMemberContract.View2,
    RefreshMoreListener, OnRefreshListener {

    /**
     * Built during construction with this activity as its view; the presenter only keeps the
     * reference until onCreate starts a load.
     */
    private val presenter = TrainMemberPresenter(this)
    lateinit var mRecycleView: RefreshRecycleView
    lateinit var mAdapter: RefreshAdapter
    lateinit var mSwipeToLoadLayout: SwipeToLoadLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_member_list)
        customToolBar.setTitle("培训成员")
        // When the extra is missing, -1 is stored and still sent as the id, since the model only
        // skips requests for a null id.
        presenter.setTrainId(intent.getLongExtra("trainId", -1))

        mSwipeToLoadLayout = findViewById(R.id.swipeToLoadLayout)
        mRecycleView = findViewById(R.id.swipe_target)
        mAdapter = RefreshAdapter()
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        mRecycleView.setAdapter(mAdapter)
        mRecycleView.setLayoutManager(manager)
        mSwipeToLoadLayout.setOnRefreshListener(this)
        // These three calls route load-more events back here, and let the adapter supply data and
        // update the footer for the recycler view.
        mRecycleView.setIRefreshMoreData(this)
        mRecycleView.setIGetData(mAdapter)
        mRecycleView.setIUpdateFooter(mAdapter)
        val binder = TrainMemberBinder(this)
        binder.itemClickListener = { item: TrainMemberBean ->
            run {
                // Clicks open the web page only for members with a non-null uid, passing
                // homepageH5Url, which may itself be null.
                item.uid?.let {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"))
                    intent.putExtra("url", item.homepageH5Url)
                    startActivity(intent)
                }
            }
        }
        mAdapter.register(TrainMemberBean::class.java, binder)
        // Shows the full-screen loading state, then delivers the first page through appendMembers.
        presenter.loadFirstPage()
    }

    override fun getContentFrameLayout(): Int {
        return R.id.content_framelayout
    }

    /**
     * Reloads from the start; the presenter turns the swipe spinner off when it finishes.
     */
    override fun refresh() {
        presenter.refreshMembers()
    }

    /**
     * Requests the next page at an offset equal to the number of members already loaded.
     */
    override fun loadMore() {
        presenter.loadMoreMembers()
    }

    /**
     * Receives the whole accumulated list after a load-more and replaces the adapter items instead
     * of adding to them.
     */
    override fun showMembers(data: MutableList<TrainMemberBean>) {
        mAdapter.items = data
        // Footer state: 1021 when every member is loaded, 1010 when more pages remain
        if (presenter.isAllLoaded()) {
            mRecycleView.addFooter(1021)
        } else {
            mRecycleView.addFooter(1010)
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Receives the rebuilt list after a first load or refresh; an empty result shows an
     * empty-state fragment instead of the list.
     */
    override fun appendMembers(data: MutableList<TrainMemberBean>) {
        if (data.isNotEmpty()) {
            mAdapter.items = data
            if (presenter.isAllLoaded()) {
                mRecycleView.addFooter(1021)
            } else {
                mRecycleView.addFooter(1010)
            }
            mAdapter.notifyDataSetChanged()
        } else {
            showErrorFragment(R.layout.fragment_none_current_exam, null)
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        mSwipeToLoadLayout.isRefreshing = refreshing
    }

    /**
     * Called when a load-more request fails; it sets the footer back to its loading form.
     */
    override fun finishRefresh() {
        mRecycleView.showLoadingFooter()
        mAdapter.notifyDataSetChanged()
    }

    override fun onRefresh() {

    }

    override fun onNoData() {

    }

    companion object {
        const val PAGE_NAME = "train_member"
    }
}
