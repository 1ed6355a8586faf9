/*
 * Shows the empty-comment screen: the signed-in user's avatar plus an input field that starts
 * comment entry for the resource held in the parent fragment's CommentListViewModel. Input-request
 * and visibility events from the CommentInputLauncher presenter are passed on to the host
 * activity, but only if it implements the matching listener. A committed comment is prepended into
 * that shared view model. Without a parent fragment, both the click binding and the prepend are
 * skipped. The scroll-wrapping flag travels through the arguments set by create and is read back
 * in onCreate.
 */
package com.ximalaya.kidknowledge.pages.usercomment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.bean.usercommon.SubCommon
import com.ximalaya.kidknowledge.bean.usercommon.User
import com.ximalaya.kidknowledge.bean.usercommon.UserComment
import com.ximalaya.kidknowledge.pages.usercomment.commentlist.CommentListViewModel
import com.ximalaya.kidknowledge.pages.usercomment.reply.CommentInputLauncher
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.utils.ThreadPoolHelper
import com.ximalaya.kidknowledge.utils.view.ScrollViewWrapper
import com.ximalaya.kidknowledge.widgets.ShapedImageView

/**
 * 无评论界面
 */
class NoCommentFragment : Fragment(), CommentInputLauncher.VisibilityListener,
    CommentInputLauncher.InputRequestListener, CommentInputLauncher.CommitListener {

    /**
     * Bound to the input field in onViewCreated and given every activity result, so it must
     * outlive individual views.
     */
    private val presenter = CommentInputLauncher()
    private val scrollWrapper = ScrollViewWrapper()

    /**
     * Does nothing when the fragment is detached (activity is null) or when the activity does not
     * implement the listener.
     */
    override fun onInputRequested() {
        activity?.let {
            if (it is CommentInputLauncher.InputRequestListener) it.onInputRequested()
        }
    }

    override fun setInputVisible(visible: Boolean) {
        activity?.let {
            if (it is CommentInputLauncher.VisibilityListener) it.setInputVisible(visible)
        }
    }

    /**
     * The success toast appears even when the view model or the comment is missing; the list is
     * updated only when both exist.
     */
    override fun onCommentCommitted(comment: UserComment?) {
        getViewModel()?.let { vm ->
            if (comment != null) CommentInputLauncher.prependComment(comment, vm)
        }
        Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * A null message falls back to the default failure text.
     */
    override fun onCommitFailed(message: String?) {
        Toast.makeText(context, message ?: "评论失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * These callbacks have no effect on this screen.
     */
    override fun onReplyCommitted(userId: Long, common: SubCommon?) {}
    override fun onTextCommitted(userId: Long, content: String) {}
    override fun onCommentsReturned(userId: Long, users: ArrayList<User>?, replies: ArrayList<SubCommon>?, count: Int, hasMore: Boolean?) {}
    override fun onLoginResult(userId: Long, loggedIn: Boolean) {}

    /**
     * ViewModelProviders.of(parent) returns the instance stored for the parent fragment, so every
     * child of that parent shares one CommentListViewModel; this returns null when there is no
     * parent fragment.
     */
    private fun getViewModel(): CommentListViewModel? {
        return parentFragment?.let {
            ViewModelProviders.of(it).get(CommentListViewModel::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written in create; missing arguments mean not wrapped.
        scrollWrapper.wrapped = (arguments?.getBoolean("com.ximalaya.kidknowledge.utils.view.ScrollViewWrapper.ARGS_KEY_BOOLEAN_IS_WRAPPED_BY_SCROLL_VIEW", false) ?: false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_comment_no_comment, container, false)
        // Load the account on a worker thread, then show the avatar on the UI thread
        ThreadPoolHelper.getInstance().execute(Runnable {
            val accountDelegate = MainApplication.getInstance().getService(ServiceKeys.accountKey) as AccountDelegate?
            activity?.let { fragmentActivity ->
                fragmentActivity.runOnUiThread {
                    // Glide rejects requests for a destroyed activity, so the task stops if the
                    // screen closed while the worker was running.
                    if (fragmentActivity.isDestroyed) return@runOnUiThread
                    Glide.with(view.findViewById<ShapedImageView>(R.id.shapedImageViewProfilePhoto))
                        .load(accountDelegate?.currentAccount?.userInfo?.avatar)
                        .into(view.findViewById<ShapedImageView>(R.id.shapedImageViewProfilePhoto))
                }
            }
        })
        // The flag read in onCreate decides how scrollWrapper shapes the root view returned here.
        return scrollWrapper.wrap(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binding happens once, and only if bindResource already holds a value; nothing here
        // observes a value posted later.
        getViewModel()?.let { vm ->
            vm.bindResource?.value?.let { bindResource ->
                presenter.bindCommentClick(
                    this,
                    bindResource.resourceId,
                    bindResource.resourceType.value,
                    requireView().findViewById<AppCompatTextView>(R.id.appcompatTextInput)
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the presenter handle results from screens it started from this fragment.
        presenter.onActivityResult(this, requestCode, resultCode, data)
    }

    companion object {
        /**
         * Defaults to not wrapped.
         */
        fun create(isWrapped: Boolean = false): NoCommentFragment {
            val fragment = NoCommentFragment()
            fragment.arguments = Bundle().apply {
                putBoolean("com.ximalaya.kidknowledge.utils.view.ScrollViewWrapper.ARGS_KEY_BOOLEAN_IS_WRAPPED_BY_SCROLL_VIEW", isWrapped)
            }
            return fragment
        }
    }
}
