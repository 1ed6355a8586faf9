/*
 * Shows one course's items in a RecyclerView, plays its audio items one at a time through a single
 * RecordPlayer, and records learning progress and time for shelved courses. onCreate reads the
 * course id and optional study progress from the arguments, then zips three view-model loads. On
 * success it may build a LessonSoundRecord and then either uploads a start record or resumes the
 * stored progress. playItemAt wires player callbacks that update the item's view model, refresh
 * its adapter row, sync the related PPT page and upload records; completion can chain to the next
 * audio. PPT relations are copied onto the item resources whenever items or PPT data change.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.umeng.socialize.media.UMWeb
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.course.CourseBean
import com.ximalaya.kidknowledge.bean.easycreatecourse.AudioResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.PPT
import com.ximalaya.kidknowledge.bean.easycreatecourse.RecordPlayer
import com.ximalaya.kidknowledge.bean.easycreatecourse.Resource
import com.ximalaya.kidknowledge.bean.record.RecordData
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.kidknowledge.bean.usertrack.helper.TrackHelper
import com.ximalaya.kidknowledge.pages.HaiBaoActivity
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment
import com.ximalaya.kidknowledge.pages.easycreatecourse.EasyCreateCourseActivity
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseDetailViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.PPTDisplayViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.ArticleResourceViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.AudioResourceViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.ResourceViewModel
import com.ximalaya.kidknowledge.pages.share.ShareDialogFragment
import com.ximalaya.kidknowledge.service.record.LearningTimeRecordManager
import com.ximalaya.kidknowledge.service.record.PlayRecordBinderMaster
import com.ximalaya.kidknowledge.service.record.bean.records.LessonSoundRecord
import com.ximalaya.kidknowledge.utils.PlaybackHelper
import com.ximalaya.kidknowledge.views.easycreatecourse.AudioItemView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.easy_create_course_fragment_course_detail.*

/**
 * 课程详情页
 */
class CourseDetailFragment : EasyCreateCourseBaseFragment(), View.OnClickListener, NetWorkErrorFragment.ErrorActionListener, ShareDialogFragment.CourseInfoProvider, ShareDialogFragment.ShareDialogListener {

    // One player serves every audio item; playItemAt replaces its listeners on each call, so
    // callbacks refer to the item started last.
    private val player = RecordPlayer()
    // 设置容器id
    override fun getContainerViewId(): Int? = R.id.constraintLayoutContainer

    //当前播放的音频
    private var currentItem: AudioResourceViewModel? = null
    //当前播放的位置
    private var playingIndex: Int? = null

    // Scoped to this fragment, while pptViewModel is scoped to the activity and so is shared with
    // anything else in the activity that asks for it.
    internal lateinit var courseDetailViewModel: CourseDetailViewModel
    // Set only when the parent fragment implements ContainerCallback; otherwise it is null and the
    // page-state helpers do nothing.
    private var listener: ContainerCallback? = null
    // ppt viewModel
    private var pptViewModel: PPTDisplayViewModel? = null

    // 课程统计
    // 课程学习时长记录
    private var soundRecord: LessonSoundRecord? = null
    //pause时间点
    private var pausePosition: Int? = null


    // 分享
    // 课程分享的 Web Media. 用户处理分享相关的回调
    private var shareWeb: UMWeb? = null

    // 海报分享内容, 只是传出去用
    private var haiBaoInfo: HaiBaoActivity.HaiBaoInfo? = null

    private val durationRecordManager: LearningTimeRecordManager by lazy { LearningTimeRecordManager() }

    // May be null, in which case uploadRecord builds the record but sends nothing.
    private val playRecordBinderMaster: PlayRecordBinderMaster? by lazy { PlayRecordBinderMaster.getInstance(MainApplication.getInstance()) }

    // Read once, lazily; a null value turns off both record uploads and LessonSoundRecord
    // creation.
    private val cropID: Long? by lazy { MainApplication.getInstance().cropId }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 通过父亲 Fragment 的 持有公共变量
        listener = parentFragment as? ContainerCallback
        // Created here so the view model exists before onCreate calls readArguments, which writes
        // courseId and listener into it.
        courseDetailViewModel = ViewModelProviders.of(this).get<CourseDetailViewModel>(CourseDetailViewModel::class.java)
        // Stays null when the fragment has no activity, and every PPT step then becomes a no-op.
        pptViewModel = activity?.let {
            ViewModelProviders.of(it).get<PPTDisplayViewModel>(PPTDisplayViewModel::class.java)
        }
    }

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            // While started, this fragment is registered as the activity's shareListener (see
            // onStart), so the shown dialog can reach the course data below.
            R.id.appCompatImageViewShare -> {
                activity?.supportFragmentManager?.run {
                    val shareDialogFragment = ShareDialogFragment()
                    shareDialogFragment.show(this, ShareDialogFragment::class.java.simpleName)
                }
            }

            // Jumps without animation to playingIndex; does nothing when no item is playing.
            R.id.appCompatImageViewBackToPlayPosition -> {
                playingIndex?.run {
                    scrollToPosition(this)
                }
            }
        }
    }

    // 讲师头像
    internal val lecturerAvatar: String?
        get() = courseDetailViewModel.courseLiveData.value?.lecturerAvatar

    // 判断课程是否收藏
    private val isShelfed: Boolean
        get() {
            // Reads false until the course has loaded, so records made before that are skipped.
            val course = courseDetailViewModel.courseLiveData.value
            return course?.isShelfed ?: false
        }

    // 只有收藏的课程才记录学习进度
    private val needRecordLearning: Boolean
        get() = isShelfed

    // Sends the course id, item id, position and current time, but only for shelved courses with a
    // known course id and crop id; any missing value skips the upload. autoPlayFromStart passes
    // item id -1 and position 0.
    private fun uploadRecord(itemId: Long, position: Int) {

        if (!needRecordLearning) {
            return
        }
        val courseId = courseDetailViewModel.courseId ?: return
        val cropId = cropID ?: return

        val timeMillis = System.currentTimeMillis()
        RecordData(courseId, itemId, position, timeMillis, 0, cropId).apply {
            playRecordBinderMaster?.uploadWeikeRecord(this)
        }
    }

    // readArguments must run first because the loads and resumeStudyProgress read the courseId and
    // listener it stores.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        loadCourseData()
    }

    override fun onActionClicked(fragment: NetWorkErrorFragment) {
        // The retry action on the network error page reruns the whole load.
        loadCourseData()
    }

    private fun showErrorPage() {
        listener?.showError()
    }

    private fun showLoadingPage() {
        listener?.showLoadingIndicator()
    }

    private fun hideLoadingPage() {
        listener?.hideLoadingIndicator()
    }

    private fun showContentPage() {
        listener?.showContent()
    }

    // 课程数据加载
    @Suppress("CheckResult")
    private fun loadCourseData() {
        showLoadingPage()
        hideLoadingPage()

        // 课程的数据
        val courseSource = courseDetailViewModel.loadCourse()
        val itemsSource = courseDetailViewModel.loadItems()
        // Zipping makes the subscriber run only after all three Singles succeed, and any failure
        // goes to the error branch. The combiner ignores course and items and yields the first
        // lesson id, or -1 for an empty list: [88, 90] gives 88, [] gives -1. Work is subscribed
        // on io and results are delivered on the main thread.
        val lessonIdsSource = courseDetailViewModel.loadLessonIds()
        // 这样绑定, 多个都加载完成才会返回
        Single.zip(
                courseSource,
                itemsSource,
                lessonIdsSource,
                Function3<Any, Any, List<Long>, Long> { _, _, lessonIds -> lessonIds.firstOrNull() ?: -1L })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ lessonId ->
                    showContentPage()

                    // A sound record is built only for a shelved course with a lesson id of 0 or
                    // more (so the -1 from an empty list is excluded) and a known crop id. Its
                    // force-update callback writes the duration manager to a local file, and it is
                    // registered with that manager so later commits include it.
                    soundRecord = if (needRecordLearning && lessonId >= 0 && cropID != null) {
                        LessonSoundRecord(1, lessonId, cropID!!).apply {
                            onForceUpdateListener = {
                                context?.run {
                                    durationRecordManager.asyncWriteToLocalFile(this)
                                }
                            }
                        }.apply {
                            durationRecordManager.addRecords(this)
                        }
                    } else {
                        null
                    }

                    // With no audio item there is nothing to resume, so only a start record is
                    // uploaded; otherwise playback follows the stored progress.
                    if (!hasAudioResource()) {
                        autoPlayFromStart()
                    } else {
                        resumeStudyProgress()
                    }
                }, { e ->
                    showContentPage()
                    // The content page is shown and then the error page through the container
                    // callback.
                    showErrorPage()
                    e.printStackTrace()
                })
    }

    private fun autoPlayFromStart() {
        // Starts no playback; it only uploads a record at item -1, position 0.
        uploadRecord(-1L, 0)
    }

    // 判断是否有音频元素
    private fun hasAudioResource(): Boolean =
            courseDetailViewModel.itemsLiveData.value?.firstOrNull { it.resource is AudioResource } != null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.easy_create_course_fragment_course_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Suppress("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both the back-to-play and share buttons route into onClick.
        val buttonBackToPlay = view.findViewById<AppCompatImageView>(R.id.appCompatImageViewBackToPlayPosition)
        buttonBackToPlay.setOnClickListener(this)
        view.findViewById<View>(R.id.appCompatImageViewShare).setOnClickListener(this)

        // Any PPT change can alter which item links to which slide, so the relations are bound
        // again and every row is redrawn.
        pptViewModel?.pptLiveData?.observe(this, Observer {
            refreshPptRelations()
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).let {
            // Without an item animator, the notifyItemChanged call made on each progress tick
            // redraws a row without a change animation.
            it.itemAnimator = null
            // Each scroll re-checks whether the playing item has left the screen.
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    updateBackButtonView()
                }
            })
            it.addItemDecoration(SpacingItemDecoration())
            it.layoutManager = LinearLayoutManager(it.context)
            // The adapter receives this fragment and can call the internal queries below, such as
            // getAudioItemState and findPptImageIndex.
            it.adapter = CourseDetailAdapter(it, this)
            // Prefetches audio URIs for the visible range, passing the positions as the layout
            // manager reports them.
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    (recyclerView.layoutManager as? LinearLayoutManager)?.run {
                        val firstVisibleItemPosition = findFirstVisibleItemPosition()
                        val lastVisibleItemPosition = findLastVisibleItemPosition()
                        courseDetailViewModel.prefetchAudioUris(firstVisibleItemPosition, lastVisibleItemPosition)
                    }
                }
            })
        }

        // New items need the current PPT relations copied onto their resources before they are
        // drawn.
        courseDetailViewModel.itemsLiveData.observe(this, Observer {
            refreshPptRelations()
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        })
        courseDetailViewModel.courseLiveData.observe(this, Observer {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        })
    }

    private fun resumeStudyProgress() {
        // Progress comes from readArguments; the method returns when no progress was passed or
        // when the items are missing or empty.
        val progress = courseDetailViewModel.listener ?: return
        val list = courseDetailViewModel.itemsLiveData.value ?: return
        if (list.isEmpty()) {
            return
        }
        when (progress) {
            is StudyProgress.LastStudyItem -> {
                val lastId = progress.lastStudyItemID
                // Plays the item whose itemId matches the last studied one.
                scrollToItemId(lastId)
            }

            is StudyProgress.StartFromBeginning -> {
                /*
                 * 课程从 item0 滚动到 itemPos 的这个 position 去播放
                 */
                val itemPos = findNextAudioFrom(0) ?: return
                // Plays the first audio item at or after index 0.
                playItemAt(itemPos)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Visibility of the back button may have gone stale while the fragment was paused.
        updateBackButtonView()
    }

    private fun readArguments() {

        val args = arguments ?: return
        // Stores null when the course id argument is absent.
        courseDetailViewModel.courseId = getCourseIdFromArgs(args)
        //传递进去的学习进度
        if (hasStudyFrom(args)) {
            // The progress is stored only when the study-from flag key is present.
            courseDetailViewModel.listener = getStudyProgressFromArgs(args)
        }
    }

    /*
     * 查找 ppt 中 id 对应图片的位置, 找不到返回 null
     */
    internal fun findPptImageIndex(id: Long): Int? {
        // Both a missing PPT and an indexOfFirst result of -1 map to null.
        val index = pptViewModel?.pptLiveData?.value?.imgResources?.indexOfFirst { id == it.id }
        return if (index == null || index == -1) null else index
    }

    // 只计算下一个音频的位置, 结果未被使用
    private fun advancePlayback(isSmooth: Boolean = true) {
        findNextAudioIndex()
    }

    private fun scrollToItemId(resourceId: Long, isSmooth: Boolean = true) {
        // Finds the first item whose resource itemId equals resourceId; no match gives -1, which
        // playItemAt maps to index 0. With no items loaded, nothing happens.
        val index = courseDetailViewModel.itemsLiveData.value?.let {
            it.indices.firstOrNull { position ->
                val viewModelItem = it[position]
                val itemId = viewModelItem.resource.itemId
                itemId != null && itemId == resourceId
            } ?: -1
        }
        index?.run { playItemAt(this, isSmooth) }
    }

    /*
     * 播放指定位置的音频
     * 如果位置指定的不是音频, 就不做处理
     */
    internal fun playItemAt(pos: Int, isSmooth: Boolean = true) {
        // A position of -1 is treated as 0, and a position that is not an audio item is ignored.
        val startIndex = if (pos == -1) 0 else pos
        val data = courseDetailViewModel.itemsLiveData.value
        val viewModel = data?.get(startIndex)
        if (viewModel is AudioResourceViewModel) {
            // The previously current item is marked stopped and the whole list redrawn before the
            // new item takes its place.
            this.currentItem?.playState = AudioResourceViewModel.PlayState.StoppedState
            activity?.runOnUiThread { recyclerView?.adapter?.notifyDataSetChanged() }
            currentItem = viewModel

            /*
             * 播放
             * 首先播放相关的 ppt 记录
             */
            val pptId = viewModel.audioResource.reactPPTID
            // The PPT page for this audio is shown before playback; without a context the method
            // returns before anything plays.
            if (pptId != null) {
                val context = context ?: return
                pptViewModel?.scrollToResource(context, pptId)
            }
            // Stopping here, before the listeners below are replaced, means any stop callback
            // raised during this call still belongs to the previous item.
            if (player.isPlaying) {
                player.stop()
            }
            // Each progress tick stores the milliseconds in the item's LiveData and refreshes only
            // that row.
            player.playPositionChangeListener = { millis ->
                viewModel.playState = AudioResourceViewModel.PlayState.PlayingState
                viewModel.progress.value = millis
                notifyItemChanged(startIndex)
            }
            player.onPreparingListener = {
                viewModel.playState = AudioResourceViewModel.PlayState.PreparingState
                notifyItemChanged(startIndex)
            }
            // On start the item is marked listened; when it has a startAt, that value, truncated
            // to Int, is recorded as the start in the sound record and uploaded with the item id.
            player.onStartPlayListener = {
                updateBackButtonView()
                viewModel.audioResource.isListened = true
                val startAt = viewModel.audioResource.startAt
                startAt?.run {
                    val startPosition = startAt.toInt()
                    soundRecord?.recordStart(startPosition)
                    viewModel.resource.itemId?.run {
                        uploadRecord(this, startPosition)
                    }
                }
                viewModel.playState = AudioResourceViewModel.PlayState.PlayingState
                notifyItemChanged(startIndex)
            }
            // The played time is committed in whole seconds, e.g. 45500 ms of progress gives 45;
            // endAt is then stored as the pause position and uploaded. playingIndex is cleared so
            // the back button and next-audio lookup see nothing playing.
            player.onStopListener = {
                durationRecordManager.commitTime(cropID, viewModel.progress.value?.let { it / 1000 }, soundRecord?.id)
                viewModel.audioResource.endAt?.let {
                    val endPosition = it.toInt()
                    pausePosition = endPosition
                    soundRecord?.recordPause(endPosition)
                    viewModel.resource.itemId?.run { uploadRecord(this, endPosition) }
                }
                updateBackButtonView()
                playingIndex = null
                viewModel.playState = AudioResourceViewModel.PlayState.StoppedState
                viewModel.progress.value = 0L
                notifyItemChanged(startIndex)
            }
            // Elapsed time is endAt minus startAt, e.g. 70000 - 10000 = 60000, and null when endAt
            // is null. playingIndex stays set here, so playNextAudio searches from startIndex + 1,
            // but only when isSmooth is true.
            player.onCompleteListener = {
                val endAt = viewModel.audioResource.endAt
                val elapsed =
                        if (endAt == null)
                            null
                        else
                            endAt - viewModel.audioResource.startAt!!

                durationRecordManager.commitTime(cropID, elapsed, soundRecord?.id)
                viewModel.audioResource.endAt?.let {
                    val endPosition = it.toInt()
                    pausePosition = endPosition
                    soundRecord?.recordPause(endPosition)
                    viewModel.resource.itemId?.run {
                        uploadRecord(this, endPosition)
                    }
                }
                updateBackButtonView()
                viewModel.playState = AudioResourceViewModel.PlayState.StoppedState
                viewModel.progress.value = 0L
                notifyItemChanged(startIndex)
                if (isSmooth) {
                    playNextAudio()
                }
            }
            // playingIndex is set before play so callbacks and the back button see the new item;
            // without a context nothing plays, although currentItem has already changed.
            context?.apply {
                viewModel.playState = AudioResourceViewModel.PlayState.StoppedState
                playingIndex = startIndex
                player.play(this, viewModel.audioResource)
                notifyItemChanged(startIndex)
            }
        }
    }

    // 播放当前音频之后的下一个音频
    private fun playNextAudio() {
        // Ends the chain when no audio item follows the current one.
        val next = findNextAudioIndex() ?: return
        playItemAt(next)
    }

    // Returns the first audio index at or after startIndex, or null when the list is missing,
    // startIndex is past the end, or no audio follows; for [article, audio, article], starting at
    // 0 gives 1 and starting at 2 gives null.
    private fun findNextAudioFrom(startIndex: Int): Int? {
        var i = startIndex
        val list = courseDetailViewModel.itemsLiveData.value
        list?.let {
            if (i <= list.size - 1) {
                while (it[i] !is AudioResourceViewModel) {
                    if (i == list.size - 1) {
                        return null
                    }
                    i++
                }
                return i
            }
        }
        return null
    }

    // Null when nothing is playing.
    private fun findNextAudioIndex(): Int? = playingIndex?.let { findNextAudioFrom(it + 1) }

    /*
     * 停止声音的播放
     */
    internal fun stopPlayer() {
        // Stops only while the fragment is attached to a context.
        context ?: return
        player.stop()
    }

    // Preparing is checked first and maps to the locked state, so a preparing item never shows as
    // playing.
    internal fun getAudioItemState(item: AudioResourceViewModel): AudioItemView.AudioItemState =
            if (isPreparing(item)) AudioItemView.AudioItemState.LockedState
            else if (isPlaying(item)) AudioItemView.AudioItemState.PlayingState
            else AudioItemView.AudioItemState.IdleState

    // Only an explicit false counts as not listened; a null isListened returns false.
    internal fun isNotListened(item: AudioResourceViewModel): Boolean =
            item.audioResource.isListened == false

    private fun isPreparing(item: AudioResourceViewModel): Boolean =
            item.playState == AudioResourceViewModel.PlayState.PreparingState

    private fun isPlaying(item: AudioResourceViewModel): Boolean =
            item.playState == AudioResourceViewModel.PlayState.PlayingState

    private fun getArticleItemAt(pos: Int): ArticleResourceViewModel? = getListItemAt(pos) as? ArticleResourceViewModel

    /*
     * 列表底部的最后一项
     */
    private val lastVisiblePosition: Int
        get() {
            // Adapter position of the last attached child view.
            val child = recyclerView.getChildAt(recyclerView.childCount - 1)
            return recyclerView.getChildAdapterPosition(child)
        }

    /*
     * 判断当前正在播放的音频元素
     * 是否不在列表的可见范围内
     */
    private val isPlayingOutside: Boolean
        get() {
            // True only while the player is playing, an index is set, and that index lies outside
            // the visible range.
            if (!player.isPlaying) {
                return false
            }
            playingIndex?.run {
                return !isPositionVisible(this)
            }
            return false
        }

    /*
     * 基于播放状态, 更新按钮的显示跟隐藏
     * Show the BackButton when isPlayingOutside is true [当前正在播放的不在屏幕内]
     * Hide theBackButton when isPlayingOutside is false
     */
    private fun updateBackButtonView(): Unit {
        val view = recyclerView
        // Posting defers the check until after the pending layout so visible positions reflect the
        // scroll; with no list view, nothing happens.
        view?.post {
            if (isPlayingOutside) {
                showBackButtonView()
            } else {
                hideBackButtonView()
            }
        }
    }

    /**
     * 基于列表的滚动策略, 判断某个位置是否显示在列表上
     */
    fun isPositionVisible(position: Int): Boolean {
        // The range is inclusive: with first 3 and last 8, positions 3 to 8 count as visible.
        val first = firstVisiblePosition
        val last = lastVisiblePosition
        if (first <= position && last >= position) {
            return true
        }
        return false
    }

    private val firstVisiblePosition: Int
        get() {
            val child = recyclerView.getChildAt(0)
            return recyclerView.getChildAdapterPosition(child)
        }

    private fun scrollToPosition(position: Int) {
        recyclerView.scrollToPosition(position)
    }

    override fun onStart() {
        super.onStart()
        context?.run {
            // Called on every start, before the fragment registers as the activity's share
            // listener.
            PlaybackHelper.pause3(this)
        }
        val activity = activity as? EasyCreateCourseActivity ?: return
        activity.shareListener = this
    }

    override fun onStop() {
        super.onStop()
        // Cleared on stop so the activity does not keep sharing through a stopped fragment.
        val activity = activity as? EasyCreateCourseActivity ?: return
        activity.shareListener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The sound record is stopped at the last pause position only if one was recorded;
        // durations are committed only for shelved courses; the player is stopped before it is
        // released.
        pausePosition?.let {
            soundRecord?.recordStop(it)
            soundRecord = null
        }

        if (needRecordLearning) {
            durationRecordManager.commit()
        }
        player.stop()
        player.release()
    }

    /**
     * 更新课程的时候, 调用次方法
     */
    private fun refreshPptRelations() {

        // Pairs the current item resources with the latest PPT data, either of which may still be
        // null.
        val resources = courseDetailViewModel.itemsLiveData.value?.let {
            it.map { item -> item.resource }
        }
        bindPptRelations(resources, pptViewModel?.pptLiveData?.value)
    }

    // The adapter's row 0 is its header, so an item's row is one past its index.
    private fun notifyItemChanged(position: Int) {

        // Item index 2 refreshes adapter row 3; posting through runOnUiThread lets the player
        // callbacks call this from any thread.
        activity?.runOnUiThread { recyclerView?.adapter?.notifyItemChanged(position + 1) }
    }

    private fun bindPptRelations(resources: List<Resource>?, ppt: PPT?) {

        // Mutates the resources in place, so playItemAt later reads their reactPPTID, startAt and
        // endAt. It returns when there are no resources, and a null PPT or relation list changes
        // nothing.
        val relations = ppt?.reactRelationShipList
        if (resources == null || resources.isEmpty()) {
            return
        }

        relations?.apply {
            forEach { reactRelationShip ->
                val resourceId = reactRelationShip.resourceID
                val pptId = reactRelationShip.pptItemID
                resources
                        .filter {
                            // Every resource whose rankId matches gets the link, so duplicate
                            // rankIds all receive the same slide.
                            it.rankId == resourceId
                        }
                        .forEach { resource ->
                            resource.reactPPTID = pptId
                            if (resource is AudioResource) {
                                val startAt = reactRelationShip.startAt
                                val endAt = reactRelationShip.endAt
                                // The play range is set only when both ends are present.
                                if (startAt != null && endAt != null) {
                                    resource.setReactRange(startAt, endAt)
                                }
                            }
                        }
            }
        }
    }

    override val resourceId: Long
        get() = courseDetailViewModel.courseId ?: 0L

    override val resourceType: ShareDialogFragment.ShareType?
        get() = ShareDialogFragment.ShareType.ShareTypeCourse

    // The course poster's course: this page's course as the poster reads it.
    override val courseBean: CourseBean?
        get() = courseDetailViewModel.courseLiveData.value?.let { CourseBean().apply { courseId = it.id; title = it.name; cover = it.coverImageUrl; rectCover = it.coverImageUrl } }

    fun getShareWeb(): UMWeb? {
        return shareWeb
    }

    fun setShareWeb(shareWeb: UMWeb?) {
        this.shareWeb = shareWeb
    }

    // Writes the same field as setShareWeb, so webMedia and getShareWeb return whichever was
    // stored last.
    override fun setWebMedia(media: UMWeb) {
        this.shareWeb = media
    }

    override val webMedia: UMWeb?
        get() = shareWeb

    override fun addDownloadTask(haiBaoInfo: HaiBaoActivity.HaiBaoInfo) {
        // Only stores the poster info; getShareInfo2 hands it back.
        this.haiBaoInfo = haiBaoInfo
    }

    override fun getShareInfo2(): HaiBaoActivity.HaiBaoInfo? {
        return haiBaoInfo
    }

    override fun onShareDialogCreated() {
        // The vip and free flags default to false while the course is not yet loaded.
        SimpleTrackHelper.getInstance().recordShare(
                TrackHelper.ResourceType.Course,
                resourceId,
                TrackHelper.RecordShareFrom.FromLessonPlay,
                courseDetailViewModel.courseLiveData.value?.isVip ?: false,
                courseDetailViewModel.courseLiveData.value?.isFree ?: false)
    }

    // Start point passed through the arguments; LastStudyItem carries the itemId to resume from.
    sealed class StudyProgress {

        object StartFromBeginning : StudyProgress()

        class LastStudyItem(val lastStudyItemID: Long) : StudyProgress()
    }

    // Implemented by the parent fragment to switch between loading, content and error pages.
    interface ContainerCallback {

        fun showLoadingIndicator()

        fun hideLoadingIndicator()

        fun showContent()

        fun showError()

    }

    fun getAudioItemAt(pos: Int): AudioResourceViewModel? = getListItemAt(pos) as? AudioResourceViewModel

    // Returns null when the list is not loaded and, through the catch, for any index outside it,
    // negative ones included.
    fun getListItemAt(pos: Int): ResourceViewModel? {
        return try {
            val list = courseDetailViewModel.itemsLiveData.value
            list?.get(pos)
        }catch (e:IndexOutOfBoundsException) {
            e.printStackTrace()
            return null
        }

    }

    private fun showBackButtonView() {
        val buttonBackToPlay: AppCompatImageView? = appCompatImageViewBackToPlayPosition
        // The visibility is written only when the view exists and is not already visible.
        if (null == buttonBackToPlay || View.VISIBLE != buttonBackToPlay.visibility) {
            buttonBackToPlay?.apply {
                visibility = View.VISIBLE
            }
        }
    }

    private fun hideBackButtonView() {
        val buttonBackToPlay: AppCompatImageView? = appCompatImageViewBackToPlayPosition
        // Uses INVISIBLE rather than GONE, so the hidden button keeps its place in the layout.
        if (null == buttonBackToPlay || View.INVISIBLE != buttonBackToPlay.visibility) {
            buttonBackToPlay?.apply {
                visibility = View.INVISIBLE
            }
        }
    }

    companion object {

        const val TAG = "com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.CourseDetailFragment"
        const val ARGUMENT_COURSE_ID = "com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.CourseDetailFragment.ARGUMENT_COURSE_ID"
        const val ARGUMENT_STUDY_FROM = "com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.CourseDetailFragment.ARGUMENT_STUDY_FROM"
        const val ARGUMENT_LAST_STUDY_ITEM_ID = "com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.CourseDetailFragment.ARGUMENT_LAST_STUDY_ITEM_ID"

        /**
         * Values stored under ARGUMENT_STUDY_FROM to tell the two StudyProgress kinds apart.
         */
        const val ARGUMENT_START_FROM_BEGINNING = 1
        const val ARGUMENT_START_FROM_LAST_ITEM = 2

        const val FRAGMENT_TAG_NETWORK_ERROR = "FRAGMENT_TAG_NETWORK_ERROR"

        // 设置课程 id
        fun createWithCourseId(courseId: Long): CourseDetailFragment = CourseDetailFragment().apply {
            val arguments = Bundle()
            this.arguments = arguments
            // The argument bundle is attached before the id is written; it is the same object, so
            // the id ends up in the fragment's arguments.
            arguments.putLong(ARGUMENT_COURSE_ID, courseId)
        }

        // 创建带入学习进度的 CourseDetail
        fun createWithStudyProgress(courseId: Long, studyNextAudio: StudyProgress): CourseDetailFragment =
                createWithCourseId(courseId).apply {
                    // createWithCourseId has already set arguments, so the progress is written
                    // into the fragment's own bundle.
                    val options = this.arguments ?: Bundle()
                    putStudyProgress(options, studyNextAudio)
                }

        fun putStudyProgress(options: Bundle, studyNextAudio: StudyProgress) {
            if (studyNextAudio is StudyProgress.StartFromBeginning) {
                options.putInt(ARGUMENT_STUDY_FROM, ARGUMENT_START_FROM_BEGINNING)
            } else if (studyNextAudio is StudyProgress.LastStudyItem) {

                // For LastStudyItem both the item id and the flag are written; StartFromBeginning
                // writes only the flag.
                options.putLong(ARGUMENT_LAST_STUDY_ITEM_ID, studyNextAudio.lastStudyItemID)
                options.putInt(ARGUMENT_STUDY_FROM, ARGUMENT_START_FROM_LAST_ITEM)
            }
        }

        fun hasStudyFrom(options: Bundle) = options.containsKey(ARGUMENT_STUDY_FROM)

        fun getCourseIdFromArgs(options: Bundle): Long? {

            // -1 is the absent marker, so a missing id and a real id of -1 both read back as null.
            val id = options.getLong(ARGUMENT_COURSE_ID, -1)
            return if (id == -1L) null else id
        }

        fun getStudyProgressFromArgs(options: Bundle): StudyProgress? {

            var studyFrom: StudyProgress? = null

            // An unknown flag gives null, and so does flag 2 without an item id;
            // resumeStudyProgress then does nothing.
            val fromFlag = options.getInt(ARGUMENT_STUDY_FROM, -1)
            if (fromFlag == ARGUMENT_START_FROM_BEGINNING) {
                studyFrom = StudyProgress.StartFromBeginning
            } else if (fromFlag == ARGUMENT_START_FROM_LAST_ITEM) {

                val lastId = options.getLong(ARGUMENT_LAST_STUDY_ITEM_ID, -1)
                if (lastId != -1L) {
                    studyFrom = StudyProgress.LastStudyItem(lastId)
                }
            }

            return studyFrom
        }
    }

}
