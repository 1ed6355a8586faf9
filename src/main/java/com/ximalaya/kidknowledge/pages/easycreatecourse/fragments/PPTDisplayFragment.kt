/*
 * Shows either a course cover image or the thumbnails of a loaded PPT, using ViewModels scoped to
 * the host activity. newInstance stores a course id in the arguments. Unless that id is -1,
 * onViewCreated passes it to loadCourse, which fetches the PPT and writes it into
 * pptDisplayViewModel.pptLiveData. An observer on that LiveData switches between the cover group
 * and the PPT group and gives thumbnail URLs to the preview. getPictureUrls supplies the full-size
 * sources for the full-screen preview opened from ivFullScreen, and the view model's page listener
 * keeps currentIndex and the preview's list position in step.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.PPT
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseInfoViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.PPTDisplayViewModel
import com.ximalaya.kidknowledge.views.easycreatecourse.PPTPreviewView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Desc 展示课程封面或PPT缩略图的fragment，持有PPTDisplayViewModel
 */
class PPTDisplayFragment : PPTBaseFragment(), View.OnClickListener {

    internal lateinit var pptDisplayViewModel: PPTDisplayViewModel
    private var courseViewModel: CourseInfoViewModel? = null
    /**
     * Last index reported by the view model's page listener; it is separate from pageIndex, which
     * the preview's own page changes update.
     */
    private var currentIndex: Int = 0

    companion object {
        private const val TAG = "com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.PPTDisplayFragment"
        // 新建带有课程id的构造函数
        private const val ARGUMENT_COURSE_ID_KEY = "com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.PPTDisplayFragment.ARGUMENT_COURSE_ID"
        /**
         * The id is stored under ARGUMENT_COURSE_ID_KEY. onViewCreated treats -1 as no course, so
         * passing -1 skips loading.
         */
        fun newInstance(courseId: Long): PPTDisplayFragment {
            val fragment = PPTDisplayFragment()
            val bundle = Bundle()
            bundle.putLong(ARGUMENT_COURSE_ID_KEY, courseId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onClick(view: View?) {
        if (view == null) return
        val id = view.id
        when(id) {
            R.id.ivFullScreen -> {
                // pageIndex is nullable, and when it is null the full-screen preview is not
                // opened.
                pageIndex?.let {
                    openPicturePreview(it)
                }
            }
        }
    }

    // 从宿主activity获取共享的viewmodel
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both view models come from the activity's provider, so every fragment of the same
        // activity gets the same instances and shares the loaded course and PPT data.
        courseViewModel = activity?.let { ViewModelProviders.of(it).get(CourseInfoViewModel::class.java) }
        pptDisplayViewModel = ViewModelProviders.of(activity!!)[PPTDisplayViewModel::class.java]
    }

    override fun getPictureUrls(): Array<String>? {
        // Guards against calls made before onAttach has set the view model. Returns the full-size
        // src URLs rather than the thumbnails shown in the preview: for example, three image
        // resources give a three-element array. Returns null when no PPT is loaded.
        if (!::pptDisplayViewModel.isInitialized) return null
        val imgResources = pptDisplayViewModel.pptLiveData.value?.imgResources
        val srcUrls = imgResources?.map {
            it.src
        }
        return srcUrls?.toTypedArray()
    }

    override fun createMenuView(inflater: LayoutInflater, container: ViewGroup?): View? {
        val menuView = inflater.inflate(R.layout.easy_create_course_menu_ppt_display, container, false)
        return menuView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loads the cover into the course image only when both the course and its coverImageUrl
        // are non-null.
        courseViewModel?.courseLiveData?.observe(this, Observer {
            it?.let {
                it.coverImageUrl?.let {
                    Glide.with(this)
                            .load(it)
                            .into(findViewCached(R.id.appCompatImageViewCourse) as AppCompatImageView)
                }
            }
        })

        pptDisplayViewModel.listener = (object : PPTDisplayViewModel.PageListener {
            override fun onPageSelected(index: Int) {
                // Scrolls the preview's inner RecyclerView directly, without animation, to the
                // index chosen through the view model.
                this@PPTDisplayFragment.currentIndex = index
                ((findViewCached(R.id.pptPreviewView) as PPTPreviewView).findViewById<RecyclerView>(R.id.recyclerViewPreview)).scrollToPosition(index)
            }
        })
        val groupCourseImage = findViewCached(R.id.groupCourseImage) as Group
        // Starts with the cover showing and the PPT group hidden, until the PPT observer below
        // reports images.
        groupCourseImage.visibility = View.VISIBLE
        val groupPPTDisplay = findViewCached(R.id.groupPPTDisplay) as Group
        groupPPTDisplay.visibility = View.GONE
        // 展示已经加载好了的课程模板或者ppt缩略图
        pptDisplayViewModel.pptLiveData.observe(this, Observer { observedPPT ->
            val imgResources = observedPPT?.imgResources
            // Non-empty image resources switch to the PPT group and load the thumbnail URLs. Null
            // or empty resources, including the null written after a failed load, fall back to the
            // cover group.
            if (!imgResources.isNullOrEmpty()) {
                val groupPPTDisplay = findViewCached(R.id.groupPPTDisplay) as Group
                groupPPTDisplay.visibility = View.VISIBLE
                val groupCourseImage = findViewCached(R.id.groupCourseImage) as Group
                groupCourseImage.visibility = View.GONE
                val pptPreviewView = findViewCached(R.id.pptPreviewView) as PPTPreviewView
                // 取缩略图
                pptPreviewView.imageUris = imgResources.map {
                    it.thumbSrc
                }.toTypedArray()
            } else {
                val groupPPTDisplay = findViewCached(R.id.groupCourseImage) as Group
                groupPPTDisplay.visibility = View.VISIBLE
                val groupCourseImage = findViewCached(R.id.groupPPTDisplay) as Group
                groupCourseImage.visibility = View.GONE
            }
        })

        // Missing arguments and a missing key both give -1, so neither starts a load.
        arguments?.getLong(ARGUMENT_COURSE_ID_KEY, -1)?.let {
            if (it != -1L) {
                loadCourse(it)
            }
        }
        (findViewCached(R.id.ivFullScreen) as AppCompatImageView).setOnClickListener(this)
    }

    private fun loadCourse(id: Long) {
        // subscribeOn moves the load onto the IO scheduler. observeOn brings results back to the
        // main thread, where LiveData.value may be set, and the lifecycle binding disposes the
        // subscription at the matching lifecycle event.
        pptDisplayViewModel.loadPpt(id)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle<PPT>())
            .subscribeOn(Schedulers.io())
            .subscribe({
                this.pptDisplayViewModel.pptLiveData.value = it
            }, {
                // Clearing the LiveData on error makes the observer show the cover image instead
                // of old thumbnails.
                this.pptDisplayViewModel.pptLiveData.value = null
                it.printStackTrace()
            })

    }
}
