/*
 * Shows a fixed empty-state layout with no logic; the view is inflated unattached and left for the
 * fragment manager to add to its container.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

/**
 * 企业没有可选标签时显示的空白页
 */
class NoTagFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.easy_create_course_fragment_no_tag, container, false)
    }
}
