/*
 * Base for course-info pages. It inflates a shared layout and places each subclass's content view,
 * built by createContentView, into that layout's frameLayoutCenter container. pickImage starts
 * ImagePicker, and onActivityResult hands the resulting Uri to the subclass through onImagePicked.
 * It also sets the page title on every resume and offers a helper that joins tag names for
 * display.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.Tag
import com.ximalaya.kidknowledge.utils.view.ImagePicker

abstract class BaseCourseFragment : EasyCreateCourseBaseFragment() {

    abstract fun onImagePicked(imageUri: Uri)

    // Opens the image picker; the picked image comes back through onImagePicked.
    protected fun pickImage() {
        ImagePicker.pickFromFragment(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ImagePicker yields null for results it does not own, so those results are ignored here
        // after the superclass has seen them.
        ImagePicker.getResultUri(requestCode, resultCode, data)?.let { imageUri ->
            onImagePicked(imageUri)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.easy_create_course_fragment_temp_course_info,
            container,
            false
        )

        // The container is passed only for layout parameters. The returned view must have no
        // parent yet, because addView below attaches it and a view that already has a parent
        // cannot be added again.
        val fragmentLayoutView = createContentView(
            inflater,
            rootView.findViewById<FrameLayout>(R.id.frameLayoutCenter),
            savedInstanceState
        )

        rootView.findViewById<FrameLayout>(R.id.frameLayoutCenter).addView(fragmentLayoutView)

        return rootView
    }

    abstract fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?

    override fun onResume() {
        super.onResume()
        // Set on every resume, so the title is restored when this page returns to the front.
        setTitle("课程信息")
    }

    /**
     * Returns null, not an empty string, for null or empty input. For example, tags named A, B and
     * C give "A、B、C", and a single tag gives just its name.
     */
    protected fun joinTagNames(tags: Collection<Tag>?): String? {
        val result = StringBuilder()

        if (!(tags == null || tags.isEmpty())) {
            // joinedCount only moves from 0 to 1 on the first tag, so every later tag is preceded by the
            // separator and the first is not.
            var joinedCount = 0
            tags.forEach {
                if (joinedCount != 0) {
                    result.append("、")
                } else {
                    ++joinedCount
                }

                result.append(it.name)
            }

            return result.toString()
        } else {
            return null
        }
    }

}
