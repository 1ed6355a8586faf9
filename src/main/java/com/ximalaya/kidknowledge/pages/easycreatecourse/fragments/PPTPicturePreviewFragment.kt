/*
 * Shows full-screen PPT pictures from the URL array passed in arguments, keeps the page in step
 * with other screens through a page-change broadcast, and shows a sound-wave dialog while the
 * recorder service reports recording. The fragment binds to the recorder service in onCreate and
 * unbinds in onDestroy. The connection callback stores the binder and pushes the recording flag
 * into a LiveData, which the view observes. The broadcast listener is registered only between
 * onCreateView and onDestroyView. Pages the user turns are broadcast out and written to the
 * binder, and pages received from the broadcast scroll the view.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder
import com.ximalaya.kidknowledge.pages.easycreatecourse.broadcast.helper.PPTChangeBroadcastHelper
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.dialog.SoundWaveDialogFragment
import com.ximalaya.kidknowledge.service.recorder.CreateCourseRecorderService
import com.ximalaya.kidknowledge.views.easycreatecourse.PPTPreviewView

class PPTPicturePreviewFragment : Fragment() {

    private val broadcastHelper = PPTChangeBroadcastHelper()

    /**
     * True means the system bars and action bar are shown. toggleFullScreenMode enters full screen
     * when this is true, and onResume calls exitFullScreen in that case.
     */
    private var fullScreen = true

    /**
     * Holds the last page reported by the view. It can become null when the listener gets a null
     * newIndex.
     */
    var pageIndex: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindRecorderService()
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindRecorderService()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        context?.let {
            broadcastHelper.register(it, pageListener)
        }

        return inflater.inflate(R.layout.easy_create_course_fragment_preview_ppt_picture, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        context?.let {
            broadcastHelper.unregister(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pptPreviewView = view.findViewById<PPTPreviewView>(R.id.pptPreviewView)
        pptPreviewView.isFullScreen = true
        pptPreviewView.imageUris = arguments?.getStringArray("KEY_PICTURE_URLS")

        // getInt already returns 0 for a missing key, so the elvis operator only covers null
        // arguments.
        pageIndex = arguments?.getInt("KEY_CURRENT_PPT_INDEX") ?: 0
        pptPreviewView.onCurrentPageIndexChangeListener = { oldIndex, newIndex ->
            // 暂停接收广播，通知其他页面翻页后再重新注册
            context?.let { context ->
                newIndex?.let { pageIndex ->
                    broadcastHelper.unregister(context)
                    broadcastHelper.sendScrollToPosition(context, pageIndex)
                    // This write is skipped until the service has connected, so a page turned
                    // before binding finishes never reaches the recorder.
                    recorderBinder?.currentPPTIndex?.value = pageIndex
                    broadcastHelper.register(context, pageListener)
                }
            }
            pageIndex = newIndex
        }
        // The index is set first and then smooth-scrolled to. A null index leaves the view at its
        // default page.
        pptPreviewView.currentPageIndex = pageIndex
        pageIndex?.let {
            pptPreviewView.smoothScrollToPage(it)
        }

        // This matches the starting state fullScreen = true: the layout extends under the status
        // bar, but the bar stays visible.
        activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        pptPreviewView.onRecyclerViewPreviewClickListener = View.OnClickListener {
            toggleFullScreenMode()
        }

        // The observer is tied to the view lifecycle, so it stops with onDestroyView. Both false
        // and null dismiss the dialog.
        recordingState.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                showSoundWaveDialog()
            } else {
                dismissSoundWaveDialog()
            }
        })
    }

    private fun scrollToPage(index: Int) {
        // This is reached only from broadcasts, which arrive while the view-time registration is
        // active.
        view!!.findViewById<PPTPreviewView>(R.id.pptPreviewView).scrollToPage(index, true)
    }

    /**
     * Each call flips between hiding and showing the bars. The instruction view is hidden in full
     * screen and shown otherwise.
     */
    private fun toggleFullScreenMode() {
        if (fullScreen) {
            enterFullScreen()
            view!!.findViewById<PPTPreviewView>(R.id.pptPreviewView).instructionViewVisible = View.INVISIBLE
            fullScreen = !fullScreen
        } else {
            exitFullScreen()
            view!!.findViewById<PPTPreviewView>(R.id.pptPreviewView).instructionViewVisible = View.VISIBLE
            fullScreen = !fullScreen
        }
    }

    private fun enterFullScreen() {
        activity?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
    }

    private fun exitFullScreen() {
        activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        (activity as? AppCompatActivity)?.supportActionBar?.show()
    }

    /**
     * Reapplies the window flags that match the current state whenever the fragment comes back to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()

        if (fullScreen) {
            exitFullScreen()
        } else {
            enterFullScreen()
        }
    }

    /**
     * 绑定录音服务
     */
    private fun bindRecorderService() {
        context?.let {
            val intent = Intent(it, CreateCourseRecorderService::class.java)
            it.bindService(intent, recorderConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * 解绑录音器
     */
    private fun unbindRecorderService() {
        context?.unbindService(recorderConnection)
    }

    /**
     * 录音器
     */
    private var recorderBinder: CreateCourseRecorderService.Binder? = null
    private var recorder: CreateCourseRecorder? = null
    private val recordingState = MutableLiveData<Boolean>()
    /**
     * On disconnect, only the recorder is cleared. recorderBinder keeps its old value, so page
     * changes still write to it.
     */
    private val recorderConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            recorder = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            recorderBinder = service as? CreateCourseRecorderService.Binder
            recorder = recorderBinder?.recorder
            // The recording flag is read once, at connect time. A null recorder gives null, which
            // dismisses the dialog.
            recordingState.value = recorder?.isRecording()
        }
    }

    private val pageListener = object : PPTChangeBroadcastHelper.ScrollToPositionHandler {
        override fun onScrollToPosition(position: Int) {
            scrollToPage(position)
        }
    }

    /**
     * 声音波浪类型对话框以及它的Tag
     */
    private val soundWaveDialog by lazy { SoundWaveDialogFragment.newInstance(false) }
    private val fragmentTag = PPTPicturePreviewFragment::class.java.name

    private fun showSoundWaveDialog() {
        // Both guards avoid work that would fail. show and dismiss commit fragment transactions,
        // and a commit after the state is saved throws. The isVisible checks stop the dialog from
        // being added twice or dismissed when it is not shown.
        if (!soundWaveDialog.isVisible) {
            if (!childFragmentManager.isStateSaved) {
                soundWaveDialog.show(childFragmentManager, fragmentTag)
            }
        }
    }

    private fun dismissSoundWaveDialog() {
        if (soundWaveDialog.isVisible) {
            if (!childFragmentManager.isStateSaved) {
                soundWaveDialog.dismiss()
            }
        }
    }
}
