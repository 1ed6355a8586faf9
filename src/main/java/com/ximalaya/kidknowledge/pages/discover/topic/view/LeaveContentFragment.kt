/*
 * A fragment that only inflates and returns the fragment_leave_none_content layout, with no
 * arguments or state. Its onDestroyView override just calls the superclass.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

class LeaveContentFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(R.layout.fragment_leave_none_content, container, false)!!

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
