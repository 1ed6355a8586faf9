/*
 * Shows the members of one class in a five-column grid, fetching them from the server with RxJava
 * on the IO scheduler and handling results on the main thread. onCreate reads the class id and
 * member count from the intent, then loadMembers fetches the first page of up to 100 members and
 * builds the adapter over memberListBean. For classes with more than 100 members, the scroll
 * listener fetches further pages of 100 as the last loaded item comes into view and appends them
 * to that same list. A failed first load shows an error view whose retry runs loadMembers again.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.member

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.bean.classes.detail.ClassMember
import com.ximalaya.kidknowledge.bean.classes.member.ClassMemberListBaseBean
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.pages.discover.classes.detail.ClassMemberAdapter
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.kidknowledge.widgets.ToolBarWrap

import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 班级成员页
 */
class ClassMemberActivity : BaseLoaderActivity2() {

    private lateinit var mRlMembers: RecyclerView

    companion object {
        const val classMemberKey = "class_member"
    }

    private var classId: Long? = null

    /**
     * Drives the title, the first page size and the point where paging stops; it is 0 when the
     * intent carries no count.
     */
    private var memberCount: Int? = null

    private lateinit var mAdapter: ClassMemberAdapter

    /**
     * Holds every member loaded so far; the adapter reads it and the scroll listener appends to
     * it.
     */
    private var memberListBean: ClassMemberListBaseBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        classId = intent.getLongExtra("class_id", -1)
        memberCount = intent.getIntExtra("class_member_count", 0)
        setContentView(R.layout.activity_class_member)
        customToolBar.setTitle("班级成员（$memberCount）")
        mRlMembers = findViewById(R.id.recyclerViewMember) as RecyclerView
        val gridLayoutManager = GridLayoutManager(this, 5)
        mRlMembers.layoutManager = gridLayoutManager
        mRlMembers.adapter
        // Paged loading is only needed when the class has more than one page of members
        if ((memberCount ?: 0) > 100) {
            mRlMembers.addOnScrollListener(scrollListener)
        }

        showLoading()
        loadMembers()
    }

    private fun loadMembers() {
        var pageSize = memberCount
        // With 250 members the first request asks for offset 0 and size 100; with 40 members it
        // asks for all 40 at once.
        if ((memberCount ?: 0) > 100) {
            pageSize = 100
        }
        QxtRetrofitManager.getInstance().serverApi
                .listClassMembers(classId
                        ?: -1, 0, pageSize
                        ?: 0)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    hideLoading()
                    memberListBean = it
                    // The adapter reads memberListBean on each call rather than copying it, so
                    // pages appended later show up after notifyDataSetChanged.
                    mAdapter = object : ClassMemberAdapter() {
                        override fun getMembers(): MutableList<ClassMember> {
                            return memberListBean?.data?.dataList ?: mutableListOf()
                        }

                        override fun getActivity(): Activity {
                            return this@ClassMemberActivity
                        }
                    }
                    mAdapter.clickListener = { member ->
                        member.uid?.let {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web") )
                            intent.putExtra("url", member.homepageH5Url)
                            startActivity(intent)
                        }
                    }
                    mRlMembers.adapter = mAdapter
                    mAdapter.notifyDataSetChanged()
                }, Consumer {
                    showLoadError()
                })
    }

    /**
     * Set while a page request is running so further scroll events do not start another one.
     */
    private var loadingMore = false
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (loadingMore) {
                return
            }
            // All members are already loaded
            if (memberListBean?.data?.dataList?.size == memberCount) {
                return
            }
            if (memberCount != null && memberCount!! <= 100) {
                return
            }
            if (mRlMembers.layoutManager !is GridLayoutManager) {
                return
            }

            val lastVisibleItemPosition = (mRlMembers.layoutManager as GridLayoutManager)
                    .findLastVisibleItemPosition()
            // The next page is requested only when the last loaded item is visible, e.g. position
            // 99 after the first 100 members.
            if (lastVisibleItemPosition == (memberListBean?.data?.dataList?.size ?: 0) - 1) {
                loadingMore = true
                Log.i(javaClass.simpleName, "findLastVisibleItemPosition: $lastVisibleItemPosition")
                classId?.let {
                    QxtRetrofitManager.getInstance().serverApi
                            .listClassMembers(it, memberListBean?.data?.dataList?.size ?: 0, 100)
                            .subscribeOn(Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                                memberListBean?.data?.dataList?.addAll(it.data?.dataList ?: mutableListOf())
                                mAdapter.notifyDataSetChanged()
                                loadingMore = false
                            }, Consumer {
                                ToastUtils.failToast(this@ClassMemberActivity, "网络异常，请稍后再试", 0)
                                // Clearing the flag on failure lets a later scroll try the same
                                // page again.
                                loadingMore = false
                            })
                }
            }
        }
    }

    fun showLoadError() {
        hideLoading()
        showError(10,
                -1,
                null,
                View.OnClickListener {
                    hideError()
                    // A retry reloads from offset 0 and builds a new adapter, replacing any
                    // earlier list.
                    loadMembers()
                })
    }
}
