package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.PPTViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.AudioResourceViewModel
import com.ximalaya.kidknowledge.service.recorder.CreateCourseRecorderService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference

/**
 * 录制课程：课件（PPT）区域、已录制的资源列表、录音按钮和下一步（检查并发布）。
 * 没有课程时先进入课程信息页创建课程。
 */
class CreateCourseFragment : EasyCreateCourseBaseFragment() {

    companion object {
        val TAG: String = CreateCourseFragment::class.java.simpleName
        val logTag: String = TAG

        private const val ARGUMENT_COURSE_ID = "com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.CreateCourseFragment.ARGUMENT_COURSE_ID"

        private var current: WeakReference<CreateCourseFragment>? = null

        fun newInstance(courseId: Long?): CreateCourseFragment = CreateCourseFragment().apply {
            arguments = Bundle().apply {
                if (courseId != null) putLong(ARGUMENT_COURSE_ID, courseId)
            }
        }

        /**
         * 当前录制页面的课程 id
         */
        fun instance(): Long? = current?.get()?.courseId
    }

    private val disposables = CompositeDisposable()

    private var courseDataHolder: AudioResourceViewModel? = null

    private var adapter: AudioListCallbacks? = null

    private var infoOpened = false

    val courseId: Long?
        get() = arguments?.takeIf { it.containsKey(ARGUMENT_COURSE_ID) }?.getLong(ARGUMENT_COURSE_ID)
                ?: getViewModel()?.courseLiveData?.value?.id

    private val pptViewModel: PPTViewModel
        get() = ViewModelProviders.of(this).get(PPTViewModel::class.java)

    fun fetchRecorder(): CreateCourseRecorder? = getViewModel()?.recorder

    fun getCourseDataHolder(): AudioResourceViewModel? = courseDataHolder

    fun setCourseDataHolder(holder: AudioResourceViewModel?) {
        courseDataHolder = holder
    }

    /**
     * 课件图片 id 对应的页码，没有时为 null
     */
    fun findImageIndexFrom(pptId: Long): Int? {
        val index = pptViewModel.pptLiveData.value?.imgResources?.indexOfFirst { it.id == pptId } ?: -1
        return if (index < 0) null else index
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        infoOpened = savedInstanceState?.getBoolean(ARGUMENT_COURSE_ID) ?: false
        current = WeakReference(this)
        val activity = activity ?: return
        getViewModel()?.apply {
            if (uploadManager.isHandlerThreadAlive() != true) startUpload()
            bindCallback = { binder -> onRecorderBound(binder) }
            if (binder == null) {
                startRecorderService(activity)
                bindRecorderService(activity)
            } else {
                onRecorderBound(binder)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(ARGUMENT_COURSE_ID, infoOpened)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.easy_create_course_fragment_create_course, container, false)
    }

    override fun getContainerViewId(): Int? = R.id.frameLayoutLoading

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateCurrentFragment(this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewResources)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        adapter = AudioListCallbacks(recyclerView, this).also { recyclerView.adapter = it }

        getViewModel()?.resWrapperLiveData?.observe(viewLifecycleOwner, Observer { adapter?.notifyDataSetChanged() })
        pptViewModel.pptLiveData.observe(viewLifecycleOwner, Observer { showPPT(it != null && !it.isEmpty()) })

        view.findViewById<AppCompatButton>(R.id.appCompatButtonAddPPT).setOnClickListener {
            if (fetchRecorder()?.isRecording() != true) pushFragment(AddPPTFragment())
        }
        view.findViewById<AppCompatButton>(R.id.appCompatButtonRecord).setOnClickListener { toggleRecording() }
        view.findViewById<AppCompatButton>(R.id.appCompatButtonNextStep).setOnClickListener {
            val id = courseId ?: return@setOnClickListener
            if (fetchRecorder()?.isRecording() == true) {
                Toast.makeText(context, "请先结束录制", Toast.LENGTH_SHORT).show()
            } else {
                pushFragment(CourseCheckFragment.newInstance(id))
            }
        }

        if (courseId == null) {
            // 没有课程：先填写课程信息创建课程
            if (!infoOpened) {
                infoOpened = true
                pushFragment(CourseInfoFragment())
            }
        } else {
            refreshCreateCourse()
        }
    }

    override fun onResume() {
        super.onResume()
        setTitle(getViewModel()?.courseLiveData?.value?.name ?: "录制课程")
    }

    override fun refreshCreateCourse() {
        val vm = getViewModel() ?: return
        val id = courseId ?: return
        showLoading()
        disposables.add(vm.loadCourse(id)
                .flatMap { course -> course.requestPPT() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ppt ->
                    hideLoading()
                    pptViewModel.pptLiveData.value = ppt
                    loadItems()
                }, {
                    hideLoading()
                    Log.e(logTag, Log.getStackTraceString(it))
                    loadItems()
                }))
    }

    private fun loadItems() {
        val vm = getViewModel() ?: return
        val request = vm.requestCourseItems() ?: return
        disposables.add(request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ items ->
                    vm.nextResourceId = items.size.toLong()
                    vm.resWrapperLiveData.value = items
                }, { Log.e(logTag, Log.getStackTraceString(it)) }))
    }

    private fun showPPT(hasPPT: Boolean) {
        val view = view ?: return
        view.findViewById<AppCompatButton>(R.id.appCompatButtonAddPPT).visibility = if (hasPPT) View.GONE else View.VISIBLE
        val existing = childFragmentManager.findFragmentById(R.id.frameLayoutPPT)
        if (hasPPT && existing == null) {
            childFragmentManager.beginTransaction().add(R.id.frameLayoutPPT, PPTEditFragment()).commitAllowingStateLoss()
        } else if (!hasPPT && existing != null) {
            childFragmentManager.beginTransaction().remove(existing).commitAllowingStateLoss()
        }
    }

    private fun onRecorderBound(binder: CreateCourseRecorderService.Binder?) {
        binder ?: return
        pptViewModel.currentPPTIndex = binder.currentPPTIndex
        binder.recorderState.observe(this, Observer { state ->
            val recording = state == CreateCourseRecorderService.RecorderState.Recording
            view?.findViewById<AppCompatButton>(R.id.appCompatButtonRecord)?.text = if (recording) "结束录制" else "开始录制"
        })
        binder.recordDuration.observe(this, Observer { ms ->
            view?.findViewById<AppCompatTextView>(R.id.appCompatTextViewRecordTime)?.text =
                    String.format("%02d:%02d", (ms ?: 0) / 60000, (ms ?: 0) / 1000 % 60)
        })
        binder.recorder?.apply {
            onRecordingTimeChangeListener = { ms -> binder.recordDuration.postValue(ms) }
            // 每满一分钟录音器换一个文件，满的那个就上传
            onFinishNewRecordFile = { file, duration -> activity?.runOnUiThread { uploadRecord(file, duration) } }
        }
    }

    private fun toggleRecording() {
        val activity = activity ?: return
        val recorder = fetchRecorder() ?: return
        val binder = getViewModel()?.binder
        if (recorder.isRecording()) {
            val duration = recorder.getCurrentDuration() ?: 0L
            recorder.stop()
            binder?.recorderState?.value = CreateCourseRecorderService.RecorderState.Stopped
            recorder.currentOutputFile?.let { uploadRecord(it, duration) }
        } else {
            if (courseId == null) return
            if (!recorder.checkAudioPermission(activity)) {
                recorder.showRequestAudioPermissionActivity(activity) { granted ->
                    if (granted) toggleRecording()
                }
                return
            }
            adapter?.onAudioFinished()
            recorder.start()
            binder?.recorderState?.value = CreateCourseRecorderService.RecorderState.Recording
        }
    }

    private fun uploadRecord(file: File, durationMSec: Long) {
        val activity = activity ?: return
        getViewModel()?.uploadAudio(file, durationMSec, pptViewModel.currentResourceId(), this, activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        if (current?.get() === this) current = null
        val activity = activity ?: return
        getViewModel()?.apply {
            if (activity.isFinishing) {
                fetchRecorder()?.takeIf { it.isRecording() }?.stop()
                unbindRecorderService(activity)
                stopRecorderService(activity)
                stopUpload()
            }
        }
    }
}
