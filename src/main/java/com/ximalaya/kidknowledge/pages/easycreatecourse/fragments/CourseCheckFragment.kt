/*
 * Shows a course's title, tags, short introduction, introduction and cover for review, and lets
 * the user edit each field, replace the cover, publish the course or leave. onViewCreated reads
 * the course id from the arguments, wires the observers and click listeners, then calls
 * loadCourseInfo. The fetched Course is pushed into the view model's courseLiveData, whose
 * observer redraws every field. A cover change uploads the picked image, sends the URL through
 * updateCourseInfo and pushes the returned course into the same LiveData. The loadingState
 * LiveData decides whether the network error fragment covers the container.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseImageUploader
import com.ximalaya.kidknowledge.utils.NetworkToastHelper
import com.ximalaya.kidknowledge.views.easycreatecourse.TitleAndDescriptionView
import com.ximalaya.kidknowledge.widgets.ShapedImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CourseCheckFragment : BaseCourseFragment(), View.OnClickListener, NetWorkErrorFragment.ErrorActionListener {

    companion object {
        /**
         * The key is prefixed with the class name, so it cannot clash with argument keys that lack
         * that prefix.
         */
        private val courseIdArgumentKey = CourseCheckFragment::class.java.name + ".ARGUMENT_KEY_COURSE_ID"

        fun getArgumentKey(): String {
            return courseIdArgumentKey
        }

        /**
         * parseArguments reads the id back under the same key.
         */
        fun newInstance(courseId: Long): CourseCheckFragment {
            val fragment = CourseCheckFragment()
            val args = Bundle()
            args.putLong(getArgumentKey(), courseId)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * The error page's action button retries the course load.
     */
    override fun onActionClicked(fragment: NetWorkErrorFragment) {
        loadCourseInfo()
    }

    /**
     * The error fragment is swapped into this container by showNetworkErrorFragment.
     */
    override fun getContainerViewId(): Int? {
        return R.id.constraintLayoutMainContainer
    }

    /**
     * Loading stays visible after a successful upload and is hidden by updateCourseCover once the
     * cover change completes.
     */
    override fun onImagePicked(imageUri: Uri) {
        showLoading()
        activity?.let {
            CourseImageUploader
                    .uploadImage(imageUri)
                    .compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The first element of the emitted pair is passed on as the new cover URL.
                        updateCourseCover(it.first)
                    }, {
                        hideLoading()
                        Toast.makeText(context, it.localizedMessage
                                ?: "服务器异常,图片上传失败", Toast.LENGTH_SHORT).show()
                    })
        }
    }

    /**
     * The trailing let returns as soon as subscribe yields a Disposable, so the fallback failure
     * toast below is reached only when there is no view model or updateCourseInfo returns null.
     */
    private fun updateCourseCover(url: String) {
        getViewModel()?.let {
            it.updateCourseInfo(4, url)
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe({ course ->
                        hideLoading()
                        // Setting the course fires the courseLiveData observer from onViewCreated,
                        // which redraws all fields, including the new cover.
                        getViewModel()?.let {
                            it.courseLiveData?.setValue(course)
                        }
                        Toast.makeText(context, "图片修改成功", Toast.LENGTH_SHORT).show()
                    }, {
                        hideLoading()
                        Toast.makeText(context, "图片修改失败", Toast.LENGTH_SHORT).show()
                    })
                    ?.let { return }
        }
        hideLoading()
        Toast.makeText(context, "图片修改失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * This listener is attached to the eight views listed at the end of onViewCreated.
     */
    override fun onClick(v: View?) {
        // Edit modes: 1 title, 2 short introduction, 3 introduction
        when (v?.id) {
            R.id.titleAndDescriptionViewTitle -> {
                pushFragment(EditCourseInfoFragment.newInstance(1, true))
            }
            R.id.titleAndDescriptionViewTag -> {
                pushFragment(TagChooseFragment.newInstance(true))
            }
            R.id.titleAndDescriptionViewShortIntroduction -> {
                pushFragment(EditCourseInfoFragment.newInstance(2, true))
            }
            R.id.titleAndDescriptionViewIntroduction -> {
                pushFragment(EditCourseInfoFragment.newInstance(3, true))
            }
            R.id.imageViewContent -> {
                pickImage()
            }
            R.id.appCompatButtonNextStep -> {
                // courseId is null when the arguments held -1, so the button then does nothing.
                if (courseId != null) {
                    pushFragment(CreateCourseFragment.newInstance(courseId!!))
                }
            }
            R.id.submit_course -> {
                publishCourse()
            }
            R.id.save_course -> {
                // No request is sent here; leaving the page only finishes the hosting activity.
                activity?.finish()
            }
        }
    }

    private fun publishCourse() {
        // The dialog is shown only when the guard passes, so an invalid id leaves the screen
        // unchanged.
        if (getViewModel() != null && courseId != null && courseId!! > -1L) {
            loadingDialog?.show()
            getViewModel()?.requestPageInfo(courseId!!, 1)
                    ?.subscribeOn(Schedulers.io())
                    ?.compose(AndroidLifecycle.createLifecycleProvider(this)
                            .bindToLifecycle())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ jsonObject ->
                        loadingDialog?.dismiss()
                        // A ret of 0 means success, and the publish status is stored on the
                        // success fragment's static field before that fragment replaces this one,
                        // so it is set when the new page reads it.
                        if (jsonObject["ret"].asInt == 0) {
                            EasyCreateCoursePublishSuccessFragment.publishStatus = jsonObject["data"].asJsonObject["corpCourseStatus"].asInt
                            hostActivity?.let {
                                it.replaceFragment(EasyCreateCoursePublishSuccessFragment())
                            }
                        } else {
                            // On a non-zero ret, the server's msg is shown, or a fixed
                            // publish-failed text when msg is absent.
                            hostActivity?.let {
                                Toast.makeText(it, jsonObject["msg"]?.asString
                                        ?: "发布失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }, {
                        loadingDialog?.dismiss()
                        // The toast uses the application context, so it does not depend on this
                        // fragment still being attached.
                        NetworkToastHelper.showNetworkErrorToast(MainApplication.getInstance())
                        Log.e(CreateCourseFragment.logTag, Log.getStackTraceString(it))
                    })
        }
    }


    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.easy_create_course_merge_check_coures_info, container, false)
    }

    /**
     * parseArguments must run before loadCourseInfo at the end, and the observers are registered
     * before the load, so the first course value is drawn.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parseArguments()
        // A null value matches neither branch, so the error fragment is left as it is.
        loadingState.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                showNetworkErrorFragment()
            } else if (it == false) {
                hideNetworkErrorFragment()
            }
        })
        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonNextStep).text = "编辑课程并继续录制内容"
        requireView().findViewById<AppCompatImageView>(R.id.appcompatImageViewNextStep).visibility = View.VISIBLE
        getViewModel()?.let {
            it.courseLiveData
                    ?.observe(viewLifecycleOwner, Observer { course ->
                        requireView().findViewById<TitleAndDescriptionView>(R.id.titleAndDescriptionViewTitle).description = course?.name
                        requireView().findViewById<TitleAndDescriptionView>(R.id.titleAndDescriptionViewTag).description = joinTagNames(course?.tags?.toList())
                        requireView().findViewById<TitleAndDescriptionView>(R.id.titleAndDescriptionViewShortIntroduction).description = course?.shortDescription
                        requireView().findViewById<TitleAndDescriptionView>(R.id.titleAndDescriptionViewIntroduction).description = course?.description
                        // The placeholder is applied only when placeholderDrawable resolved.
                        val coverRequest = Glide.with(this).load(course?.coverImageUrl)
                        placeholderDrawable?.let {
                            coverRequest.apply(RequestOptions.placeholderOf(it)
                            )
                        }
                        coverRequest.into(requireView().findViewById<ShapedImageView>(R.id.imageViewContent))
                    })
        }
        // The tag row is registered here, so onClick also handles it.
        arrayOf(requireView().findViewById<AppCompatButton>(R.id.appCompatButtonNextStep),
                requireView().findViewById<ShapedImageView>(R.id.imageViewContent),
                requireView().findViewById<AppCompatTextView>(R.id.submit_course),
                requireView().findViewById<AppCompatTextView>(R.id.save_course),
                requireView().findViewById<TitleAndDescriptionView>(R.id.titleAndDescriptionViewTitle),
                requireView().findViewById<TitleAndDescriptionView>(R.id.titleAndDescriptionViewShortIntroduction),
                requireView().findViewById<TitleAndDescriptionView>(R.id.titleAndDescriptionViewIntroduction),
                requireView().findViewById<TitleAndDescriptionView>(R.id.titleAndDescriptionViewTag)
        ).forEach { it.setOnClickListener(this) }
        loadCourseInfo()
    }

    private fun showNetworkErrorFragment() {
        // Committing after the state is saved would throw, so the change is skipped then.
        if (!childFragmentManager.isStateSaved) {
            getContainerViewId()?.apply {
                childFragmentManager.beginTransaction().replace(this, networkErrorFragment).commit()
            }
        }
    }

    private fun hideNetworkErrorFragment() {
        if (!childFragmentManager.isStateSaved) {
            childFragmentManager.beginTransaction().remove(networkErrorFragment).commit()
        }
    }

    /**
     * Each attempt first sets loadingState to false, which removes any error page left from an
     * earlier failure.
     */
    private fun loadCourseInfo() {
        showLoading()
        loadingState.setValue(false)
        courseId?.let {
            Course.requestCourseInfo(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ course ->
                        hideLoading()
                        loadingState.setValue(false)
                        getViewModel()?.let {
                            it.courseLiveData?.setValue(course)
                        }
                    }, {
                        hideLoading()
                        it.printStackTrace()
                        // The error fragment is removed before loadingState turns true, so the
                        // observer then adds it into the container again.
                        hideNetworkErrorFragment()
                        loadingState.setValue(true)
                    })
            return
        }
        // Reached only when courseId is null; nothing is requested, and the fields stay empty.
        hideLoading()
    }

    private fun parseArguments() {
        // Bundle.getLong returns 0 for an absent key, so -1 comes only from null arguments: with
        // no arguments the id becomes -1, then null, and the toast appears.
        courseId = arguments?.getLong(courseIdArgumentKey) ?: -1L
        if (courseId == -1L) {
            courseId = null
            Toast.makeText(context, "参数错误，页面打开失败.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Built on first use and non-cancelable; it stays null if no activity is attached at that
     * moment.
     */
    private val loadingDialog: AlertDialog? by lazy {
        activity?.let {
            AlertDialog.Builder(it).setTitle("发布中")
                    .setMessage("微课发布中，请稍后...").setCancelable(false).create()
        }
    }

    // true shows the network error page, false hides it
    private val loadingState = MutableLiveData<Boolean>()
    /**
     * Shared by onClick, publishCourse and loadCourseInfo; null means the arguments held no usable
     * id.
     */
    private var courseId: Long? = null
    /**
     * A single instance is reused for every show and hide, so remove in hideNetworkErrorFragment
     * acts on the same object that replace added.
     */
    private val networkErrorFragment: NetWorkErrorFragment by lazy {
        NetWorkErrorFragment.newInstance(true, false)
    }

    /**
     * A colour resource is loaded as the drawable, so the cover shows a flat colour while Glide
     * loads; it is null without a context.
     */
    private val placeholderDrawable: Drawable? by lazy {
        context?.let {
            ContextCompat.getDrawable(it, R.color.background_c9)
        }
    }
}
