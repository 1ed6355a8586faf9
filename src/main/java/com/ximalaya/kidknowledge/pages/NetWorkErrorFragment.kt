/*
 * Shows an error page inflated from a layout, with an optional message as its title and an action
 * button. A click goes to the legacy listener if one is set. Otherwise it goes to the parent
 * fragment or the activity, chosen by responseToParent, and only when that host implements
 * ErrorActionListener. When none of these can answer, the button is hidden. The arguments carry
 * the response-to-parent flag, the scroll-wrapped flag and the message. DisplayHelper puts the
 * page into a container, reusing an instance it finds under its default tag.
 */
package com.ximalaya.kidknowledge.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.utils.view.ScrollViewWrapper
import kotlin.jvm.JvmOverloads

class NetWorkErrorFragment : Fragment() {
    companion object {
        private val TAG = NetWorkErrorFragment::class.qualifiedName
        fun getResponseToParentKey(): String {
            return ARG_KEY_RESPONSE_TO_PARENT
        }

        /**
         * The key is built from the class's qualified name, so it cannot clash with other
         * fragments' keys.
         */
        private val ARG_KEY_RESPONSE_TO_PARENT = "${TAG}.ARG_KEY_BOOLEAN_IS_RESPONSE_TO_PARENT_FRAGMENT"

        /**
         * The message the page shows as its title in place of the layout's own.
         */
        @JvmField
        val ARG_KEY_MESSAGE = "${TAG}.ARG_KEY_STRING_MESSAGE"

        /**
         * Gives Java callers forms with zero, one or two arguments, each missing flag defaulting
         * to false.
         */
        @JvmOverloads
        fun newInstance(isResponseToParentFragment: Boolean = false, isWrappedByScrollView: Boolean = false): NetWorkErrorFragment {
            var fragment = NetWorkErrorFragment()
            var bundle = Bundle()
            bundle.putBoolean(getResponseToParentKey(), isResponseToParentFragment)
            // LoadingFragment writes the same key, and onCreate below reads it back with the same
            // string.
            bundle.putBoolean("com.ximalaya.kidknowledge.utils.view.ScrollViewWrapper.ARGS_KEY_BOOLEAN_IS_WRAPPED_BY_SCROLL_VIEW", isWrappedByScrollView)
            fragment.arguments = bundle
            return fragment
        }
    }

    @Deprecated("尽量使用activity 或 parent fragmnet 传递点击事件 此字段只做兼容旧代码使用 使用这个字段在framgnet销毁后 被重新attach后 回调会失效")
    var listener: ErrorActionListener? = null

    /**
     * A parent fragment or activity implements this to handle the action button when no listener
     * is set.
     */
    interface ErrorActionListener {
        fun onActionClicked(fragment: NetWorkErrorFragment)
    }

    var responseToParent = false
    var actionButton: Button? = null

    private val scrollWrapper = ScrollViewWrapper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flags default to false when there are no arguments.
        responseToParent = arguments?.getBoolean(ARG_KEY_RESPONSE_TO_PARENT, false) ?: false
        scrollWrapper.wrapped = arguments?.getBoolean("com.ximalaya.kidknowledge.utils.view.ScrollViewWrapper.ARGS_KEY_BOOLEAN_IS_WRAPPED_BY_SCROLL_VIEW", false)
                ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container, then passed through the wrapper, which
        // decides the returned root.
        return scrollWrapper.wrap(inflater.inflate(R.layout.fragment_network_error, container, false))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or empty message leaves the layout's own title text.
        arguments?.getString(ARG_KEY_MESSAGE)?.takeIf { it.isNotEmpty() }?.let { view.findViewById<TextView>(R.id.title_text).text = it }
        val actionButton = this.view?.findViewById<Button>(R.id.tv_action)
        this.actionButton = actionButton
        // An empty page shown without a retry (no listener, and no parent or activity to answer) has no button.
        actionButton?.visibility = if (listener != null || (if (responseToParent) parentFragment else activity) is ErrorActionListener) View.VISIBLE else View.GONE
        actionButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The listener field wins over both hosts; responseToParent only picks between
                // parent fragment and activity.
                if (listener != null) {
                    listener?.onActionClicked(this@NetWorkErrorFragment)
                } else if (responseToParent) {
                    // The host is checked again at click time, so a parent that does not implement
                    // the interface makes the click do nothing.
                    parentFragment?.run {
                        if (this is ErrorActionListener) {
                            this.onActionClicked(this@NetWorkErrorFragment)
                        }
                    }
                } else {
                    activity?.run {
                        if (this is ErrorActionListener) {
                            this.onActionClicked(this@NetWorkErrorFragment)
                        }
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shows the page in containerId of the given FragmentManager; the two flags are used only when
     * a new instance has to be created.
     */
    class DisplayHelper @JvmOverloads constructor(
            @IdRes val containerId: Int,
            val fragmentManager: FragmentManager,
            val responseToParent: Boolean = false,
            val wrappedByScrollView: Boolean = false) {

        val defaultTag = "com.ximalaya.kidknowledge.pages.NetWorkErrorFragment\$DisplayHelper.FRAGMENT_TAG_DEFAULT"
        /**
         * Used as the tag when committing. findOrCreateFragment looks only under defaultTag,
         * whatever this is set to.
         */
        var tag = defaultTag

        private fun findOrCreateFragment(): NetWorkErrorFragment {
            // A fragment found under defaultTag is reused as it is, keeping its own arguments
            // rather than this helper's flags.
            return fragmentManager.findFragmentByTag(defaultTag) as? NetWorkErrorFragment ?: newInstance(responseToParent, wrappedByScrollView)
        }

        /**
         * Like add, this does nothing once the manager's state is saved, since committing then
         * throws IllegalStateException; the call is dropped, not deferred.
         */
        fun replace() {
            if (fragmentManager.isStateSaved()) {
                return
            }
            // 4099: fade transition
            fragmentManager.beginTransaction().replace(containerId, findOrCreateFragment(), tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit()
        }

        fun add() {
            if (fragmentManager.isStateSaved()) {
                return
            }
            val fragment = findOrCreateFragment()
            // Returns early if the found fragment is already added, so repeated calls do not add
            // it twice.
            if (fragment.isAdded) {
                return
            }
            fragmentManager.beginTransaction().add(containerId, fragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit()
        }
    }
}
