/*
 * Confirmation page shown after slides are loaded. It sets the title on resume, inflates its
 * layout and wires three buttons: preview switches the host to PPTPreviewFragment, start-recording
 * switches to CreateCourseFragment, and reupload asks the host to clear the slides. All actions go
 * through hostActivity, so they do nothing while the fragment has no host.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.main.easy_create_course_fragment_ppt_confirm.*

class ConfirmPPTFragment : EasyCreateCourseBaseFragment() {

    override fun onResume() {
        super.onResume()
        hostActivity?.setTitle("PPT")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.easy_create_course_fragment_ppt_confirm,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The synthetic button properties resolve against the view returned by onCreateView, so
        // the listeners are attached here rather than earlier.
        appCompatButtonPreview.setOnClickListener {
            hostActivity?.replaceFragment(PPTPreviewFragment())
        }
        appCompatButtonStartRecordCourse.setOnClickListener {
            hostActivity?.replaceFragment(CreateCourseFragment())
        }
        appCompatButtonReupload.setOnClickListener {
            hostActivity?.clearPpts()
        }
    }

}
