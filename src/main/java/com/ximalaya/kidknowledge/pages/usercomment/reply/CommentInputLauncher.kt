/*
 * Opens the comment input screen for new comments or replies and sends its outcome back to the
 * caller. Each launch helper packs a resource id, a resource type and any reply target into an
 * Intent, then starts it for a result under REQUEST_CODE_COMMENT. The host must pass its own
 * onActivityResult to an instance's onActivityResult. That method reads the returned extras,
 * parses the server JSON on an IO thread and calls a CommitListener on the main thread. The
 * appendReply and prependComment helpers then apply a successful result to a
 * CommentListViewModel's LiveData list.
 */
package com.ximalaya.kidknowledge.pages.usercomment.reply

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.bean.usercommon.SubCommon
import com.ximalaya.kidknowledge.bean.usercommon.User
import com.ximalaya.kidknowledge.bean.usercommon.UserComment
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivity
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.pages.usercomment.CommentInputActivity
import com.ximalaya.kidknowledge.pages.usercomment.UserCommentDetailFragment
import com.ximalaya.kidknowledge.pages.usercomment.commentlist.CommentListViewModel
import com.ximalaya.kidknowledge.pages.videocourse.VideoCourseActivity
import com.ximalaya.kidknowledge.utils.JsonUtils
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Instances keep no state: they bind click handlers and decode results. All intent keys and launch
 * helpers live in the companion object.
 */
class CommentInputLauncher {

    companion object {
        /**
         * Both launch paths start the input screen with this code, and onActivityResult matches
         * it. Changing it requires no other edits, but it must stay different from
         * REQUEST_CODE_LOGIN.
         */
        const val REQUEST_CODE_COMMENT = 1000
        /**
         * Only matched in onActivityResult, where the branch reads result extras keyed by
         * UserCommentDetailFragment.
         */
        const val REQUEST_CODE_LOGIN = 1001
        const val ACTION_COMMENT_REFRESH = "action.comment.refresh"

        /**
         * Prefixes every result extra key with the class's qualified name, so the keys do not
         * clash with other extras on the same Intent.
         */
        private val CLASS_NAME = CommentInputLauncher::class.qualifiedName
        private val EXTRA_USER_COMMENT_JSON = "$CLASS_NAME.EXTRA_KEY_STRING_USER_COMMENT_JSON_STRING"
        private val EXTRA_IS_REPLY =
            "$CLASS_NAME.EXTRA_KEY_BOOLEAN_IS_REPLY"
        private val EXTRA_COMMENT_ID_REPLY_TO =
            "$CLASS_NAME.EXTRA_KEY_LONG_COMMENT_ID_REPLY_TO"
        private val EXTRA_USER_ID_REPLY_TO =
            "$CLASS_NAME.EXTRA_KEY_LONG_USER_ID_REPLY_TO"
        private val EXTRA_COMMENT_CONTENT =
            "$CLASS_NAME.EXTRA_KEY_STRING_COMMENT_CONTENT"

        /**
         * These getters expose the private keys, so other code can write result values under
         * exactly the names that onActivityResult and handleCommentContentResult read back.
         */
        fun getExtraUserCommentJson() = EXTRA_USER_COMMENT_JSON

        fun getExtraIsReply() = EXTRA_IS_REPLY

        fun getExtraCommentIdReplyTo() = EXTRA_COMMENT_ID_REPLY_TO

        fun getExtraUserIdReplyTo() = EXTRA_USER_ID_REPLY_TO

        fun getExtraCommentContent() = EXTRA_COMMENT_CONTENT

        /**
         * Does nothing if comment is null. Otherwise it adds the reply to the top-level comment
         * whose id matches, editing that object in place. The reply list is copied before the add.
         * A null replyCount becomes 1, and a count of 3 becomes 4. If no id matches, no comment
         * changes, but the two steps below still run.
         */
        fun appendReply(commentId: Long, comment: SubCommon?, viewModel: CommentListViewModel) {
            comment ?: return
            val comments = viewModel.comments.value
            comments?.find { commentId == it.id }?.apply {
                val newReplyList = replys?.toMutableList() ?: mutableListOf()
                newReplyList.add(comment)
                replyCount = replyCount?.plus(1) ?: 1
                replys = newReplyList
            }
            // The edit above changes an element, not the list reference. Assigning the same value
            // again is what notifies observers to redraw.
            viewModel.comments.value = viewModel.comments.value
            // Clears commentTexts every time, even when no matching comment was found.
            viewModel.commentTexts.clear()
        }

        /**
         * Puts the newest comment at index 0 of a fresh copy, so observers get a new list. If the
         * list is null, it becomes a list of one, and totalCount goes up by exactly one.
         */
        fun prependComment(comment: UserComment, viewModel: CommentListViewModel) {
            val newList = viewModel.comments.value?.toMutableList() ?: mutableListOf()
            newList.add(0, comment)
            viewModel.totalCount += 1
            viewModel.comments.value = newList
        }

        /**
         * If bindResource has no value yet, nothing is launched and no error is raised.
         */
        fun startCommentInputForViewModel(
            fragment: Fragment,
            viewModel: CommentListViewModel,
            commentIDReplyTo: Long? = null,
            usernameReplayTo: String? = null,
            rootCommentId: Long? = null,
            userIDReplyTo: Long? = null,
            commentContentToShow: String? = null
        ) {
            viewModel.bindResource.value?.apply {
                startCommentInputForResource(
                    fragment,
                    this,
                    commentIDReplyTo,
                    usernameReplayTo,
                    rootCommentId,
                    userIDReplyTo,
                    commentContentToShow
                )
            }
        }

        /**
         * Unpacks the ResourceKey into its id and the Int value of its type for startCommentInput.
         */
        fun startCommentInputForResource(
            fragment: Fragment,
            bindResource: CommentListViewModel.ResourceKey,
            commentIDReplyTo: Long? = null,
            usernameReplayTo: String? = null,
            rootCommentId: Long? = null,
            userIDReplyTo: Long? = null,
            commentContentToShow: String? = null
        ) {
            startCommentInput(
                fragment,
                bindResource.resourceId,
                bindResource.resourceType.value,
                commentIDReplyTo,
                usernameReplayTo,
                rootCommentId,
                userIDReplyTo,
                commentContentToShow
            )
        }

        /**
         * commentId is stored under resourceIdKey, so it identifies the resource, not a comment.
         * Reply mode needs both commentIDReplyTo and usernameReplayTo. With (5L, null) the method
         * throws, and with (null, null) it opens a new comment. The other reply values may still
         * be null.
         */
        fun startCommentInput(
            fragment: Fragment,
            commentId: Long,
            type: Int,
            commentIDReplyTo: Long? = null,
            usernameReplayTo: String? = null,
            rootCommentId: Long? = null,
            userIDReplyTo: Long? = null,
            commentContentToShow: String? = null
        ) {
            val isReply: Boolean
            if (commentIDReplyTo == null && usernameReplayTo == null) {
                isReply = false
            } else {
                if (commentIDReplyTo != null && usernameReplayTo != null) {
                    isReply = true
                } else {
                    throw IllegalArgumentException("commentIDReplyTo 与 userNameReplayTo 必须同时传递 或者 同时为空")
                }
            }

            // The check above runs before this point, so a bad argument throws even when the
            // fragment has no activity. A detached fragment simply launches nothing.
            fragment.activity?.apply {
                val intent = Intent(baseContext, CommentInputActivity::class.java)
                intent.putExtra(CommentInputActivity.resourceTypeKey, type)
                intent.putExtra(CommentInputActivity.resourceIdKey, commentId)
                if (isReply) {
                    intent.putExtra(CommentInputActivity.commentIdReplyToKey, commentIDReplyTo)
                    intent.putExtra(CommentInputActivity.usernameReplyToKey, usernameReplayTo)
                    intent.putExtra(CommentInputActivity.rootCommentIdKey, rootCommentId)
                    intent.putExtra(CommentInputActivity.useridReplyToKey, userIDReplyTo)
                    intent.putExtra(CommentInputActivity.commentToShowKey, commentContentToShow)
                }
                // Started through the fragment, so the result arrives in the fragment's
                // onActivityResult, not the activity's.
                fragment.startActivityForResult(intent, REQUEST_CODE_COMMENT)
            }
        }

        /**
         * Same contract as startCommentInput, except that reply mode here also needs a non-null
         * rootCommentId, or it throws. Only the reply comment id, username and user id are added
         * to the Intent.
         */
        fun startCommentInputFromActivity(
            activity: Activity,
            commentId: Long,
            type: Int,
            commentIDReplyTo: Long? = null,
            usernameReplayTo: String? = null,
            rootCommentId: Long? = null,
            userIDReplyTo: Long? = null
        ) {
            val isReply: Boolean
            if (commentIDReplyTo == null && usernameReplayTo == null) {
                isReply = false
            } else {
                if (commentIDReplyTo != null && usernameReplayTo != null && rootCommentId != null) {
                    isReply = true
                } else {
                    throw IllegalArgumentException("commentIDReplyTo 与 userNameReplayTo 必须同时传递 或者 同时为空")
                }
            }

            val intent = Intent(activity.baseContext, CommentInputActivity::class.java)
            intent.putExtra(CommentInputActivity.resourceTypeKey, type)
            intent.putExtra(CommentInputActivity.resourceIdKey, commentId)
            if (isReply) {
                intent.putExtra(CommentInputActivity.commentIdReplyToKey, commentIDReplyTo)
                intent.putExtra(CommentInputActivity.usernameReplyToKey, usernameReplayTo)
                intent.putExtra(CommentInputActivity.useridReplyToKey, userIDReplyTo)
            }
            // The result goes to this activity's onActivityResult.
            activity.startActivityForResult(intent, REQUEST_CODE_COMMENT)
        }

        /**
         * Opens nothing when commentId is -1 or lower. An id of 0 passes the check.
         */
        fun openUrlFromFragment(fragment: Fragment, commentId: Long, url: String?) {
            if (commentId > -1) {
                fragment.activity?.apply {
                    openUrl(this, commentId, url)
                }
            }
        }

        /**
         * Passes url under the "url" extra even when it is null.
         */
        fun openUrl(activity: Activity, commentId: Long, url: String?) {
            val intent = Intent(activity, HybridActivity::class.java)
            intent.putExtra("url", url)
            activity.startActivity(intent)
        }
    }

    /**
     * Turns the field into a button: with focus turned off, a tap does not open a keyboard in
     * place. The click first notifies the host activity through the optional listeners and hides
     * its inline input, then records tracking, then opens the screen in new-comment mode.
     */
    fun bindCommentClick(fragment: Fragment, commentId: Long, type: Int, editText: TextView) {
        editText.isFocusable = false
        editText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                fragment.activity?.apply {
                    if (this is InputRequestListener) {
                        onInputRequested()
                    }
                    if (this is VisibilityListener) {
                        setInputVisible(false)
                    }
                    trackPageView(this)
                    startCommentInput(fragment, commentId, type)
                }
            }
        })
    }

    /**
     * Only AudioPlayActivity and VideoCourseActivity send an event; any other activity is ignored.
     * For video, missing intent extras are reported as 0.
     */
    fun trackPageView(activity: Activity) {
        when (activity) {
            is AudioPlayActivity -> UbtTracker.track(37187, mapOf(
                    "courseId" to "${activity.courseId}",
                    "classPeriodId" to " ${activity.lessonId}",
                    "bookId" to "${activity.bookId}",
                    "currPage" to "play"
            ))
            is VideoCourseActivity -> UbtTracker.track(37201, mapOf(
                    "courseId" to "${activity.intent.getLongExtra("courseId", 0)}",
                    "classPeriodId" to " ${activity.intent.getLongExtra("lessonId", 0)}",
                    "currPage" to "video"
            ))
        }
    }

    /**
     * Works like bindCommentClick but starts from an Activity and records no tracking. No reply
     * arguments are passed, so the screen always opens in new-comment mode.
     */
    fun bindReplyClick(activity: Activity, commentId: Long, type: Int, editText: EditText) {
        editText.isFocusable = false
        editText.setOnClickListener {
            if (activity is InputRequestListener) {
                activity.onInputRequested()
            }
            if (activity is VisibilityListener) {
                activity.setInputVisible(false)
            }
            startCommentInputFromActivity(activity, commentId, type)
        }
    }

    /**
     * Any request code other than the two below is ignored.
     */
    fun onActivityResult(listener: CommentInputLauncher.CommitListener, requestCode: Int,
                         resultCode: Int, data: Intent?){
        when (requestCode) {
            REQUEST_CODE_COMMENT -> {
                // Null when data is null. Only an explicit true selects reply handling below.
                val isReply = data?.getBooleanExtra(EXTRA_IS_REPLY, false)
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // A RESULT_OK without the JSON extra still counts as a failure. Any reply
                        // draft is handed back first, so the caller can restore it.
                        val json = data?.getStringExtra(EXTRA_USER_COMMENT_JSON)
                        if (json == null) {
                            handleCommentContentResult(isReply, data, listener)
                            listener.onCommitFailed()
                            return
                        }
                        // Parsing runs on an IO thread, and both callbacks run on the main thread,
                        // so listeners can touch views.
                        JsonUtils.JsonHelper.parseObject(json)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer<JsonObject> { response ->
                                if (response?.get("ret")?.asInt == 0) {
                                    // A missing "data" object is passed on as a null comment, not
                                    // as a failure.
                                    val dataJson = response.get("data")?.asJsonObject
                                    if (isReply == true) {
                                        // data cannot be null here, because the JSON was read from
                                        // it. A -1 id is treated as absent and maps to null, which
                                        // falls through to onCommitFailed.
                                        val commentIDReplyTo: Long? = data!!.getLongExtra(getExtraCommentIdReplyTo(), -1L).let {
                                            if (it == -1L) { null } else { it }
                                        }
                                        commentIDReplyTo?.apply {
                                            listener.onReplyCommitted(this, dataJson?.let {
                                                return@let SubCommon.CREATOR.createSubUserCommenBy(it)
                                            })
                                        } ?: run {
                                            listener.onCommitFailed()
                                        }
                                    } else {
                                        listener.onCommentCommitted(dataJson?.let {
                                            UserComment.CREATOR.createUserCommentBy(it)
                                        })
                                    }
                                } else {
                                    // A non-zero "ret" hands back the reply draft, then reports
                                    // the server's "msg" (possibly null) as the failure text.
                                    handleCommentContentResult(isReply, data, listener)
                                    listener.onCommitFailed(response.get("msg")?.asString)
                                }
                            }, Consumer<Throwable> { t ->
                                t.printStackTrace()
                                // Any parse error is reported as a failure with no message.
                                listener.onCommitFailed()
                            })
                    }

                    // Result code 2 restores any reply draft and also reports a failure.
                    2 -> {
                        handleCommentContentResult(isReply, data, listener)
                        listener.onCommitFailed()
                    }

                    // Result code 3 restores the reply draft only; the listener gets no failure
                    // call.
                    3 -> {
                        handleCommentContentResult(isReply, data, listener)
                    }
                }
            }

            REQUEST_CODE_LOGIN -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The flag is read from mainDeleteKey. Only an explicit true takes the
                    // onLoginResult path.
                    val isLogin = data?.getBooleanExtra(UserCommentDetailFragment.mainDeleteKey(), false)
                    // Defaults to -1 when the extra is missing. It is null only when data is null,
                    // so a -1 id is still passed to the listener.
                    val replyId = data?.getLongExtra(UserCommentDetailFragment.commentIdKey(), -1)
                    if (isLogin == true) {
                        replyId?.apply {
                            listener.onLoginResult(this, isLogin)
                        }
                    } else {
                        val comments =
                            data?.getParcelableArrayListExtra<User>(UserCommentDetailFragment.likeUsersKey())
                        val replys = data?.getParcelableArrayListExtra<SubCommon>(UserCommentDetailFragment.repliesKey())
                        val replsyCount = data?.getIntExtra(UserCommentDetailFragment.repliesCountKey(), -1)
                        // A three-state value: null when the likedKey extra is absent, otherwise
                        // the stored boolean.
                        val isResourceDeleteOrUnPublish = if (data != null && data.hasExtra(UserCommentDetailFragment.likedKey())) {
                            data.getBooleanExtra(UserCommentDetailFragment.likedKey(), false)
                        } else {
                            null
                        }
                        replyId?.apply {
                            // A missing reply count arrives as -1, so listeners can tell it apart
                            // from a real count of 0.
                            listener.onCommentsReturned(this, comments, replys, replsyCount ?: -1, isResourceDeleteOrUnPublish)
                        }
                    }
                }
            }
        }

    }

    /**
     * Acts only for replies, and does nothing when data is null. The id is read from
     * EXTRA_USER_ID_REPLY_TO, with -1 when absent, and passed on as commentIdReplyTo.
     */
    private fun handleCommentContentResult(isReply: Boolean?, data: Intent?, listener: CommentInputLauncher.CommitListener) {
        data?.apply {
            if (isReply == true) {
                val commentIdReplyTo = getLongExtra(EXTRA_USER_ID_REPLY_TO, -1)
                val commentContent = getStringExtra(EXTRA_COMMENT_CONTENT)
                listener.onTextCommitted(commentIdReplyTo, commentContent)
            }
        }
    }


    /**
     * Implemented by whatever forwards results to onActivityResult. Each result leads to at most
     * one of these callbacks, except when a reply draft is restored just before a failure is
     * reported.
     */
    interface CommitListener {
        fun onCommentCommitted(comment: UserComment?)
        fun onReplyCommitted(commentIdReplyTo: Long, comment: SubCommon?)
        /**
         * msg is null for local failures and carries the server text when the server rejects the
         * comment.
         */
        fun onCommitFailed(msg: String? = null)
        fun onLoginResult(commentId: Long, isLogin: Boolean)

        fun onCommentsReturned(commentId: Long, newComments: ArrayList<User>?, replys: ArrayList<SubCommon>?,
                               replyCount: Int, isResourceDeleteOrUnPublish: Boolean?)

        fun onTextCommitted(commentIdReplyTo: Long, commentContent: String)
    }

    /**
     * Called on the host activity, if it implements this, just before the input screen is
     * launched.
     */
    interface InputRequestListener {
        fun onInputRequested()
    }

    /**
     * Receives false just before launching, so the host can hide its inline input bar.
     */
    interface VisibilityListener {
        fun setInputVisible(isVisible: Boolean)
    }
}
