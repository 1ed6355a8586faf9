/*
 * Shows a paged, pull-to-refresh list of classes, and tapping a class opens it as a hybrid web
 * page. onCreate wires a RefreshRecycleView to a RefreshAdapter, registers ClassListAdapter for
 * ClassBeanV2 rows and then calls presenter.start(). The presenter reports back through
 * ClassListContract.View2. renderClasses reads the presenter's full copied list, not the page
 * passed to showClasses. The recycle view's refresh and loadMore hooks call loadFirstPage and
 * loadNextPage, while the swipe layout's onRefresh does nothing.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.classlist

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.bean.classes.classesV2.ClassBeanV2
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.kidknowledge.widgets.ToolBarWrap
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout
import com.ximalaya.ting.android.configurecenter.ConfigCenter

class ClassListActivity : BaseLoaderActivity2(), View.OnClickListener, ClassListContract.View2, RefreshMoreListener
        , OnRefreshListener {


    // Built with this at construction, but its callbacks touch the lateinit views, so start() is
    // only called at the end of onCreate, after the views are bound.
    private val presenter = ClassListPresenter(this)
    lateinit var mRecycleView: RefreshRecycleView
    lateinit var mAdapter: RefreshAdapter
    lateinit var mSwipeToLoadLayout: SwipeToLoadLayout

    companion object {
        const val CLASS_LIST_TAG = "class_list"
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_list);

        mSwipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        mRecycleView = findViewById(R.id.swipe_target);
        mAdapter = RefreshAdapter();

        val manager = LinearLayoutManager(this);
        manager.orientation = LinearLayoutManager.VERTICAL;
        mRecycleView.adapter = mAdapter;
        mRecycleView.layoutManager = manager;
        mSwipeToLoadLayout.setOnRefreshListener(this);
        // The recycle view calls back into this activity for more data, reads its items from
        // mAdapter, and has mAdapter update the footer.
        mRecycleView.setIRefreshMoreData(this);
        mRecycleView.setIGetData(mAdapter);
        mRecycleView.setIUpdateFooter(mAdapter);

        val adp = ClassListAdapter(this);

        adp.onItemClickListener = ({
            // The class detail URL template comes from ConfigCenter under constants/classDetailH5.
            // AppConstants.ENABLED only chooses which default applies when no value is configured,
            // and both defaults contain the {classid} placeholder.
            val Path = if(AppConstants.ENABLED) ConfigCenter.getInstance().getString("constants","classDetailH5","https://www.app.example/h5/class/{classid}?_full_with_transparent_bar=1") else ConfigCenter.getInstance().getString("constants","classDetailH5","http://www.test.app.example/h5/class/{classid}?_full_with_transparent_bar=1");
            // The match ignores case; for classId 42 the placeholder becomes 42 in the final href.
            val href = Path.replace("{classid}",it.classId.toString(),true);

            HybridActivity.start(this, href);
        });
        var title = this.intent.getStringExtra("title");

        // The title from the intent replaces the layout's text only when it is present and not
        // blank.
        title?.run {
            if(isNotBlank()){
                val textViewTitle = findViewById<AppCompatTextView>(R.id.textViewTitle);
                textViewTitle.text = title;
            }
        }
        // Registered before presenter.start() so that ClassBeanV2 items delivered later are bound
        // by adp.
        mAdapter.register(ClassBeanV2::class.java, adp);

        presenter.start();

    }

    override fun getCustomToolBar(): ToolBarWrap {
        // Creates the toolbar only on the first call, and routes its back icon to onClick.
        if (mToolBar ==null){
            mToolBar = ToolBarWrap(findViewById<View>(R.id.include) as Toolbar, this, R.layout.layout_class_list_toolbar);
            mToolBar.view.findViewById<ImageView>(R.id.ivBack).setOnClickListener(this);
        }
        return mToolBar
    }

    override fun getContentFrameLayout(): Int {
        return R.id.content_framelayout
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> super.onBackPressed()
        }
    }
    override fun refresh() {
        presenter.loadFirstPage()
    }

    override fun loadMore() {
        presenter.loadNextPage()
    }

    override fun showNetworkError() {
        ToastUtils.failToast(this, "网络异常，请稍后再试", 0);
    }

    override fun setRefreshing(refreshing : Boolean) {
        mSwipeToLoadLayout.isRefreshing = refreshing

    }

    // The argument is ignored; the view redraws from the presenter's whole accumulated list.
    override fun showClasses(classes: MutableList<ClassBeanV2>?) {
        renderClasses();
    }
    override fun onRefresh() {

    }
    // A non-empty list replaces the adapter items and adds footer 1021 if everything is loaded or
    // 1010 otherwise, then redraws the whole list. An empty list shows the fragment_none_class
    // error layout instead.
    override fun renderClasses() {
        val classes = presenter.getClasses();
        if (!classes.isEmpty()){
            mAdapter.items = classes as List<Any>;
            if (presenter.isAllLoaded()){
                mRecycleView.addFooter(1021);
            }else{
                mRecycleView.addFooter(1010);
            }
            mAdapter.notifyDataSetChanged();
        }else{
            showErrorFragment(R.layout.fragment_none_class,null);
        }
    }
}
