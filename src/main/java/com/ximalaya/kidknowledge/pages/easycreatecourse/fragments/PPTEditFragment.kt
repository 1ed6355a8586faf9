/*
 * Shows the course's PPT pages as thumbnails in a preview view and keeps the displayed page in
 * step with an index held in a view model shared with the parent fragment. onCreate obtains that
 * view model, and onViewCreated wires the three buttons and observes both the thumbnail list and
 * the page index. When the user swipes, the new page is written back to the shared index, and a
 * flag stops the index observer from scrolling the view again. Deleting asks for confirmation and
 * then removes every image resource of the PPT in one request, clearing the PPT on success.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.JsonObject
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.PPT
import com.ximalaya.kidknowledge.pages.easycreatecourse.EasyCreateCourseActivity
import com.ximalaya.kidknowledge.pages.easycreatecourse.PPTPictureEditActivity
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.PPTViewModel
import com.ximalaya.kidknowledge.service.recorder.CreateCourseRecorderService
import com.ximalaya.kidknowledge.views.easycreatecourse.PPTPreviewView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

class PPTEditFragment : PPTBaseFragment(), View.OnClickListener, CreateCourseRecorderService.RecordCallback {

    /**
     * Observes the page index again and then writes the binder's current value back to itself so
     * that observers are notified again.
     */
    override fun onRecordStopped() {
        viewModel?.currentPPTIndex?.observe(this, pptIndexObserver)
        // Re-emit the recorder's current page index
        getViewModel()?.binder?.currentPPTIndex?.run {
            value = getViewModel()?.binder?.currentPPTIndex?.value
        }
    }

    var fullScreenListener: FullScreenListener? = null

    /**
     * Scoped to the parent fragment, so sibling fragments under the same parent share this index
     * and PPT data; it stays null when there is no parent fragment.
     */
    private var viewModel: PPTViewModel? = null
    override fun createMenuView(layoutInflater: LayoutInflater, container: ViewGroup?): View? {
        return layoutInflater.inflate(R.layout.easy_create_course_menu_ppt_edit, container, false)
    }

    /**
     * Gives the full-size src of each image, not the thumbnails, and null when the course, PPT or
     * resource list is absent.
     */
    override fun getPictureUrls(): Array<String>? {

        return getViewModel()?.courseLiveData?.value?.ppt?.run {
            this.imgResources?.map { it.src }?.toTypedArray()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = parentFragment?.let { ViewModelProviders.of(it) }?.get(PPTViewModel::class.java)
    }

    /**
     * The flag is false only while setValue runs, because LiveData calls active observers
     * synchronously, so pptIndexObserver skips scrolling back to the page the user just reached.
     */
    override fun onPageIndexChanged(currentPage: Int?, newPage: Int?) {
        super.onPageIndexChanged(currentPage, newPage)
        ignoreIndexChange = false
        viewModel?.currentPPTIndex?.value = newPage
        ignoreIndexChange = true
    }

    /**
     * While true, index changes coming from the view model scroll the preview; it is false only
     * during onPageIndexChanged.
     */
    private var ignoreIndexChange = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatImageView>(R.id.ivFullScreen).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivDeletePPT).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivEditPPT).setOnClickListener(this)
        viewModel?.currentPPTIndex?.observe(this, pptIndexObserver)
        viewModel?.let {
            it.pptLiveData
                    ?.observe(this, Observer<PPT> { ppt ->
                        getView()?.findViewById<PPTPreviewView>(R.id.pptPreviewView)
                                ?.imageUris = (
                                        ppt?.let {
                                            // A missing PPT, a null list or an empty list all give
                                            // null imageUris rather than an empty array.
                                            it.imgResources?.let {
                                                if (it.isEmpty()) {
                                                    null
                                                } else {
                                                    it.map { it.thumbSrc }.toTypedArray()
                                                }
                                            }
                                        })
                    })
        }
    }

    /**
     * Null indices are ignored; for example, a value of 3 from the recorder scrolls the preview to
     * page 3 with animation.
     */
    private val pptIndexObserver = Observer<Int> { newIndex ->
        newIndex?.run {
            if (ignoreIndexChange) {
                requireView().findViewById<PPTPreviewView>(R.id.pptPreviewView)
                        .scrollToPage(this, true)
            }
        }

    }

    /**
     * Counts as not recording when the view model or its recorder is null.
     */
    private val isRecording: Boolean
        get() = getViewModel()?.recorder?.isRecording() ?: false

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }

        if (v.id == requireView().findViewById<AppCompatImageView>(R.id.ivDeletePPT).id) {
            // Deleting is silently refused while recording.
            if (isRecording) {
                return
            }
            val activity = hostActivity
            val viewModel = getViewModel()
            if (activity != null && viewModel != null) {
                val images = getViewModel()
                        ?.courseLiveData
                        ?.value
                        ?.ppt
                        ?.imgResources?.map { it.src }?.toTypedArray()
                val size = images?.size
                        ?: 0
                // The confirmation dialog is shown only when at least one image exists; otherwise
                // the click does nothing.
                if (size > 0) {
                    AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage("删除PPT后无法恢复，是否删除?")
                            .setCancelable(true)
                            .setPositiveButton("确定") { _, _ ->
                                deletePPT()
                            }
                            .setNegativeButton("取消", CancelClickListener)
                            .show()
                }
            }

        } else if (v.id == requireView().findViewById<AppCompatImageView>(R.id.ivFullScreen).id) {
            // Full screen proceeds only when there is a current page index. That index is then
            // opened in the picture preview.
            val index = pageIndex
            if (index != null) {
                // Cleared before the listener is notified and the preview opens.
                EasyCreateCourseBaseFragment.flag = false
                fullScreenListener?.onFullScreenRequested()
                openPicturePreview(index)
            }
        } else if (v.id == requireView().findViewById<AppCompatImageView>(R.id.ivEditPPT).id) {
            // The resource list is cast to Serializable for the extra, so a non-null list of
            // another type would throw ClassCastException here.
            val intent = Intent(activity,
                    PPTPictureEditActivity::class.java)
                    .putExtra("id", getViewModel()?.courseLiveData?.value?.id)
                    .putExtra("data", getViewModel()?.courseLiveData?.value?.ppt?.imgResources as Serializable?)
            startActivity(intent)
        }
    }

    private fun deletePPT() {
        val hostActivity = hostActivity
        val viewModel = getViewModel()
        val course = viewModel?.courseLiveData?.value
        val ppt = course?.ppt

        if (hostActivity != null && viewModel != null && course != null && ppt != null && ppt.imgResources.isNotEmpty()) {
            val imgResourceMap = linkedMapOf<Long, PPT.ImgResource>()
            // map is used only for its side effect; the linked map keeps the page order and lets a
            // later resource with a repeated id replace an earlier one.
            ppt.imgResources.map { imgResourceMap[it.id] = it }

            viewModel.requestDeleteImgResources(course.id, imgResourceMap)
                    .compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle<JsonObject>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        // A nonzero ret counts as failure and shows the server's msg; only zero
                        // clears the local data.
                        if (it.get("ret").asInt != 0) {
                            Toast.makeText(hostActivity, it.get("msg").asString ?: "删除失败", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(hostActivity, "删除成功", Toast.LENGTH_SHORT).show()
                            // Nulling both the course's PPT and pptLiveData makes the thumbnail
                            // observer set imageUris to null, which empties the preview.
                            viewModel.courseLiveData.value?.ppt = null
                            // The qualified name is needed because the local viewModel shadows the
                            // field.
                            this@PPTEditFragment.viewModel?.pptLiveData?.setValue(null)
                        }
                    }, DeleteErrorConsumer(hostActivity))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface FullScreenListener {

        fun onFullScreenRequested()
    }

    companion object {
        /**
         * The simple class name, also used by DeleteErrorConsumer as its log tag.
         */
        private val tag = PPTEditFragment::class.java.simpleName

        fun getTag(): String {
            return tag
        }
    }

    /**
     * Cancelling only closes the dialog, so nothing is deleted.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    /**
     * Handles network or parsing errors from the delete request by logging the stack trace and
     * showing the same failure toast used for a nonzero ret.
     */
    private class DeleteErrorConsumer(private val activity: EasyCreateCourseActivity) : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            onDeleteError(t)
        }

        private fun onDeleteError(e: Throwable) {
            Log.e(getTag(), Log.getStackTraceString(e))
            Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show()
        }
    }
}
