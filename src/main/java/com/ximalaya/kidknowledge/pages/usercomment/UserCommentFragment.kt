/*
 * Shows a resource's top-level comments in a RecyclerView inside a swipe layout. Row 0 is the
 * current user's input row, row 1 is a fixed "all comments" header, and every later row is one
 * comment with its likes and replies. The comment data lives in a CommentListViewModel scoped to
 * the parent fragment, so each read goes through the viewModel getter. List edits are pushed back
 * with comments.setValue, whose observer redraws the whole adapter. Commit, draft, login and input
 * events arrive through the CommentInputLauncher listener methods. Like, delete and reply actions
 * run in CommentViewHolder, which calls back into the fragment for the view model and the
 * RecyclerView.
 */
package com.ximalaya.kidknowledge.pages.usercomment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.bean.usercommon.Comment
import com.ximalaya.kidknowledge.bean.usercommon.ResourceType
import com.ximalaya.kidknowledge.bean.usercommon.SubCommon
import com.ximalaya.kidknowledge.bean.usercommon.User
import com.ximalaya.kidknowledge.bean.usercommon.UserComment
import com.ximalaya.kidknowledge.pages.usercomment.commentlist.CommentListViewModel
import com.ximalaya.kidknowledge.pages.usercomment.reply.CommentInputLauncher
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.kidknowledge.utils.NetworkToastHelper
import com.ximalaya.kidknowledge.utils.TextFormatUtils
import com.ximalaya.kidknowledge.views.usercommon.CommonLikeView
import com.ximalaya.kidknowledge.views.usercommon.SecondaryUserCommonItemView
import com.ximalaya.kidknowledge.widgets.KidDialog
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.layout_user_common.view.*
import kotlinx.android.synthetic.main.layout_user_common_common_item.view.*

/**
 * 用户发现 -- 非二级评论
 */
class UserCommentFragment : Fragment(), CommentInputLauncher.VisibilityListener,
    CommentInputLauncher.InputRequestListener, CommentInputLauncher.CommitListener {
    // Set just before the detail screen is opened from a "more replies" link. onResume clears it
    // and refetches once, so changes made on that screen appear when the user comes back.
    var pendingRefresh = false
    //添加广播，用于刷新列表数据
    private val refreshBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && intent.action != null) {
                when(intent.action) {
                    "action.comment.refresh" -> {
                        // Refresh is enabled before isRefreshing is set because the flag observer
                        // in onViewCreated may have turned it off.
                        swipeLayout?.isRefreshEnabled = true
                        swipeLayout?.isRefreshing = true
                        // Position 0 is the input row, so this shows the list from its very top.
                        recyclerView.scrollToPosition(0)
                    }
                }
            }
        }
    }

    // Registration and unregistration both go through the application context's
    // LocalBroadcastManager, so the pair matches; the receiver object is the same instance in both
    // calls.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        LocalBroadcastManager.getInstance(
            MainApplication.getInstance().applicationContext
        ).registerReceiver(refreshBroadcastReceiver, IntentFilter("action.comment.refresh"))
    }

    override fun onDetach() {
        super.onDetach()
        LocalBroadcastManager.getInstance(
            MainApplication.getInstance().applicationContext
        ).unregisterReceiver(refreshBroadcastReceiver)
    }

    // One launcher per fragment. InputViewHolder binds the input row's click through it, and
    // onActivityResult forwards results to it.
    val actions = CommentInputLauncher()

    override fun onReplyCommitted(
        commentId: Long,
        subReply: SubCommon?
    ) {
        // The getter does a provider lookup and can return null, so each method reads it once into
        // a local and null-checks that local. The toast is shown even when nothing can be
        // appended.
        val viewModel = this.viewModel
        Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show()
        // The reply is handed to the launcher only when both the new sub reply and the view model
        // exist.
        if (subReply != null && viewModel != null) {
            CommentInputLauncher.appendReply(commentId, subReply, viewModel)
        }

    }

    override fun onCommentCommitted(
        comment: UserComment?
    ) {
        val viewModel = this.viewModel
        Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show()
        // As with replies, the toast always shows, and the new comment is only added when both the
        // comment and the view model are present.
        if (comment != null && viewModel != null) {
            CommentInputLauncher.prependComment(comment, viewModel)
        }
    }

    override fun onCommitFailed(msg: String?) {
        // A null message falls back to the default failure text.
        Toast.makeText(context, msg ?: "评论失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * 回复内容输入框文字变化
     *      主要用于发起评论时对于评论内容的保存
     */
    override fun onTextCommitted(commentId: Long, replyText: String) {
        val viewModel = this.viewModel
        // Clearing before the put keeps at most one draft, for the latest id. With {5: "a"}
        // stored, committing text for 7 leaves only {7: text}.
        viewModel?.commentTexts?.let {
            it.clear()
            it[commentId] = replyText
        }
    }

    /**
     * 更新指定评论的点赞用户、回复列表、回复数和点赞状态
     */
    override fun onCommentsReturned(
        commentId: Long,
        likedBy: ArrayList<User>?,
        toptwo: ArrayList<SubCommon>?,
        replyCount: Int,
        isLike: Boolean?
    ) {
        // Finds the target comment by id in a copy of the list. The found object is the same one
        // the list holds, so the edits below change the list entry in place.
        val userComments = viewModel?.comments?.value
        var comment : UserComment? = null
        if (userComments != null) {
            for (userComment in userComments.toMutableList()) {
                if (userComment.id == commentId) {
                    comment = userComment
                    break
                }
            }
        }
        if (comment != null) {
            // The total is reset to the size of the returned liker list, so a list of 2 users
            // gives totalCount 2.
            if (likedBy != null) {
                comment.likeInfo?.likedBy = likedBy
                comment.likeInfo?.totalCount = likedBy.size
            }
            //最多截取3条评论回复，其余的回复通过“全部”按钮看全
            if (toptwo != null) {
                // For example, 5 returned replies keep only the first 3, and a list of 3 or fewer
                // is used as is. subList is a view backed by toptwo.
                comment.replys = if (toptwo.size > 3) toptwo.subList(0, 3) else toptwo
            }
            // A zero or negative count leaves the old replyCount untouched. isLike and likedBy are
            // also applied only when non-null.
            if (replyCount > 0) {
                comment.replyCount = replyCount
            }
            if (isLike != null) {
                comment.isLiked = isLike
            }
        }
        // Pushing the same list back still notifies observers, since LiveData.setValue dispatches
        // on every call. This runs even when no comment matched the id.
        viewModel?.comments?.setValue(userComments)
    }

    // isSuccess is not read: the comment with the matching id is removed whichever value arrives,
    // and the list is then re-pushed.
    override fun onLoginResult(commentId: Long, isSuccess: Boolean) {
        //移除对应ID的评论并刷新列表
        val userComments = viewModel?.comments?.value
        if (userComments != null) {
            // The loop uses an explicit iterator so the element can be removed during the walk,
            // and it stops after the first match.
            val userCommentsMutableIterator = userComments.iterator()
            while (userCommentsMutableIterator.hasNext()) {
                val tmpComment = userCommentsMutableIterator.next()
                if (tmpComment.id == commentId) {
                    userCommentsMutableIterator.remove()
                    break
                }
            }
        }
        viewModel?.comments?.setValue(userComments)
    }

    /**
     * 用户发起回复或是评论请求
     */
    override fun onInputRequested() {
        // Forwarded only when the host activity implements the listener; otherwise the request is
        // dropped.
        val activity = activity
        if (activity != null && activity is CommentInputLauncher.InputRequestListener) {
            (activity as CommentInputLauncher.InputRequestListener).onInputRequested()
        }
    }

    /**
     * 底部评论输入框的显示和隐藏
     */
    override fun setInputVisible(visible: Boolean) {
        // Same pattern as onInputRequested: the bottom input bar belongs to the host activity, and
        // the call is ignored if the activity lacks the interface.
        val activity = activity
        if (activity != null && activity is CommentInputLauncher.VisibilityListener) {
            (activity as CommentInputLauncher.VisibilityListener).setInputVisible(visible)
        }
    }

    // Scoped to parentFragment, so the provider returns the instance cached for that owner and
    // sibling fragments under the same parent see the same data. Returns null when there is no
    // parent, when the parent is detached, or when the lookup throws. NewInstanceFactory needs a
    // no-argument constructor.
    val viewModel: CommentListViewModel?
        get() {
            var viewModel: CommentListViewModel? = null
            parentFragment?.let {
                //界面销毁，不再返回
                if (it.isDetached) {
                    return null
                }
                try {
                    viewModel = ViewModelProvider(
                        it, ViewModelProvider.NewInstanceFactory()
                    ).get(CommentListViewModel::class.java)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            return viewModel
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /**
         * viewModel监听网络请求错误回调
         */
        val viewModel = this.viewModel
        // Assigning the callback replaces any callback set earlier. When a request fails, it stops
        // the load-more spinner and shows the network toast. swipeLayout may still be null here
        // because views are created later.
        viewModel?.onErrorCallback = {
            swipeLayout?.isLoadingMore = false
            NetworkToastHelper.showNetworkErrorToast(activity)
        }
    }

    // Assigned in onCreateView. The receiver, the observers and the like click in
    // CommentViewHolder all reach it.
    lateinit var recyclerView: RecyclerView

    var swipeLayout: SwipeToLoadLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The RecyclerView and the swipe layout come from this layout under the ids swipe_target
        // and swipe_target_user_common.
        val root = inflater.inflate(R.layout.fragment_user_comment, container, false)
        recyclerView = root.findViewById(R.id.swipe_target)
        recyclerView.run {
            // The adapter keeps no copy of the data. Every count, type and bind call reads the
            // view model's current list, so a setValue followed by notifyDataSetChanged is enough
            // to redraw.
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

                // These values must match the position mapping in getItemViewType; any other type
                // makes onCreateViewHolder throw.
                val headerViewType = 0
                val inputViewType = 1
                val commentViewType = 2

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    return when (viewType) {
                        inputViewType -> InputViewHolder(LayoutInflater.from(parent.context), parent)
                        headerViewType -> AllCommentsViewHolder(parent.context)
                        commentViewType -> {
                            // The reply listener is attached once, when the holder is created. It
                            // receives the comment at click time, so it never needs rebinding,
                            // unlike moreRepliesListener.
                            CommentViewHolder(this@UserCommentFragment, LayoutInflater.from(parent.context), parent).apply {
                                replyListener = object : CommentViewHolder.OnReplyListener {

                                    override fun onReplyClicked(userCommon: UserComment) {
                                        // Without a bound resource there is no target to reply to,
                                        // so the click does nothing.
                                        val sourceInfo = viewModel?.bindResource?.value ?: return

                                        // The author's user id serves as the draft key here.
                                        val replyId = userCommon.from.id

                                        val replyTexts = this@UserCommentFragment.viewModel?.commentTexts
                                        // A draft stored under another key is dropped, so the
                                        // input opens empty. For example, with {42: "hi"} stored,
                                        // replying to author 42 restores "hi", while replying to
                                        // author 9 clears the map and passes null.
                                        if (replyTexts != null && !replyTexts.containsKey(replyId)) {
                                            replyTexts.clear()
                                        }
                                        //调起发表评论组件
                                        CommentInputLauncher.startCommentInput(
                                            this@UserCommentFragment,
                                            sourceInfo.resourceId,
                                            sourceInfo.resourceType.value,
                                            userCommon.id,
                                            userCommon.from.name,
                                            null,
                                            replyId,
                                            replyTexts?.get(replyId)
                                        )
                                    }
                                }
                            }
                        }
                        else -> throw UnsupportedOperationException("不支持的holder类型")
                    }
                }

                override fun getItemCount(): Int {
                    val userComments = this@UserCommentFragment.viewModel?.comments?.value
                    // Two fixed rows plus one per comment. For example, 5 comments give 7 items,
                    // and a null list still gives the input row and header.
                    return 2 + (userComments?.size ?: 0)
                }

                override fun getItemViewType(position: Int): Int {
                    // Positions 0 and 1 are fixed; every other position is a comment.
                    return when (position) {
                        0 -> inputViewType
                        1 -> headerViewType
                        else -> commentViewType
                    }
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    when (holder) {
                        is InputViewHolder -> return
                        //该位置是“全部评论”
                        is AllCommentsViewHolder -> return
                        is CommentViewHolder -> {
                            // Skips the two fixed rows, so adapter position 2 maps to comment
                            // index 0.
                            val commentPosition = position - 2
                            val userComments =
                                this@UserCommentFragment.viewModel?.comments?.value
                            val userComment = userComments?.get(commentPosition)
                            // bindComment accepts null and then clears the row's text fields.
                            holder.bindComment(userComment)
                            //点击更多评论时自定义回调 "查看全部n条回复"
                            holder.moreRepliesListener =
                                    object : CommentViewHolder.OnMoreRepliesListener {
                                        override fun onMoreRepliesClicked(userCommon: UserComment) {
                                            // Stops if the fragment is no longer attached to an
                                            // activity, because an Intent cannot be built without
                                            // one.
                                            this@UserCommentFragment.activity ?: return
                                            val sourceInfo =
                                                this@UserCommentFragment.viewModel?.bindResource?.value ?: return
                                            // Set before the activity starts so the next onResume,
                                            // after returning, refetches the list.
                                            pendingRefresh = true
                                            // The ids are nested in a Bundle under the
                                            // "KEY_COMMENT" extra rather than put on the Intent
                                            // directly.
                                            val bundle = Bundle().apply {
                                                putLong("KEY_COMMENT_ID", userCommon.id)
                                                putLong("KEY_SOURCE_ID", sourceInfo.resourceId)
                                                putInt("KEY_SOURCE_TYPE", sourceInfo.resourceType.value)
                                            }
                                            // Started from the fragment, so the result comes back
                                            // to this fragment's onActivityResult, which forwards
                                            // it to the launcher.
                                            this@UserCommentFragment.startActivityForResult(
                                                Intent(
                                                    this@UserCommentFragment.activity,
                                                    UserCommentDetailActivity::class.java
                                                ).putExtra(
                                                    "KEY_COMMENT",
                                                    bundle
                                                ),
                                                1001
                                            )
                                        }
                                    }
                        }
                    }
                }
            }
            layoutManager = LinearLayoutManager(this@UserCommentFragment.context)
        }

        swipeLayout = root.findViewById(R.id.swipe_target_user_common)
        // Pulling up asks the view model for the next page. The comments observer then stops the
        // spinner.
        swipeLayout?.setOnLoadMoreListener {
            viewModel?.loadMore()
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every new list stops the load-more spinner, sets whether more can load, and redraws all
        // rows. The fragment itself is the lifecycle owner.
        viewModel?.comments?.apply {
            this.observe(this@UserCommentFragment, Observer<List<UserComment>?> {
                swipeLayout?.isLoadingMore = false
                // When the view model is unavailable, load-more is left enabled.
                swipeLayout?.isLoadMoreEnabled = viewModel?.hasMoreData() ?: true
                recyclerView.adapter?.notifyDataSetChanged()
            })

        }

        viewModel?.flag?.apply {
            // The flag toggles pull-to-refresh; null values are ignored.
            this.observe(this@UserCommentFragment, Observer<Boolean?> {
                if (it != null) {
                    swipeLayout?.isRefreshEnabled = it
                }
            })
        }

        swipeLayout?.setOnRefreshListener {
            // After a pull-to-refresh fetch completes, refreshing is re-enabled and the spinner is
            // stopped.
            viewModel?.fetchComments(callback = {
                swipeLayout?.isRefreshEnabled = true
                swipeLayout?.isRefreshing = false
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before fetching, so each trip to the detail screen causes one
        // refetch.
        if (pendingRefresh) {
            pendingRefresh = false
            viewModel?.fetchComments()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result so the launcher can handle the screens it started.
        actions.onActivityResult(this, requestCode, resultCode, data)
    }

    /** 输入框 */
    inner class InputViewHolder : RecyclerView.ViewHolder {

        /**
         * The input row's setup runs once, when the holder is created, because onBindViewHolder
         * returns at once for this type. If the bound resource is still null at that moment, no
         * comment click is bound for this holder.
         */
        constructor(inflater: LayoutInflater, parent: ViewGroup? = null) : super(
            inflater.inflate(
                R.layout.layout_user_common_common_item,
                parent,
                false
            )
        ) {
            // Looks up the account service from the application; it may be absent, in which case
            // no user avatar URL is passed to Glide.
            val accountDelegate =
                MainApplication.getInstance().getService(ServiceKeys.accountKey) as AccountDelegate?
            val sourceInfo = this@UserCommentFragment.viewModel?.bindResource?.value
            if (sourceInfo != null) {
                actions.bindCommentClick(
                    this@UserCommentFragment,
                    sourceInfo.resourceId,
                    sourceInfo.resourceType.value,
                    itemView.appcompatTextInput
                )
            }

            // The avatar shown is the current signed-in user's, not a comment author's.
            val user = accountDelegate?.currentAccount?.userInfo
            //自身头像 头像展示
            Glide.with(itemView.context)
                .load(user?.avatar)
                .into(itemView.shapedImageViewProfilePhoto)
        }
    }

    //全部评论布局
    class AllCommentsViewHolder(context: Context) : RecyclerView.ViewHolder(
        AppCompatTextView(context)
    ) {
        init {
            // The item view is always the AppCompatTextView passed to the constructor, so this
            // branch always runs. It applies 16dp padding on every side.
            if (this.itemView is TextView) {
                (itemView as TextView).text = "全部评论"
                val padding = DpConverter.dpToPxRounded(context, 16)
                itemView.setPaddingRelative(padding, padding, padding, padding)
                (itemView as TextView).setTextColor(ContextCompat.getColor(context, R.color.text_c1))
                (itemView as TextView).typeface = Typeface.DEFAULT_BOLD

            }
        }
    }

    // A nested, not inner, class, so it holds the fragment explicitly to reach the view model, the
    // RecyclerView and profile navigation.
    class CommentViewHolder : RecyclerView.ViewHolder {
        val fragment: UserCommentFragment

        constructor(
            fragment: UserCommentFragment,
            inflater: LayoutInflater,
            parent: ViewGroup? = null
        ) : super(inflater.inflate(R.layout.layout_user_common, parent, false)) {
            this.fragment = fragment
        }

        /**
         * Set by the adapter: the reply listener once at creation, the more-replies listener on
         * every bind.
         */
        var replyListener: OnReplyListener? = null
        var moreRepliesListener: OnMoreRepliesListener? = null

        interface OnReplyListener {
            fun onReplyClicked(userCommon: UserComment)
        }

        /**
         * Holds the KidDialog used for reply deletion so hideDialog can dismiss it. Comment
         * deletion uses an AlertDialog instead.
         */
        private var dialog: KidDialog? = null

        interface OnMoreRepliesListener {
            fun onMoreRepliesClicked(userCommon: UserComment)
        }

        //评论绑定数据
        fun bindComment(comment: UserComment?) {
            // Holders are recycled, so every visible field and listener is overwritten here. The
            // listeners capture the comment passed in, so they always act on the comment this row
            // shows.
            itemView.appcompatTextViewName.text = comment?.from?.name

            itemView.appcompatTextViewName.setOnClickListener {
                val to = comment?.from?.id
                if (to != null) {
                    CommentInputLauncher.openUrlFromFragment(fragment, to, comment.homepageH5Url)
                }
            }

            // The delete link appears only when canDelete is true. INVISIBLE keeps its space so
            // the row layout does not shift. The dialog opens only with a bound resource, a live
            // activity and a loaded list.
            if (comment?.canDelete == true) {
                itemView.textViewDelete.visibility = View.VISIBLE
                itemView.textViewDelete.setOnClickListener {
                    val sourceInfo = fragment.viewModel?.bindResource?.value
                    if (sourceInfo != null) {
                        val activity = fragment.activity
                        if (activity != null) {
                            if (!activity.isFinishing) {
                                if (fragment.viewModel?.comments?.value != null) {
                                    showCommentDeleteDialog(activity, sourceInfo.resourceId, sourceInfo.resourceType, comment)
                                }
                            }
                        }
                    }
                }

            } else {
                itemView.textViewDelete.visibility = View.INVISIBLE
            }

            //评论发表日期格式化
            itemView.appcompatTextViewTime.text =
                    comment?.replyTime?.toLong()?.let {
                        TextFormatUtils.formatMessageTime(it)
                    }

            itemView.appcompatTextViewReply.setOnClickListener {
                if (comment != null) {
                    replyListener?.onReplyClicked(comment)
                }
            }

            itemView.appcompatTextViewDescription.text = comment?.description

            //item刷新重置保证其无数据或滞后显示
            itemView.shapedImageViewUserPhoto.setImageDrawable(null)

            itemView.shapedImageViewUserPhoto.setOnClickListener {
                val to = comment?.from?.id
                if (to != null) {
                    CommentInputLauncher.openUrlFromFragment(fragment, to, comment.homepageH5Url)
                }
            }

            //头像展示
            Glide.with(itemView.context)
                .load(comment?.from?.profilePhotoUrl)
                .into(itemView.shapedImageViewUserPhoto)

            // The thumb icon is chosen from isLiked on every bind, so notifyItemChanged below is
            // enough to update it.
            var checkIfGood = R.drawable.user_common_ic_thumb_up_default

            if (comment?.isLiked == true)
                checkIfGood = R.drawable.user_common_ic_thumb_up_active
            //点赞状态-Glide
            Glide.with(itemView.context)
                .load(checkIfGood)
                .into(itemView.appcompatImageViewThumbUp)


            //点赞/取消点赞
            itemView.appcompatImageViewThumbUp.setOnClickListener {
                // Both branches update the local model first and only then send the request. The
                // row is redrawn at the end whatever the request returns. For example, a liked
                // comment with totalCount 4 becomes unliked with 3, and the current user's entry
                // is removed.
                if (comment?.isLiked == true) {
                    comment.isLiked = false
                    val likeInfo = comment.likeInfo
                    if (likeInfo != null) {
                        //找到当前用户的点赞记录并移除
                        val myLikerTemp = likeInfo.likedBy.firstOrNull {
                            // The current user's entry is matched by comparing the login uid with
                            // each liker's id.
                            fragment.viewModel?.loginUserInfo?.uid == it.id
                        }
                        if (myLikerTemp != null)
                            likeInfo.likedBy.remove(myLikerTemp)

                        //点赞数量减少
                        likeInfo.totalCount = likeInfo.totalCount - 1
                    }
                    //取消点赞
                    comment.unlike().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(UnlikeSuccessConsumer, UnlikeErrorConsumer)

                } else {
                    // isLiked is set even when no login info exists. The liker list and the count
                    // change only when both likeInfo and loginUserInfo are present.
                    comment?.isLiked = true
                    //点赞后点赞数量刷新
                    if (comment != null) {
                        comment.likeInfo?.apply {
                            fragment.viewModel?.loginUserInfo?.apply {
                                // The current user is inserted at index 0, so the newest liker is
                                // listed first.
                                likedBy.add(
                                    0,
                                    User(
                                        this.nickname,
                                        this.uid,
                                        this.avatar,
                                        this.homepageH5Url
                                    )
                                )
                                val updatedLikesCount = totalCount + 1
                                totalCount = updatedLikesCount
                            }
                        }
                    }
                    comment?.like()?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe(
                            LikeSuccessConsumer,
                            LikeErrorConsumer
                        )
                }

                // Rebinding just this row re-runs bindComment, which redraws the icon, the count
                // and the liker names from the edited model.
                fragment.recyclerView.adapter?.notifyItemChanged(layoutPosition)
            }

            // Until inflation, this id resolves to the ViewStub itself. The type check below
            // decides between inflating the stub and reusing the inflated area.
            var secondaryView = itemView.findViewById<View>(R.id.viewStubSecondaryCommonArea)

            //空评论保证区域内无数据显示
            if (comment == null || ((comment.likeInfo == null || comment.likeInfo!!.totalCount == 0)
                && comment.replys.isNullOrEmpty())) {
                // An un-inflated stub already takes no space, so only an area that was inflated
                // before needs hiding.
                if (secondaryView !is ViewStub) {
                    //已加载的区域隐藏
                    secondaryView.visibility = View.GONE

                }
                return
            }

            // The stub is inflated at most once per holder; later binds reuse the inflated area.
            if (secondaryView is ViewStub) {
                itemView.viewStubSecondaryCommonArea.inflate()
                secondaryView = itemView.findViewById(R.id.viewStubSecondaryCommonArea)
            }
            val view = secondaryView
            view.run {
                // The divider between likes and replies appears only when both parts exist.
                findViewById<View>(R.id.viewSpareLine).visibility =
                        if (comment.likeInfo == null || comment.likeInfo!!.totalCount == 0 || comment.replys == null || comment.replys!!.isNullOrEmpty())
                            View.GONE
                        else
                            View.VISIBLE

                visibility = View.VISIBLE

                run {
                    if (comment.likeInfo == null || comment.likeInfo!!.totalCount == 0) {
                        findViewById<CommonLikeView>(R.id.commonLikeView).visibility = View.GONE
                    } else {
                        findViewById<CommonLikeView>(R.id.commonLikeView).apply {
                            visibility = View.VISIBLE
                            // The click index maps back into likedBy because userNameList is built
                            // from the same list in the same order.
                            userCount = comment.likeInfo!!.totalCount
                            userNameList = (comment.likeInfo!!.likedBy.map {
                                it.name
                            })
                            onUserNameClickListener = { index, _ ->
                                val user = comment.likeInfo!!.likedBy[index]
                                CommentInputLauncher.openUrlFromFragment(fragment, user.id, user.homepageH5Url)
                            }
                        }
                    }
                }


                //“全部？条回复”按钮是动态添加的，需要清空并重新添加
                view.findViewById<LinearLayout>(R.id.linearLayoutSubCommentContainer).run {
                    // Reply rows are added on every bind, so a recycled row would pile them up
                    // without this reset.
                    removeAllViews()

                    if (comment.replys.isNullOrEmpty()) {
                        visibility = View.GONE
                        // Because run is inline, this return leaves bindComment itself; nothing
                        // else follows in the method.
                        return
                    }

                    // Each reply becomes one SecondaryUserCommonItemView with three click targets:
                    // the row, the author name and the replied-to name.
                    comment.replys?.forEach { subComment ->
                        val replyItemView = SecondaryUserCommonItemView(itemView.context)
                        replyItemView.userName = subComment.from.name
                        replyItemView.userNameReplyTo = subComment.replyTo?.name
                        replyItemView.detail = subComment.description

                        view.findViewById<LinearLayout>(R.id.linearLayoutSubCommentContainer).addView(
                            replyItemView
                        )

                        // The reply author's id is both the draft key for replying and the profile
                        // target.
                        val to = subComment.from.id

                        //可删除时删除该回复，否则回复该条
                        replyItemView.setOnClickListener(
                            SubCommentClickListener(
                                subComment,
                                to,
                                this@CommentViewHolder,
                                comment
                            )
                        )
                        //点击跳转到用户的个人主页
                        replyItemView.userNameOnClickListener = (
                            SubCommentUserNameClickListener(
                                to,
                                subComment,
                                this@CommentViewHolder
                            )
                        )
                        //点击跳转到被回复人的个人主页
                        replyItemView.userNameReplyToOnClickListener = (
                            SubCommentReplyToClickListener(
                                subComment,
                                this@CommentViewHolder
                            )
                        )
                    }

                    // replyCount may be null, which counts as 0. The "view all" link is added only
                    // above 3: a count of 7 adds a link reading 查看全部7条回复, while 3 adds none.
                    val replyCount = comment.replyCount

                    if ((replyCount ?: 0) > 3) {
                        AppCompatTextView(itemView.context).apply {
                            //更多回复
                            text = "查看全部" + comment.replyCount + "条回复"
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
                            setTextColor(Color.parseColor("#0084FF"))
                            setOnClickListener {
                                moreRepliesListener?.onMoreRepliesClicked(comment)
                            }
                        }.also {
                            view.findViewById<LinearLayout>(R.id.linearLayoutSubCommentContainer).addView(
                                it
                            )
                        }
                    }
                    // The container is made visible again because an earlier bind of this recycled
                    // row may have hidden it.
                    visibility = View.VISIBLE

                }

            }
        }

        /**
         * A tap on a reply row branches on canDelete. A deletable reply opens the delete dialog.
         * Any other reply opens the input to answer it, passing the reply's id, the author's name
         * and id, the parent comment id, and the draft stored under the author id.
         */
        private class SubCommentClickListener(private val common: SubCommon, private val id: Long, private val holder: CommentViewHolder, private val comment: UserComment) : View.OnClickListener {

            override fun onClick(v: View) {
                if (common.canDelete == true) {
                    val activity = holder.fragment.activity
                    if (activity != null) {
                        if (!activity.isFinishing) {
                            val sourceInfo =
                                holder.fragment.viewModel?.bindResource?.value
                            if (sourceInfo != null) {
                                holder.showSubCommentDeleteDialog(
                                    activity,
                                    sourceInfo.resourceId,
                                    sourceInfo.resourceType,
                                    comment.id,
                                    common
                                )
                            }
                        }
                    }
                } else {
                    holder.fragment.viewModel?.apply {
                        CommentInputLauncher.startCommentInputForViewModel(holder.fragment, this@apply,
                                common.id, common.from.name, comment.id,
                                this@SubCommentClickListener.id, holder.fragment.viewModel?.commentTexts?.get(this@SubCommentClickListener.id)
                        )
                    }
                }
            }


        }

        /**
         * Opens the reply author's profile using the id captured when the row was built.
         */
        private class SubCommentUserNameClickListener(private val id: Long, private val common: SubCommon, private val holder: CommentViewHolder) : View.OnClickListener {

            override fun onClick(v: View) {
                CommentInputLauncher.openUrlFromFragment(holder.fragment, id, common.homepageH5Url)
            }
        }

        /**
         * Nothing happens when the reply has no replied-to user.
         */
        private class SubCommentReplyToClickListener(private val common: SubCommon, private val holder: CommentViewHolder) : View.OnClickListener {

            override fun onClick(v: View) {
                val replyTo = common.replyTo
                if (replyTo != null) {
                    CommentInputLauncher.openUrlFromFragment(holder.fragment, replyTo.id, replyTo.homepageH5Url)
                }
            }
        }

        /**
         * The dialog is hidden before the request is sent. On success, the reply is removed from a
         * copy of replys and the comment's replyCount is reduced; for example, 4 becomes 3. The
         * view model's total is reduced too, and the same list is re-pushed so the observer
         * redraws. A false result or an error only shows the failure toast.
         */
        private fun showSubCommentDeleteDialog(ft: Activity, sourceId: Long, type: ResourceType, commentId: Long, subComment: SubCommon) {
            val dialogContent =
                LayoutInflater.from(ft).inflate(R.layout.dialog_delete_comment, null, false)
            dialogContent.findViewById<View>(R.id.tvConfirm).setOnClickListener {
                hideDialog()
                subComment.delete(sourceId, type).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ success ->
                        if (!success) {
                            Toast.makeText(ft, "删除失败", Toast.LENGTH_SHORT).show()
                            return@subscribe
                        }
                        val comment = fragment.viewModel?.comments?.value?.firstOrNull {
                            it.id == commentId
                        }
                        if (comment != null) {
                            // Edits a copy and reassigns it instead of changing the existing reply
                            // list in place.
                            val replys = comment.replys?.toMutableList()
                            replys?.remove(subComment)
                            // A null replyCount becomes 0 rather than going negative.
                            comment.replyCount = comment.replyCount?.minus(1) ?: 0
                            comment.replys = replys
                        }
                        // The total is reduced only while positive, so it never drops below zero.
                        if (fragment.viewModel!!.totalCount > 0) {
                            fragment.viewModel?.let { it.totalCount = it.totalCount - 1 }
                        }
                        fragment.viewModel?.comments?.setValue(fragment.viewModel?.comments?.value)
                    }, { t -> t.printStackTrace(); Toast.makeText(ft, "删除失败", Toast.LENGTH_SHORT).show() })
            }
            dialogContent.findViewById<View>(R.id.llClose).setOnClickListener {
                hideDialog()
            }
            dialog = KidDialog.Builder(ft)
                .setContentView(dialogContent)
                .setCancelable(true)
                .buildWithContent()
        }

        /**
         * After a confirmed successful delete, the total is reduced while positive. A copy of the
         * list without this comment is then pushed, and the observer redraws the rows.
         */
        private fun showCommentDeleteDialog(
            ft: Activity,
            sourceId: Long,
            type: ResourceType,
            comment: UserComment
        ) {
            //删除成功后更新评论数与列表
            showDeleteConfirm(ft, sourceId, type, comment) {
                if (fragment.viewModel!!.totalCount > 0) {
                    fragment.viewModel?.let { it.totalCount = it.totalCount - 1 }
                }
                fragment.viewModel?.comments?.setValue(fragment.viewModel?.comments?.value?.toMutableList()?.apply {
                    // remove uses equals on the comment object and drops the first match.
                    remove(comment)
                })
            }
        }

        private fun showDeleteConfirm(
            ft: Activity,
            sourceId: Long,
            type: ResourceType,
            commentOrReply: Comment,
            function: () -> Unit
        ) {
            // The confirm button starts the delete request; the cancel button only dismisses the
            // dialog.
            AlertDialog.Builder(ft)
                .setTitle("确认删除")
                .setMessage("评论删除后将无法恢复")
                .setNegativeButton("取消", DialogDismissListener)
                .setPositiveButton("确认", DeleteConfirmListener(commentOrReply, sourceId, type, ft, function))
                .show()
        }

        private fun hideDialog() {
            // Does nothing when no dialog was built or it is already hidden.
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }

        /**
         * A stateless singleton shared by every delete dialog.
         */
        private object DialogDismissListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }

        /**
         * Runs the success callback only when the request reports true. A false result or an error
         * shows the failure toast, using ft as its context.
         */
        private class DeleteConfirmListener(private val commentOrReply: Comment, private val sourceId: Long, private val type: ResourceType, private val ft: Activity, private val function: () -> Unit) : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface, which: Int) {
                commentOrReply.delete(sourceId, type).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ success ->
                        if (!success) {
                            Toast.makeText(ft, "删除失败", Toast.LENGTH_SHORT).show()
                            return@subscribe
                        }
                        function()
                    }, { t -> t.printStackTrace(); Toast.makeText(ft, "删除失败", Toast.LENGTH_SHORT).show() })
            }
        }

        companion object {
            /**
             * Stateless singletons shared by all holders. Success results are ignored and errors
             * are only printed, so the optimistic like state set in bindComment stays as it is.
             */
            private object UnlikeSuccessConsumer : Consumer<Boolean?> {
                override fun accept(isUnlike: Boolean?) {}
            }

            private object UnlikeErrorConsumer : Consumer<Throwable?> {
                override fun accept(t: Throwable?) {
                    t?.printStackTrace()
                }
            }

            private object LikeSuccessConsumer : Consumer<Boolean?> {
                override fun accept(isLiked: Boolean?) {}
            }

            private object LikeErrorConsumer : Consumer<Throwable?> {
                override fun accept(t: Throwable?) {
                    t?.printStackTrace()
                }
            }
        }
    }
}
