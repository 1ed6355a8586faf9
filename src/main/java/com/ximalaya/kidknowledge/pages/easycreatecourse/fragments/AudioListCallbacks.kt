/*
 * Connects the course-content list adapter to the fragment's view model and recorder. Items are
 * read from resWrapperLiveData by list index. Only one audio item at a time is kept in the
 * fragment's course data holder as the one playing. Recorder callbacks update that item's
 * playState and progress, then refresh row position + 1, so adapter rows sit one place after list
 * indices. Deleting an item starts a background server delete, removes the item from the list and
 * pushes the list back into the LiveData.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.app.Activity
import android.view.Gravity
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.bean.easycreatecourse.AudioResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.ImageResource
import com.ximalaya.kidknowledge.network.error.ServerErrorCode
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.base.CourseContentAdapter
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.AudioResourceViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.ResourceViewModel
import com.ximalaya.kidknowledge.views.easycreatecourse.AudioItemView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class AudioListCallbacks(
        private val recyclerView: RecyclerView,
        private val fragment: CreateCourseFragment
) : CourseContentAdapter() {
    override fun isSelected(position: Int): Boolean {
        return false
    }

    /**
     * Returns false while the player is preparing or the recorder is recording. Otherwise it
     * pauses the previously held item, attaches listeners for this item, marks it playing and
     * starts playback. If the fragment has no context, it returns false after the previous item
     * has already been paused and refreshed.
     */
    override fun canPlayAudioAt(
            position: Int,
            audioResource: AudioResource
    ): Boolean {
        val recorder = fragment.fetchRecorder()
        if (recorder?.recordPlayer?.isPreparing == true) {
            return false
        }
        if (fragment.fetchRecorder()?.isRecording() == true) {
            return false
        }
        val prev = fragment.getCourseDataHolder()
        prev?.playState = AudioResourceViewModel.PlayState.PausedState
        fragment.activity?.runOnUiThread { notifyDataSetChanged() }
        val resourceViewModel = fragment.getViewModel()
                ?.resWrapperLiveData
                ?.value
                ?.get(position)
        val curr = resourceViewModel as? AudioResourceViewModel
        // Used for both completion and stop. It clears the holder, resets progress to 0 and pauses
        // the item so its row returns to idle.
        fun onStateChanged() {
            fragment.setCourseDataHolder(null)
            curr?.progress?.setValue(0)
            curr?.playState = AudioResourceViewModel.PlayState.PausedState
            fragment.activity?.runOnUiThread {
                notifyItemChanged(position + 1)
            }
        }

        val ctx = fragment.context ?: return false
        // Any current playback is stopped before the listeners below are set up for the new item.
        fragment.fetchRecorder()?.stopPlaying()
        fragment.fetchRecorder()?.setPlayerPositionChangeListener(
                startListener = {
                    curr?.playState = AudioResourceViewModel.PlayState.PlayingState
                    fragment.activity?.runOnUiThread {
                        notifyItemChanged(position + 1)
                    }
                },
                positionChangeListener = {
                    curr?.progress?.setValue(it)
                    fragment.activity?.runOnUiThread {
                        notifyItemChanged(position + 1)
                    }
                },
                completeListener = ::onStateChanged,
                stopListener = ::onStateChanged
        )
        // While the player prepares, the item is set to StoppedState, which toAudioState shows as
        // LockedState.
        fragment.fetchRecorder()?.recordPlayer?.onPreparingListener = {
            curr?.playState = AudioResourceViewModel.PlayState.StoppedState
            fragment.activity?.runOnUiThread { notifyItemChanged(position + 1) }
        }
        // The holder is set before playback starts, so onAudioFinished or a later play request can
        // find this item and pause it.
        fragment.setCourseDataHolder(curr)
        curr?.playState = AudioResourceViewModel.PlayState.PlayingState
        fragment.fetchRecorder()?.playRecord(ctx, audioResource)
        return true
    }

    override fun getItem(position: Int): ResourceViewModel? {
        return fragment.getViewModel()?.resWrapperLiveData?.value?.get(position)
    }

    /**
     * Does nothing when there is no course id. The server delete runs on the io scheduler and its
     * errors go to ErrorLogConsumer. The item is removed from the list at once, without waiting
     * for that result. The same list instance is then set back on the LiveData so its observers
     * are notified.
     */
    override fun onItemSelected(position: Int) {
        val items = fragment.getViewModel()?.resWrapperLiveData?.value
        val id = fragment.getViewModel()?.courseLiveData?.value?.id ?: return
        items
                ?.get(position)
                ?.resource
                ?.deleteItem(id)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(EmptyAction, ErrorLogConsumer)
        items?.apply { removeAt(position) }
        fragment
                .getViewModel()
                ?.resWrapperLiveData
                ?.setValue(items)
    }

    override fun onItemAction(position: Int) {
        val resourceViewModel = getItem(position) ?: return
        fragment.getViewModel()?.postResWrapper(resourceViewModel)
    }

    override fun convertPPTID(pptId: Long): Int? {
        return fragment.findImageIndexFrom(pptId)
    }

    /**
     * Returns the item's upload state, or Success if there is no list. Each call made for a
     * Failure whose code maps to EasyCreateCourseItemCountOutOfCapacity also shows a centered long
     * toast with that error's description.
     */
    override fun getItemState(position: Int): Result {
        return fragment.getViewModel()?.resWrapperLiveData?.value?.let {
            val uploadState = it[position].resource.uploadState
            if (uploadState is Result.Failure) {
                val code = uploadState.code
                val errorCode = code?.let { value -> ServerErrorCode.getErrorByCode(value) }
                if (errorCode == ServerErrorCode.EasyCreateCourseItemCountOutOfCapacity) {
                    Toast.makeText(
                            recyclerView.context,
                            ServerErrorCode.EasyCreateCourseItemCountOutOfCapacity.description,
                            Toast.LENGTH_LONG
                    )
                            .apply { setGravity(Gravity.CENTER, 0, 0) }
                            .show()
                }
            }
            uploadState
        }
                ?: Result.Success
    }

    override fun getCourseTitle(): String? {
        return fragment.getViewModel()?.courseLiveData?.value?.lecturerAvatar
    }

    override fun getActivity(): Activity? {
        return fragment.activity
    }

    /**
     * Paused and any other state map to IdleState, and Stopped maps to LockedState.
     */
    override fun toAudioState(resourceWrapper: AudioResourceViewModel): AudioItemView.AudioItemState {
        return when (resourceWrapper.playState) {
            AudioResourceViewModel.PlayState.PausedState -> {
                AudioItemView.AudioItemState.IdleState
            }
            AudioResourceViewModel.PlayState.PlayingState -> {
                AudioItemView.AudioItemState.PlayingState
            }
            AudioResourceViewModel.PlayState.StoppedState -> {
                AudioItemView.AudioItemState.LockedState
            }
            else -> {
                AudioItemView.AudioItemState.IdleState
            }
        }
    }

    /**
     * Returns 0 when the view model or its list is absent.
     */
    override fun getResourceCount(): Int {
        return (fragment.getViewModel()
                ?.resWrapperLiveData
                ?.value
                ?.size ?: 0)
    }

    /**
     * Returns the URI strings of image resources only, skipping non-image items and null URIs. For
     * example, [audio, image(uri a), image(no uri)] gives ["a"]. Returns null when there is no
     * list.
     */
    override fun getPermissions(): Array<String>? {
        return (fragment
                .getViewModel()
                ?.resWrapperLiveData
                ?.value
                ?.map {
                    it.resource as? ImageResource
                }
                ?.map { it?.uri?.toString() }
                ?.filterNotNull())
                ?.toTypedArray()
    }

    /**
     * Pauses and releases the held item before stopping the recorder's playback.
     */
    override fun onAudioFinished() {
        val prev = fragment.getCourseDataHolder()
        prev?.playState = AudioResourceViewModel.PlayState.PausedState
        fragment.setCourseDataHolder(null)
        fragment.fetchRecorder()?.stopPlaying()
    }

    /**
     * Also true when the fragment has no recorder.
     */
    override fun canPlayAudio(): Boolean {
        return fragment.fetchRecorder()?.isRecording() != true
    }

}
