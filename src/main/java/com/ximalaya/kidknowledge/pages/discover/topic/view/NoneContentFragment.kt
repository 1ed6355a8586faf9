/*
 * A fragment that only inflates the fragment_topic_none_content layout, with no arguments or
 * state. Its onDestroyView override adds nothing to the superclass call.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

class NoneContentFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_topic_none_content, container, false)!!
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
