/*
 * Shows one comment with its replies in a RecyclerView and lets the user reply, like and delete
 * them, reporting outcomes back to the host activity. onCreateView reads the ids from the
 * arguments and builds a UserCommentPresenter. onActivityCreated asks it to load, and the
 * presenter answers through showDetail, which builds a CommentAdapter over a local list and wires
 * the input box and row listeners. Later callbacks (showReplies, addReply, showDeleteResult)
 * change that same list through adapter.getItems() and refresh it, so showDetail must have run
 * first for them to find a CommentAdapter. replyTarget names the comment the next send answers;
 * sends and the back key reset it to the presenter's target. buildResultIntent packs the
 * presenter's state for the caller.
 */
package com.ximalaya.kidknowledge.pages.usercomment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.bean.user.UserInfo
import com.ximalaya.kidknowledge.bean.usercommon.ReplyComment
import com.ximalaya.kidknowledge.bean.usercommon.ReplyCommentList
import com.ximalaya.kidknowledge.bean.usercommon.User
import com.ximalaya.kidknowledge.bean.usercommon.UserCommentDetail
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.pages.usercomment.adapter.CommentAdapter
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.service.account.Account
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.kidknowledge.utils.NetworkToastHelper
import com.ximalaya.kidknowledge.views.LoadingDialogFragment
import com.ximalaya.kidknowledge.views.usercommon.UserCommentEditTextView
import com.ximalaya.kidknowledge.widgets.KidDialog
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout

/**
 * Acts as the CommentView for UserCommentPresenter: every override below is a callback the
 * presenter drives.
 */
class UserCommentDetailFragment : BaseLoaderFragment2(), UserCommentContract.CommentView {

    /*** 加载loading框  */
    private val loadingDialogFragment: LoadingDialogFragment by lazy { LoadingDialogFragment() }

    /**
     * Each of these three fields stays null only when the fragment has no arguments; a missing key
     * yields -1 instead.
     */
    private var commentId: Long? = null
    private var sourceId: Long? = null
    private var sourceType: Int? = null

    private var presenter: UserCommentContract.CommentPresenter? = null
    private var swipeLayout: SwipeToLoadLayout? = null
    private var deleteDialog: KidDialog? = null
    /**
     * The comment the next sent reply is attached to. showDetail sets it to the main comment, and
     * tapping a row switches it to that row.
     */
    private var replyTarget: ReplyTarget? = null
    /**
     * Last detail passed to showDetail, also reachable from outside through the getter and setter
     * below.
     */
    private var userCommentDetail: UserCommentDetail? = null

    override fun setPresenter(presenter: UserCommentContract.CommentPresenter) {
        this.attachPresenter(presenter)
    }

    fun setSwipeLayout(layout: SwipeToLoadLayout?) {
        this.swipeLayout = layout
    }

    fun getSwipeLayout(): SwipeToLoadLayout? {
        return swipeLayout
    }

    fun attachPresenter(p: UserCommentContract.CommentPresenter?) {

    }

    override fun setRefreshing(refreshing: Boolean) {
    }

    override fun setEmptyVisible(visible: Boolean) {

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.fragment_user_comment_detail, container, false)
        commentId = arguments?.getLong("KEY_COMMENT_ID", -1)
        // On first creation replyTarget is still null here, since only showDetail and its
        // listeners assign it, so this only updates a target that already exists.
        replyTarget?.let { it.replyCommentId = commentId }
        sourceId = arguments?.getLong("KEY_SOURCE_ID", -1)
        sourceType = arguments?.getInt("KEY_SOURCE_TYPE", -1)
        // Null ids are replaced by -1 so the presenter always receives concrete values. For
        // example, absent arguments give (-1, -1L, -1L).
        presenter = UserCommentPresenter(this, sourceType ?: -1, sourceId ?: -1L, commentId ?: -1L)
        swipeLayout = view.findViewById(R.id.swipe_refresh)
        // Pulling up for more asks the presenter for the next page. The page comes back through
        // showReplies, which also clears the loading-more state.
        swipeLayout?.setOnLoadMoreListener {
            presenter?.apply {
                loadMoreReplies()
            }
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load starts here, after onCreateView has returned the view, so the requireView
        // calls in showDetail can find the layout.
        presenter?.apply {
            loadComments()
        }
    }

    /**
     * Custom delete sheet for the user's own comment. The delete row closes the sheet before
     * asking the presenter to delete, and does nothing when commentId is null. The built dialog is
     * kept in deleteDialog so that dismissDeleteDialog can close it.
     */
    private fun showDeleteCommentDialog(commentId: Long?) {
        var context: Context = context ?: return
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_comment, null, false)
        view.findViewById<View>(R.id.llDelete).setOnClickListener {
            commentId?.let {
                dismissDeleteDialog()
                presenter?.deleteComment(it)
            }
        }
        view.findViewById<View>(R.id.llClose).setOnClickListener { dismissDeleteDialog() }

        deleteDialog = KidDialog.Builder(context)
                .setContentView(view)
                .setCancelable(true)
                .build()
        deleteDialog?.show()
    }

    /**
     * Opens the link in HybridActivity. Nothing happens when the context, url or activity is null.
     */
    private fun openUrl(url: String?) {
        if (context != null && url != null) {
            activity?.let {
                HybridActivity.start(it, url)
            }
        }
    }

    /**
     * Handles the presenter's delete outcome. If the deleted id is not the presenter's reply
     * target, it is a reply, and its row is dropped from the list. Otherwise the main comment
     * itself is gone, so the activity returns RESULT_OK with the id and the main-delete flag, then
     * finishes. Example: with target 100, deleting 205 removes the 205 row, while deleting 100
     * closes the page.
     */
    override fun showDeleteResult(result: Boolean, commentId: Long) {
        if (result) {
            ToastUtils.showToast(context, "评论已删除")
            var currentTarget = presenter?.getReplyTarget()
            if (currentTarget == null || commentId != currentTarget.replyCommentId) {
                // requireView throws if the view has already been destroyed when the result
                // arrives.
                var recyclerView: RecyclerView? = requireView().findViewById(R.id.swipe_target)
                val adapter = recyclerView?.adapter
                if (adapter is CommentAdapter) {
                    var itemsIterator = adapter.getItems().iterator()
                    while (itemsIterator.hasNext()) {
                        val next = itemsIterator.next()
                        if (next is ReplyComment) {
                            val subCommentId = next.commentId
                            if (subCommentId != null && subCommentId == commentId) {
                                itemsIterator.remove()
                                // Stops after the first matching reply, so at most one row is
                                // removed per delete.
                                break
                            }
                        }
                    }
                    adapter?.notifyDataSetChanged()
                }
            } else {
                // The caller reads these extras with the keys from ExtraKeys to drop the main
                // comment from its own list.
                var intent: Intent = Intent()
                intent.putExtra(ExtraKeys.commentIdKey(), commentId)
                intent.putExtra(ExtraKeys.mainDeleteKey(), true)
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }

        } else {
            ToastUtils.showToast(context, "删除失败")
        }
    }

    fun setUserCommentDetail(userDetail: UserCommentDetail?) {
        this.userCommentDetail = userDetail
    }

    fun getUserCommentDetail(): UserCommentDetail? {
        return userCommentDetail
    }

    /**
     * Builds a fresh list holding the main comment first and then the fetched replies, and
     * installs a new adapter over it. Any items from an earlier call are therefore replaced, not
     * merged. The listeners set up here capture this call's userDetail and views.
     */
    override fun showDetail(userDetail: UserCommentDetail?, replyList: ReplyCommentList?) {
        val replies = ArrayList<Any>()
        val commentEditText = requireView().findViewById<UserCommentEditTextView>(R.id.etUserComment).getCommentEditText()
        val sendText = requireView().findViewById<UserCommentEditTextView>(R.id.etUserComment).getSendText()
        userDetail?.let {
            userCommentDetail = it
            val user = it.user
            // By default a reply goes to the main comment, addressed to its author.
            replyTarget = ReplyTarget(it.commentId, user?.name)
            replies.add(it)
            commentEditText.setHint("回复 " + it.user?.name + ':')
        }
        replyList?.let {
            it.dataList?.let {
                replies.addAll(it)
            }
        }

        // getItems returns the same replies list every time, so callers that add or remove through
        // it change what the adapter shows.
        val commentAdapter = object : CommentAdapter() {
            override fun getActivity(): Activity? {
                return this@UserCommentDetailFragment.activity
            }

            override fun getItems(): MutableList<Any> {
                return replies
            }
        }
        commentAdapter.userNameClickCallback = {
            openUrl(it)
        }
        // Acts only when both id and like are non-null. When the main comment has a user,
        // likeUserListener is first handed the signed-in user so the adapter can update its list
        // of likers, and then the presenter sends the like.
        commentAdapter.likeListener = { commentId, like ->
            if (commentId != null && like != null) {
                userDetail?.let {
                    if (it.user != null) {
                        val currentUser = getCurrentUser()
                        commentAdapter.likeUserListener?.let {
                            it(currentUser, like)
                        }
                    }
                }
                presenter?.likeComment(commentId, like)
            }
        }
        // Tapping reply retargets the input to that row. When the row has no user name, the hint
        // falls back to the main author's name. The list then scrolls to the row and the keyboard
        // opens.
        commentAdapter.replyListener = { commentId, userName ->
            replyTarget = ReplyTarget(commentId, userName)
            commentEditText.setHint(if (userName != null) "回复 " + userName + ":" else "回复 " + userDetail?.user?.name + ':')
            highlightReply(commentAdapter, commentId)
            requestFocusKeyboard(commentEditText)
        }

        // Checks run in order: a valid source, then a reply target, then non-blank text. A text of
        // exactly one newline counts as empty and is cleared. The loading dialog shown here is
        // closed through hideLoading.
        sendText.setOnClickListener {
            if (sourceType == null || sourceType == -1 || sourceId == null || sourceId == -1L) {
                ToastUtils.showToast(context, "错误的资源类型， 无法提交评论，请退出后重试")
                return@setOnClickListener
            }
            val commentId = replyTarget?.replyCommentId
            if (commentId == null) {
                return@setOnClickListener
            }
            val replyText = commentEditText.getText().toString()
            if (replyText.isEmpty() || "\n" == replyText) {
                commentEditText.setText("")
                return@setOnClickListener
            }
            loadingDialogFragment.show(childFragmentManager, ExtraKeys.loadingDialogTag())
            presenter?.sendReply(replyText, commentId)
        }
        commentEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The send button is enabled only while the box holds at least one character.
                sendText.isEnabled = !s.isNullOrEmpty()
            }
        })
        // On the release of Back while the box has focus, the reply state is reset to the main
        // comment, the presenter's target. Returning false lets Back still reach the activity.
        commentEditText.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP && commentEditText.hasFocus()) {
                    commentEditText.clearFocus()
                    commentEditText.setHint("回复 " + userDetail?.user?.name + ':')
                    replyTarget = presenter?.getReplyTarget()
                }
            }

            false
        })
        // Only the user's own comments get the confirm dialog; other comments only show a toast.
        commentAdapter.deleteListener = { commentId, isMy ->
            if (isMy) {
                commentId?.let {
                    showDeleteDialog(it)
                }
            } else {
                context?.let {
                    ToastUtils.showToast(it, "不可删除")
                }
            }
        }

        // Tapping the content of one's own comment offers deletion. Tapping anyone else's behaves
        // like the reply button.
        commentAdapter.contentClickListener = { commentId, userName, isMy ->

            if (isMy == true) {
                showDeleteCommentDialog(commentId)
            } else {
                replyTarget = ReplyTarget(commentId, userName)
                commentEditText.setHint(if (userName != null) "回复 " + userName + ":" else "回复 " + userDetail?.user?.name + ':')
                highlightReply(commentAdapter, commentId)
                requestFocusKeyboard(commentEditText)
            }

        }


        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.swipe_target).setLayoutManager(layoutManager)
        requireView().findViewById<RecyclerView>(R.id.swipe_target).adapter = commentAdapter
        commentAdapter.notifyDataSetChanged()

        // Any change in scroll state hides the keyboard and clears focus from the box.
        requireView().findViewById<RecyclerView>(R.id.swipe_target).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                hideKeyboard(requireView().findViewById<UserCommentEditTextView>(R.id.etUserComment).getCommentEditText())
            }
        })
    }

    /**
     * Confirm dialog used by deleteListener. The activity cast requires the fragment to be
     * attached, and the result arrives in showDeleteResult.
     */
    private fun showDeleteDialog(commentId: Long) {
        AlertDialog.Builder(activity as Context)
                .setTitle("确认删除")
                .setMessage("评论删除后将无法恢复")
                .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                .setPositiveButton("确认", DialogInterface.OnClickListener({ _, _ ->
                    presenter?.deleteComment(commentId)

                })).show()
    }

    /**
     * Scans every item and does not stop at a match. The main comment is scrolled to at once,
     * while a matching reply is scrolled to 200 ms later through postDelayed.
     */
    private fun highlightReply(adapter: CommentAdapter, commentId: Long?) {
        val list = adapter.getItems()
        val size = list.size
        var index = 0
        while (index < size) {
            val obj = list[index]
            if (obj is UserCommentDetail) {
                if (obj.commentId == commentId) {
                    requireView().findViewById<RecyclerView>(R.id.swipe_target).scrollToPosition(index)
                }
            } else if (obj is ReplyComment) {
                if (obj.commentId == commentId) {
                    val position = index
                    requireView().findViewById<RecyclerView>(R.id.swipe_target).postDelayed(
                            java.lang.Runnable {
                                requireView().findViewById<RecyclerView>(R.id.swipe_target).scrollToPosition(position)
                            }
                            , 200)
                }
            }
            index++
        }
    }

    /**
     * Builds a User from the signed-in account, using an empty name and id -1 when there is no
     * account or user info.
     */
    private fun getCurrentUser(): User {
        val service = MainApplication.getInstance().getService(ServiceKeys.accountKey) as AccountDelegate?
        val account: Account? = service?.getCurrentAccount()
        val userInfo: UserInfo? = account?.getUserInfo()
        val name = userInfo?.nickname ?: ""
        val id = userInfo?.uid ?: -1L
        val avatar = userInfo?.avatar
        return User(name, id, avatar, null)
    }


    /**
     * The keyboard is requested only when the view actually took focus.
     */
    private fun requestFocusKeyboard(commentEditText: View) {
        if (commentEditText.requestFocus()) {
            // The cast needs an attached context; a null result cannot be cast to
            // InputMethodManager.
            val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(commentEditText, 1)
        }
    }

    /*** 隐藏加载loading框  */
    override fun hideLoading() {
        // Only dismisses when the dialog is attached. dismissAllowingStateLoss lets this run even
        // after the fragment's state has been saved.
        if (loadingDialogFragment.isAdded) {
            loadingDialogFragment.dismissAllowingStateLoss()
        }
    }

    private fun dismissDeleteDialog() {
        if (deleteDialog != null && deleteDialog!!.isShowing) {
            deleteDialog!!.dismiss()
        }
    }

    /**
     * The new reply is appended locally only once the presenter reports no more pages, so it never
     * lands ahead of pages not yet loaded. Afterwards the input is cleared and the hint and target
     * return to the presenter's reply target.
     */
    override fun addReply(replyComment: ReplyComment) {
        if (presenter != null && !presenter!!.hasMore()) {
            var adapter = requireView().findViewById<RecyclerView>(R.id.swipe_target)?.adapter
            if (adapter is CommentAdapter) {
                adapter.getItems().add(replyComment)
                adapter.notifyDataSetChanged()
            }
        }
        val commentEditText = requireView().findViewById<UserCommentEditTextView>(R.id.etUserComment).getCommentEditText()
        commentEditText.setText(null)
        commentEditText.setHint("回复 " + (presenter?.getReplyTarget()?.replyName) + ':')
        replyTarget = presenter?.getReplyTarget()
        hideKeyboard(commentEditText)
        Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * Clearing focus first means a later requestFocusKeyboard call has to regain focus before the
     * keyboard opens.
     */
    private fun hideKeyboard(commentEditText: EditText) {
        commentEditText.clearFocus()
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(commentEditText.windowToken, 1)
    }

    override fun showError(msg: String) {
        context?.let {
            ToastUtils.showToast(it, msg)
        }
    }

    override fun showNetworkError(): Unit {
        NetworkToastHelper.showNetworkErrorToast(activity)
    }

    /**
     * Shows msg as a toast and closes the keyboard.
     */
    override fun showReplyHint(hint: CharSequence, msg: String) {
        context?.let { ToastUtils.showToast(it, msg) }

        hideKeyboard(requireView().findViewById<UserCommentEditTextView>(R.id.etUserComment).getCommentEditText())
    }

    /**
     * A null value leaves the load-more setting unchanged.
     */
    override fun setLoadMoreEnabled(enabled: Boolean?) {
        enabled?.let {
            swipeLayout?.setLoadMoreEnabled(it)
        }
    }

    /**
     * Merges a newly loaded page. Existing reply rows whose id also appears in the page are
     * removed first, so a reply already appended by addReply is not shown twice, and then the page
     * is appended. The list then scrolls down by 66 dp converted to pixels.
     */
    override fun showReplies(replyList: List<ReplyComment>) {

        swipeLayout?.setLoadingMore(false)
        val adapter = requireView().findViewById<RecyclerView>(R.id.swipe_target).adapter
        if (adapter is CommentAdapter) {
            var itemsIterator = adapter.getItems().iterator()
            while (itemsIterator.hasNext()) {
                val next = itemsIterator.next()
                if (next is ReplyComment) {
                    replyList.forEach {
                        if (it.commentId == next.commentId) {
                            itemsIterator.remove()
                        }
                    }
                }
            }

            adapter.getItems().addAll(replyList)
            adapter.notifyDataSetChanged()
            val rv = DpConverter.dpToPxRounded(context, 66)
            requireView().findViewById<RecyclerView>(R.id.swipe_target).scrollBy(0, rv)
        }
    }

    override fun closePage() {
        activity?.finish()
    }

    /**
     * Returns null when the presenter has no reply target. Otherwise it packs the comment id, the
     * likers, the sub-comments and the reply count (-1 without a presenter); the liked flag is
     * added only when the presenter reports one.
     */
    fun buildResultIntent(): Intent? {
        val commentId = presenter?.getReplyTarget()?.replyCommentId
        commentId?.let {
            val intent = Intent()
            val likeUsers = presenter?.getLikeUsers()
            val subComments = presenter?.getSubComments()
            intent.putExtra(ExtraKeys.commentIdKey(), commentId)
            intent.putParcelableArrayListExtra(ExtraKeys.likeUsersKey(), likeUsers)
            intent.putParcelableArrayListExtra(ExtraKeys.repliesKey(), subComments)
            intent.putExtra(ExtraKeys.repliesCountKey(), presenter?.getCommentCount() ?: -1)
            presenter?.apply {
                getLikeState()?.let {
                    intent.putExtra(ExtraKeys.likedKey(), it)
                }
            }
            return intent
        }
        return null
    }

    /**
     * Extra keys and the dialog tag are prefixed with the class's qualified name, so the caller
     * reads results with exactly these strings through the accessors below.
     */
    companion object ExtraKeys {
        private val CLASS_TAG = UserCommentDetailFragment::class.qualifiedName

        private val commentIdKey = CLASS_TAG + ".EXTRA_KEY_LONG_COMMENT_ID"
        private val likeUsersKey = CLASS_TAG + ".EXTRA_KEY_LIST_LIKE_USERS"
        private val repliesKey = CLASS_TAG + ".EXTRA_KEY_LIST_REPLYS"
        private val repliesCountKey = CLASS_TAG + ".EXTRA_KEY_INT_REPLYS_COUNT"
        private val likedKey = CLASS_TAG + ".EXTRA_KEY_BOOLEAN_LIKEREL"
        private val mainDeleteKey = CLASS_TAG + ".EXTRA_KEY_BOOLEAN_MAIN_COMMENT_DELETE"
        private val loadingDialogTag = CLASS_TAG + "TAG.LOADING_DIALOG"

        fun commentIdKey(): String {
            return commentIdKey
        }

        fun likeUsersKey(): String {
            return likeUsersKey
        }

        fun repliesKey(): String {
            return repliesKey
        }

        fun repliesCountKey(): String {
            return repliesCountKey
        }

        fun likedKey(): String {
            return likedKey
        }

        fun mainDeleteKey(): String {
            return mainDeleteKey
        }

        fun loadingDialogTag(): String {
            return loadingDialogTag
        }
    }
}
