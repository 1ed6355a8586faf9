/*
 * Hosts a screen that swaps loading, network-error, empty and comment-list child fragments into
 * one container, driven by a CommentListViewModel's state. newInstance packs a resource id and
 * type into the arguments. onCreate reads them back and posts a ResourceKey to the view model's
 * bindResource, whose observer, attached in onViewCreated, calls refresh or sets Error when the
 * key is null. The comments observer flips the state between Content and Empty as the list empties
 * or fills, and the state observer puts the matching child into the FrameLayout built in
 * onCreateView. Each child is created lazily once and reused on later state changes.
 */
package com.ximalaya.kidknowledge.pages.usercomment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.usercommon.ResourceType
import com.ximalaya.kidknowledge.pages.LoadingFragment
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment
import com.ximalaya.kidknowledge.pages.usercomment.commentlist.CommentListViewModel
import com.ximalaya.kidknowledge.widgets.TabFragmentAdapter

class UserCommentManagementFragment : Fragment(), NetWorkErrorFragment.ErrorActionListener {
    companion object {
        private const val TAG = "com.ximalaya.kidknowledge.pages.usercomment.UserCommentFragment"
        const val ARG_KEY_LONG_RESOURCE_ID =
            "com.ximalaya.kidknowledge.pages.usercomment.UserCommentFragment.ARG_KEY_LONG_RESOURCE_ID"
        const val ARG_KEY_LONG_RESOURCE_TYPE =
            "com.ximalaya.kidknowledge.pages.usercomment.UserCommentFragment.ARG_KEY_LONG_RESOURCE_TYPE"

        /**
         * The resource type is stored as its int value and turned back into a ResourceType in
         * onCreate with getResourceTypeBy.
         */
        fun newInstance(resourceId: Long, resourceType: ResourceType): UserCommentManagementFragment {
            val fragment = UserCommentManagementFragment()

            val arg = Bundle()
            arg.putLong(ARG_KEY_LONG_RESOURCE_ID, resourceId)
            arg.putInt(ARG_KEY_LONG_RESOURCE_TYPE, resourceType.value)

            val ft = "fragment_tag_arg"
            // Adds a per-instance tag string built from the fragment's hashCode, for example
            // fragment_tag_arg_12345.
            arg.putString(ft, ft + "_" + fragment.hashCode())

            fragment.arguments = arg

            return fragment
        }
    }

    private val loadingFragment by lazy {
        LoadingFragment.newInstance(true)
    }

    private val noCommentFragment by lazy {
        NoCommentFragment.create(isWrapped = true)
    }

    private val userCommentFragment by lazy {
        UserCommentFragment()
    }

    private val netWorkErrorFragment by lazy {
        NetWorkErrorFragment.newInstance(true, true)
    }

    var pageLoadListener: TabFragmentAdapter.OnPageCreatedListener? = null

    var resourceType: ResourceType? = null
    var position = 0
    lateinit var frameLayoutContent: FrameLayout

    /**
     * The view model is looked up on every access, and ViewModelProvider returns the instance
     * stored for this fragment, so repeated calls share the same state. Any exception during the
     * lookup is printed and yields null, which turns every viewModel?. call below into a no-op.
     */
    val viewModel: CommentListViewModel?
        get() = try {
            ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(CommentListViewModel::class.java)
        } catch (e: Exception) {
            e.printStackTrace()

            null
        }

    // Re-emit the current resource so its observer reloads the comments.
    override fun onActionClicked(fragment: NetWorkErrorFragment) {
        viewModel?.bindResource?.let {
            it.value = viewModel?.bindResource?.value
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // -1 marks a missing id or type. If either is missing, bindResource is left untouched
            // and no load starts.
            val resourceLongValue = it.getLong(ARG_KEY_LONG_RESOURCE_ID, -1)
            resourceType = ResourceType.getResourceTypeBy(it.getInt(ARG_KEY_LONG_RESOURCE_TYPE, -1))

            if (resourceLongValue == -1L || resourceType == null) {
                return@let
            }
            viewModel?.bindResource?.let {
                // The !! holds because the null case returned above; the property is re-read
                // because Kotlin cannot smart-cast a mutable var.
                val key = CommentListViewModel.ResourceKey(resourceLongValue, resourceType!!)
                it.value = key
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The container gets R.id.content so that replaceContent can target it by id.
        frameLayoutContent = FrameLayout(context).apply {
            id = R.id.content
        }
        return frameLayoutContent
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pageLoadListener?.onPageCreated()

        // Each known state maps to one child. Any other value, including null, falls back to the
        // network-error page.
        viewModel?.state?.observe(viewLifecycleOwner, Observer {
            when (it) {
                CommentListViewModel.ViewState.Loading -> {
                    replaceContent(loadingFragment)
                }
                CommentListViewModel.ViewState.Error -> {
                    replaceContent(netWorkErrorFragment)
                }
                CommentListViewModel.ViewState.Empty -> {
                    replaceContent(noCommentFragment)
                }
                CommentListViewModel.ViewState.Content -> {
                    replaceContent(userCommentFragment)
                }
                else -> {
                    replaceContent(netWorkErrorFragment)
                }
            }
        })

        // Each new resource key triggers a refresh, and a null key marks the page as Error
        // instead.
        viewModel?.bindResource?.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                viewModel?.state?.value = CommentListViewModel.ViewState.Error
                return@Observer
            }

            viewModel?.refresh()
        })

        // Only moves between Content and Empty, so while the state is Loading or Error, list
        // changes leave it alone. For example, Content with an empty or null list becomes Empty,
        // and Empty with three comments becomes Content.
        viewModel?.comments?.observe(viewLifecycleOwner, Observer {
            if (it.isNullOrEmpty()) {
                if (viewModel?.state?.value == CommentListViewModel.ViewState.Content) {
                    viewModel?.state?.value = CommentListViewModel.ViewState.Empty
                }
            } else {
                if (viewModel?.state?.value == CommentListViewModel.ViewState.Empty) {
                    viewModel?.state?.value = CommentListViewModel.ViewState.Content
                }
            }

        })
    }

    /**
     * replace removes whichever child is currently in the container. commit is asynchronous, so
     * the swap runs on a later main-thread pass.
     */
    private fun replaceContent(baseStateFragment: Fragment) {
        childFragmentManager?.let {
            it.beginTransaction()
                .replace(frameLayoutContent.id, baseStateFragment)
                .commit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setLoadingState(showState: Boolean) {
        viewModel?.flag?.value = showState
    }

    /**
     * Calls fetchComments directly rather than refresh, which is the call the bindResource
     * observer makes.
     */
    fun refresh() {
        viewModel?.fetchComments()
    }
}
