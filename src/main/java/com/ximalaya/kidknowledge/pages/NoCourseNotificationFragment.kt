/*
 * Shows a fixed page inflated from the fragment_course_no_lesson layout, with no arguments, state
 * or click handling; its onDestroyView only calls through to super.
 */
package com.ximalaya.kidknowledge.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

class NoCourseNotificationFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_no_lesson, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
