/*
 * Shows the unpublished courses in a list driven by the list view model's "first" LiveData fields,
 * and turns an item click into a dialog of actions on that course. Publishing changes the shelf
 * status on an IO thread and then reloads lists 0 and 1. Editing first checks the storage and
 * phone-state permissions. Deleting hands off to the base class's confirmation. Course data
 * reaches the adapter only through firstCourses, so setCourses and the view model's loaders both
 * pass through the same observer.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.pages.easycreatecourse.EasyCreateCourseActivity
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.course.CourseListAdapter
import com.ximalaya.kidknowledge.widgets.KidDialog
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 未发布的课程列表
 */
class UnpublishedCourseList : CourseListFragment() {

    /**
     * Held only so getListType returns whatever setListType last stored; it starts at 0.
     */
    private var listType: Int = 0

    override fun getListType(): Int = listType

    override fun setListType(listType: Int) {
        this.listType = listType
    }

    override fun getItemClickListener(): (Course, Int) -> Unit = operateAction

    /**
     * Runs on each item click and builds a fresh dialog view every time. The dialog is stored in
     * the base class's dialog field, so each click replaces the previous one. Returns without
     * doing anything if the fragment is detached from its activity.
     */
    private val operateAction: (Course, Int) -> Unit = operate@{ itemCourse, index ->
        val context = activity ?: return@operate

        val dialogContent = LayoutInflater.from(context)
            .inflate(R.layout.easy_create_course_dialog_operate_unpublished_course, null, false)

        val courseId = itemCourse.id
        //发布
        dialogContent.findViewById<LinearLayout>(R.id.linearLayoutPublish).setOnClickListener {
            // Publishing sends shelf status 1. The chain is bound to the fragment lifecycle, so
            // its callbacks are dropped once the fragment is destroyed.
            this@UnpublishedCourseList.getListViewModel()?.updateShelfStatus(courseId, 1)?.subscribeOn(Schedulers.io())
                ?.compose(AndroidLifecycle.createLifecycleProvider(this@UnpublishedCourseList).bindToLifecycle<Any>())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({
                        // List types 1 and 0 are both reloaded with refresh on, so both reflect
                        // the new shelf status. The dialog closes only after both reloads have
                        // been started.
                        this@UnpublishedCourseList.getListViewModel()?.loadCourses(1, this@UnpublishedCourseList, true)
                        this@UnpublishedCourseList.getListViewModel()?.loadCourses(0, this@UnpublishedCourseList, true)
                        this@UnpublishedCourseList.dismissDialog()
                    }, {
                        // On failure the error message is shown as a toast and logged, and the
                        // dialog is still closed.
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                        Log.e(CreateCourseFragment.TAG, Log.getStackTraceString(it))
                        this@UnpublishedCourseList.dismissDialog()
                    })
        }
        //编辑
        dialogContent.findViewById<LinearLayout>(R.id.linearLayoutEdit).setOnClickListener {
            // Editing needs both external storage and READ_PHONE_STATE granted. The empty branch
            // means that when both are granted, control falls through to the edit logic below.
            if (CreateCourseRecorder.checkExternalStoragePermission(this@UnpublishedCourseList.activity!!)
                && (ActivityCompat.checkSelfPermission(this@UnpublishedCourseList.activity!!, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {

            } else {
                // Without the permissions, the request screen is shown and the click ends here
                // with the dialog left open. A false result in the callback shows a hint to enable
                // the permissions in settings.
                CreateCourseRecorder.showRequestMediaPermissionActivity(this@UnpublishedCourseList.activity!!) {
                    if (!it!!) {
                        Toast.makeText(this@UnpublishedCourseList.activity!!, "请在设置中开启外部存储设备权限以及设备信息访问权限", Toast.LENGTH_LONG).show()
                    }
                }
                return@setOnClickListener
            }

            // Media type 3 opens the native editor; any other type opens the course URL in a
            // hybrid page.
            when (itemCourse.mediaType) {
                3 -> {
                    val activity = this.activity ?: return@setOnClickListener
                    // Started from the host activity with request code 1000, so the result is
                    // delivered to the activity, not to this fragment.
                    activity.startActivityForResult(EasyCreateCourseActivity.createEditIntent(activity, courseId), 1000)
                }
                else -> this@UnpublishedCourseList.activity?.also { activity ->
                    HybridActivity.start(activity, itemCourse.url)
                }
            }
            this@UnpublishedCourseList.dismissDialog()
        }
        //删除
        dialogContent.findViewById<LinearLayout>(R.id.linearLayoutDelete).setOnClickListener {
            // The action dialog closes before the delete confirmation is shown. The confirmation
            // is skipped if no view model is available.
            this@UnpublishedCourseList.dismissDialog()
            this@UnpublishedCourseList.getListViewModel()?.also {
                this@UnpublishedCourseList.showDeleteConfirm(courseId, index)
            }
        }

        dialogContent.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            this@UnpublishedCourseList.dismissDialog()
        }

        this@UnpublishedCourseList.dialog = (KidDialog.Builder(context).setContentView(dialogContent).setCancelable(true).buildWithContent())
    }

    /**
     * Pushes the list into firstCourses, so the observer set up in onViewCreated updates the UI.
     */
    override fun setCourses(courseList: List<Course>) {
        this.getListViewModel()?.firstCourses?.value = courseList
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Replaces the adapter's whole list and redraws it. With more than 10 items the list is
        // scrolled by scrollUpSize. finishLoading runs even when no adapter is attached.
        this.getListViewModel()?.firstCourses?.observe(viewLifecycleOwner, Observer<List<Course>> {
            this@UnpublishedCourseList.recyclerView?.adapter?.also { adpter ->
                if (adpter is CourseListAdapter) {
                    adpter.courses = it
                    adpter.notifyDataSetChanged()
                }
                if (it != null && it.size > 10) {
                    recyclerView!!.scrollBy(0, scrollUpSize)
                }
            }
            finishLoading()
        })

        // A null value is ignored; true or false turns pull-up loading on or off.
        this.getListViewModel()?.firstHasMore?.observe(viewLifecycleOwner, Observer<Boolean> {
            it?.also {
                val swipeToLoadLayout = this@UnpublishedCourseList.requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)
                swipeToLoadLayout.isLoadMoreEnabled = it
            }
        })

        // Acts as a one-shot trigger: a true value starts the refresh spinner and is reset to
        // false, so it does not fire again when the view is re-observed.
        this.getListViewModel()?.firstLoading?.observe(viewLifecycleOwner, Observer<Boolean> {
            if (it == true) {
                val swipeToLoadLayout = this@UnpublishedCourseList.requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)
                swipeToLoadLayout.isRefreshing = true
                this@UnpublishedCourseList.getListViewModel()?.firstLoading?.value = false
            }
        })
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }
}
