/*
 * Shows and edits the basic details of a course being created (title, description, tags and cover
 * image) and then creates the course. State is shared through a `CourseCreateViewModel` scoped to
 * the host activity, so values written by other screens show up here through LiveData observers.
 * The title field writes into that model as the user types. A picked image is uploaded, and its
 * result is stored as the cover. The next-step button validates the title, creates the course off
 * the main thread, sets the activity result and moves on.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseCreateViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseImageUploader
import com.ximalaya.kidknowledge.utils.EditTextLengthLimiter
import com.ximalaya.kidknowledge.views.easycreatecourse.TitleAndDescriptionView
import com.ximalaya.kidknowledge.widgets.ShapedImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CourseInfoFragment : BaseCourseFragment(), View.OnClickListener {

    companion object {
        /**
         * Short class name, unlike `className` below, which keeps the fully qualified name.
         */
        val TAG: String = CourseInfoFragment::class.java.simpleName
    }

    override fun onImagePicked(imageUri: Uri) {
        // Upload runs on the io scheduler and delivers on the main thread; `bindToLifecycle` ends
        // the stream at the matching lifecycle event, so a late result is dropped rather than
        // touching a gone fragment.
        activity?.let { activity ->
            CourseImageUploader.uploadImage(imageUri)
                    .compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle<Pair<String, String>>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // The pair's first value becomes the cover Uri, which fires the cover
                        // observer below and reloads the image; the second is kept separately as
                        // `coverPath`.
                        obtainViewModel()?.coverUriLiveData?.value = Uri.parse(it.first)
                        obtainViewModel()?.coverPath = it.second
                    }, {
                        // Falls back to a fixed message when the error has no localized message.
                        Toast.makeText(context, it.localizedMessage ?: "图片上传失败", Toast.LENGTH_SHORT).show()
                    })
        }
    }

    /**
     * Activity scope means every fragment of the same activity gets the same model instance;
     * returns null while detached, so every caller uses safe calls.
     */
    private fun obtainViewModel(): CourseCreateViewModel? {
        return activity?.let { ViewModelProviders.of(it).get(CourseCreateViewModel::class.java) }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.easy_create_course_merge_edit_course_info, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Set on each resume so the title is restored when returning from a pushed or replaced
        // fragment.
        hostActivity?.pageTitle = "课程信息"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title field is wrapped by `EditTextLengthLimiter` with 20; after the limiter's own
        // handling, the current text is copied into `titleLiveData` on every change.
        requireView().findViewById<AppCompatEditText>(R.id.appCompatEditTextTitle).addTextChangedListener(object : EditTextLengthLimiter(requireView().findViewById<AppCompatEditText>(R.id.appCompatEditTextTitle), 20) {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                obtainViewModel()?.titleLiveData?.value = requireView().findViewById<AppCompatEditText>(R.id.appCompatEditTextTitle).text?.toString()
            }
        })
        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonNextStep).text = "创建课程并继续录制内容"
        // Observers are tied to `viewLifecycleOwner`, so they are removed when the view is
        // destroyed and a re-created view does not collect duplicates.
        obtainViewModel()?.descriptionLiveData?.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TitleAndDescriptionView>(R.id.titleAndDescriptionViewIntroduction).description = it
        })
        obtainViewModel()?.tagsLiveData?.observe(viewLifecycleOwner, Observer {
            // The tag list is turned into one display string by `joinTagNames`.
            requireView().findViewById<TitleAndDescriptionView>(R.id.titleAndDescriptionViewTag).description = joinTagNames(it)
        })
        obtainViewModel()?.coverUriLiveData?.observe(viewLifecycleOwner, Observer {
            // INVISIBLE, not GONE, keeps the notice's space in the layout when no cover is set.
            requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewChangeImageNotice).visibility = if (it == null) View.INVISIBLE else View.VISIBLE
            val request = Glide.with(this).load(it)
            // The placeholder is applied only when the lazy drawable resolved to non-null.
            placeholderDrawable?.let {
                request.apply(RequestOptions.placeholderOf(it))
            }
            request.into(requireView().findViewById<ShapedImageView>(R.id.imageViewContent))
        })
        // All four views share this fragment as their listener; `onClick` tells them apart by view
        // id.
        arrayOf(requireView().findViewById<TitleAndDescriptionView>(R.id.titleAndDescriptionViewIntroduction),
                requireView().findViewById<ShapedImageView>(R.id.imageViewContent),
                requireView().findViewById<TitleAndDescriptionView>(R.id.titleAndDescriptionViewTag),
                requireView().findViewById<AppCompatButton>(R.id.appCompatButtonNextStep)).forEach {
            it.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            // Each branch matches the clicked id against the id of the view found in the current
            // layout.
            when (it.id) {
                requireView().findViewById<TitleAndDescriptionView>(R.id.titleAndDescriptionViewIntroduction).id -> {
                    pushFragment(EditCourseInfoFragment.newInstance(3, false))
                }
                requireView().findViewById<ShapedImageView>(R.id.imageViewContent).id -> {
                    activity?.let {
                        // Picking only starts while attached; the chosen image comes back through
                        // `onImagePicked`.
                        pickImage()
                    }
                }
                requireView().findViewById<TitleAndDescriptionView>(R.id.titleAndDescriptionViewTag).id -> {
                    hostActivity?.also {
                        it.replaceFragment(TagChooseFragment())
                    }
                }
                requireView().findViewById<AppCompatButton>(R.id.appCompatButtonNextStep).id -> {
                    // With no view model, `valid` becomes false and `message` null, so the
                    // fallback text is shown.
                    val valid = obtainViewModel()?.validateTitle()?.first ?: false
                    val message = obtainViewModel()?.validateTitle()?.second

                    if (!valid) {
                        Toast.makeText(context, message
                                ?: "内部错误", Toast.LENGTH_LONG).show()
                        return
                    }
                    // Disabled so a second tap cannot start another `createCourse` while one is
                    // running; both the success and error paths enable it again.
                    requireView().findViewById<AppCompatButton>(R.id.appCompatButtonNextStep).isEnabled = false
                    obtainViewModel()?.createCourse()?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribeOn(Schedulers.io())
                            ?.compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle<Course>())
                            ?.subscribe({ course ->
                                requireView().findViewById<AppCompatButton>(R.id.appCompatButtonNextStep).isEnabled = true
                                getViewModel()?.courseLiveData?.value = course
                                hostActivity.also { activity ->
                                    activity?.also { activity ->
                                        Toast.makeText(activity, "创建成功", Toast.LENGTH_SHORT).show()
                                        // The launching activity receives `RESULT_OK` plus a true
                                        // flag under `EXTRA_FOR_CREATE_SUCCESS`; the result is set
                                        // before `exitActivity` is called.
                                        activity.setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_FOR_CREATE_SUCCESS", true))
                                    }
                                }
                                this.exitActivity()
                                // The next screen is given the new course's id.
                                this.pushFragment(CreateCourseFragment.newInstance(course.id))
                            }, {
                                requireView().findViewById<AppCompatButton>(R.id.appCompatButtonNextStep).isEnabled = true
                                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                            })
                }
            }
        }
    }

    /**
     * Resolved on first use, during the first cover emission; stays null if no context exists
     * then. A color resource passed to `ContextCompat.getDrawable` yields a plain color drawable.
     */
    private val placeholderDrawable: Drawable? by lazy {
        context?.let {
            ContextCompat.getDrawable(it, R.color.background_c9)
        }
    }

    private val className: String = CourseInfoFragment::class.java.name


    /**
     * Only delegates to super; the observers are released through `viewLifecycleOwner`, not here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
