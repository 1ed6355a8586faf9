/*
 * Base for list fragments that show one child fragment at a time inside a FrameLayout they build
 * themselves, switching between loading, no-course, network-error and subclass content pages.
 * Subclasses supply a container type and a content fragment, and the error page's retry asks the
 * activity-shared list view model to reload courses for that type.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.airbnb.lottie.R
import com.ximalaya.kidknowledge.pages.LoadingFragment
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment

abstract class WeikeListBaseContainerFragment : WeikeListBaseFragment(), NetWorkErrorFragment.ErrorActionListener {

    protected lateinit var frameLayoutContent: FrameLayout

    protected val loadingFragment by lazy { LoadingFragment.newInstance(false) }
    protected val noCourseFragment by lazy { NoWeikeFragment() }
    protected val netWorkErrorFragment: NetWorkErrorFragment by lazy {
        NetWorkErrorFragment.newInstance(
            true,
            false
        )
    }

    /**
     * Needs onCreateView to have run with a non-null context; otherwise frameLayoutContent is
     * uninitialized and reading it throws.
     */
    protected fun replaceContent(fragment: Fragment) {
        this.childFragmentManager.beginTransaction()
            .replace(frameLayoutContent.id, fragment)
            // 4099: fade transition
            .setTransition(4099)
            .commit()
    }

    abstract fun getContainerType(): Int

    abstract fun createContentFragment(): Fragment

    override fun onActionClicked(fragment: NetWorkErrorFragment) {
        // Does nothing when the fragment is detached, because getListViewModel then returns null.
        getListViewModel()?.loadCourses(getContainerType(), this, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return context?.run {
            FrameLayout(this).apply {
                id = R.id.content
                frameLayoutContent = this
            }
        }
    }
}
