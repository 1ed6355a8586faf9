/*
 * Adapts the read-only course detail list to CourseContentAdapter by forwarding nearly every query
 * to the fragment and its view model. Item count and permissions come from the view model's items
 * LiveData, while items and audio states come from the fragment. Every item reports Success, and
 * selection and item actions do nothing.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.bean.easycreatecourse.AudioResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.ImageResource
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.base.CourseContentAdapter
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.AudioResourceViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.ResourceViewModel
import com.ximalaya.kidknowledge.views.easycreatecourse.AudioItemView

/**
 * The course detail's content list: the published items, read only. A play tap plays the item
 * (and the ones after it), unlistened audio shows the red point.
 */
internal class CourseDetailAdapter(
        private val recyclerView: RecyclerView,
        private val fragment: CourseDetailFragment
) : CourseContentAdapter() {

    override fun onAudioFinished() {
        fragment.stopPlayer()
    }

    override fun canPlayAudio(): Boolean = true

    override fun convertPPTID(pptId: Long): Int? = fragment.findPptImageIndex(pptId)

    override fun toAudioState(item: AudioResourceViewModel): AudioItemView.AudioItemState = fragment.getAudioItemState(item)

    override fun getItem(position: Int): ResourceViewModel? = fragment.getListItemAt(position)

    /**
     * 0 while the LiveData holds no list.
     */
    override fun getResourceCount(): Int = fragment.courseDetailViewModel.itemsLiveData.value?.size ?: 0

    override fun getItemState(position: Int): Result = Result.Success

    override fun onItemSelected(position: Int) {
    }

    /**
     * Starts playback through the fragment as a side effect and always allows it.
     */
    override fun canPlayAudioAt(position: Int, audio: AudioResource): Boolean {
        fragment.playItemAt(position)
        return true
    }

    override fun getCourseTitle(): String? = fragment.lecturerAvatar

    override fun onItemAction(position: Int) {
    }

    override fun getActivity(): Activity? = fragment.activity

    /**
     * Collects the URI strings of the image resources; returns null when no list is loaded.
     */
    override fun getPermissions(): Array<String>? =
            fragment.courseDetailViewModel.itemsLiveData.value
                    ?.mapNotNull { (it.resource as? ImageResource)?.uri?.toString() }
                    ?.toTypedArray()

    /**
     * True only for an audio item the fragment reports as not listened; positions without audio
     * give false.
     */
    override fun isSelected(position: Int): Boolean =
            fragment.getAudioItemAt(position)?.let { fragment.isNotListened(it) } ?: false
}
