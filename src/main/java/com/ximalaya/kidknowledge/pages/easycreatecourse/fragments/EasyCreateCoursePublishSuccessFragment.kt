/*
 * Final page of the course creation flow, shown once a course has been published. It fills a
 * course card from the shared CreateCourseViewModel and sets the host title. While resumed, it
 * puts a finish button in the header's right area and removes it again on pause. The button and a
 * tap on the card both end the host activity with RESULT_OK and a success extra. The card tap also
 * opens the course album for the same course.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.coursealbum.CourseAlbumActivity

class EasyCreateCoursePublishSuccessFragment : EasyCreateCourseBaseFragment() {

    companion object {
        /**
         * This value lives in the companion object, so every instance shares it. It is read on
         * each onResume, and a value of 4 reveals the hide_tips text.
         */
        var publishStatus = 0
    }

    /**
     * The result and the EXTRA_FOR_PUBLISH_SUCCESS flag are set before finish so the caller
     * receives them. With no host attached, the method returns null and does nothing.
     */
    private fun finishWithResult() = hostActivity?.run {
        setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_FOR_PUBLISH_SUCCESS", true))
        finish()
    }

    //“完成”按钮，点击后结束发布流程
    private val finishButtonLazy by lazy {
        hostActivity?.run {
            AppCompatTextView(this).apply {
                setTextColor(Color.parseColor("#3296FA"))
                text = "完成"
                setOnClickListener {
                    finishWithResult()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (publishStatus == 4) {
            requireView().findViewById<AppCompatTextView>(R.id.hide_tips).visibility = View.VISIBLE
        }
        hostActivity?.run {
            pageTitle = "发布成功"
        }
        finishButtonLazy?.run {
            setViews(arrayOf(this))
        }
    }

    override fun onPause() {
        super.onPause()
        // This removes the right-area views while the page is not resumed. onResume adds them
        // back.
        setViews(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.easy_create_course_fragment_publish_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.courseContent).setBackgroundColor(Color.parseColor("#F5F6F7"))
        requireView().findViewById<ConstraintLayout>(R.id.courseContent).setOnClickListener {
            finishWithResult()
            hostActivity?.run {
                // The courseId extra is read from the view model when the card is tapped, not when
                // the view is built.
                this@EasyCreateCoursePublishSuccessFragment.startActivity(Intent(this, CourseAlbumActivity::class.java).putExtra("courseId", getViewModel()?.courseLiveData?.value?.id))
                // requestRecorderBinder gets a callback that finishes the host activity.
                getViewModel()?.requestRecorderBinder {
                    finish()
                }
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewDescription).maxLines = 2
        requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewTime).visibility = View.INVISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.appCompatImageViewMore).visibility = View.INVISIBLE

        // The card is filled only when a host, a view model and a loaded course are all present.
        // Otherwise the layout keeps its defaults, apart from the changes made above.
        if (hostActivity != null && getViewModel() != null) {
            val course = getViewModel()!!.courseLiveData.value
            if (course != null) {
                Glide.with(hostActivity!!)
                        .load(course.coverImageUrl)
                        .into(requireView().findViewById<AppCompatImageView>(R.id.appCompatImageViewCourse))
                requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle).text = course.name
                requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewDescription).text = course.shortDescription
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This keeps the host's isDetached flag in step with this fragment's attach and detach
        // calls.
        hostActivity?.isDetached = false
    }

    override fun onDetach() {
        super.onDetach()
        hostActivity?.isDetached = true
    }
}
