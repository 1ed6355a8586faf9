/*
 * Lays out a course recording list as a fixed header row at adapter position 0, followed by one
 * row per resource supplied by the subclass. The holder type for each resource row is chosen by
 * whether its resource is text, image or audio. Subclasses provide the data, states and callbacks
 * through the abstract methods. onBindViewHolder shifts each adapter index down by one before
 * calling them, so subclass positions count resources only, starting at zero. Holders created here
 * read canPlayAudio through getters on each access, so long press follows the adapter's current
 * answer rather than the value at creation.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.base

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.bean.easycreatecourse.AudioResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.ImageResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.TextResource
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.holder.AudioResourceViewHolder
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.holder.ImageResourceViewHolder
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.holder.RecordingNotificationViewHolder
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.holder.TextResourceViewHolder
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.AudioResourceViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.ResourceViewModel
import com.ximalaya.kidknowledge.views.easycreatecourse.AudioItemView

abstract class CourseContentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Passed as a fixed argument to bindAudio for every audio row.
         */
        const val ONE_MINUTE_MS = 60 * 1000L
    }

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; the four
     * values must stay distinct.
     */
    private val TYPE_HEADER = 1
    private val TYPE_AUDIO = 2
    private val TYPE_TEXT = 3
    private val TYPE_IMAGE = 4

    abstract fun onAudioFinished()

    abstract fun canPlayAudio(): Boolean

    /**
     * Maps a resource's reactPPTID to the index handed to its holder; a null result is passed on
     * as a null index.
     */
    abstract fun convertPPTID(pptId: Long): Int?

    abstract fun toAudioState(item: AudioResourceViewModel): AudioItemView.AudioItemState

    /**
     * Takes a resource position, which is one less than the adapter index.
     */
    abstract fun getItem(position: Int): ResourceViewModel?

    abstract fun getResourceCount(): Int

    /**
     * The Result returned here is passed to every text, image and audio bind for that position.
     */
    abstract fun getItemState(position: Int): Result

    abstract fun onItemSelected(position: Int)

    abstract fun canPlayAudioAt(position: Int, audio: AudioResource): Boolean

    abstract fun getCourseTitle(): String?

    abstract fun onItemAction(position: Int)

    abstract fun getActivity(): Activity?

    abstract fun getPermissions(): Array<out String>?

    abstract fun isSelected(position: Int): Boolean

    /**
     * Any view type without a branch here throws, so each value getItemViewType can return needs a
     * matching case.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = viewGroup.context
        return when (viewType) {
            TYPE_HEADER -> RecordingNotificationViewHolder(context, viewGroup)
            // Anonymous subclasses give holders getters that call back into this adapter each
            // time, instead of copying values when the holder is made.
            TYPE_AUDIO -> object : AudioResourceViewHolder(context, viewGroup) {
                override val isLongPressEnabled: Boolean
                    get() = this@CourseContentAdapter.canPlayAudio()
            }
            TYPE_TEXT -> object : TextResourceViewHolder(context, viewGroup) {
                override val isLongPressEnabled: Boolean
                    get() = this@CourseContentAdapter.canPlayAudio()
            }
            TYPE_IMAGE -> object : ImageResourceViewHolder(context, viewGroup) {
                override val activity: Activity?
                    get() = this@CourseContentAdapter.getActivity()

                override val imageUrls: Array<String>?
                    get() = this@CourseContentAdapter.getPermissions()?.let { arrayOf(*it) }

                override val isLongPressEnabled: Boolean
                    get() = this@CourseContentAdapter.canPlayAudio()
            }
            else -> throw IllegalArgumentException()
        }
    }

    // Position 0 is the header; resources start at position 1.
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_HEADER
        } else {
            // A null item, or a resource of any other class, throws, so getItem must return a
            // text, image or audio resource for every position from 0 until getResourceCount().
            // For example, adapter position 3 reads getItem(2).
            val item = getItem(position - 1)
            return when (item?.resource) {
                is TextResource -> TYPE_TEXT
                is ImageResource -> TYPE_IMAGE
                is AudioResource -> TYPE_AUDIO
                else -> throw IllegalArgumentException()
            }
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the header, so with zero resources the list still shows one row.
        return getResourceCount() + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        // Index 0 gives position -1, but the header's RecordingNotificationViewHolder matches none
        // of the branches below, so nothing is bound for it.
        val position = index - 1
        if (holder is AudioResourceViewHolder) {
            // If the item is missing or not an AudioResourceViewModel, the state falls back to
            // IdleState and the resource cast below yields null, so the holder is only unbound.
            val item = getItem(position) as? AudioResourceViewModel

            val state = item?.let { toAudioState(it) } ?: AudioItemView.AudioItemState.IdleState
            // Unbinding before binding clears what a recycled holder showed for its earlier row.
            holder.unbind()
            val resource = item?.resource as? AudioResource
            if (resource != null) {
                val pptIndex = resource.reactPPTID?.let { convertPPTID(it) }
                // Progress and duration default to 0 ms when absent; each callback captures this
                // row's resource position, not the adapter index.
                holder.bindAudio(
                    getCourseTitle(),
                    pptIndex,
                    ONE_MINUTE_MS,
                    item?.progress?.value ?: 0L,
                    resource.durationMSec ?: 0L,
                    state,
                    getItemState(position),
                    { onItemSelected(position) },
                    { canPlayAudioAt(position, resource) },
                    { onAudioFinished() },
                    View.OnClickListener {
                        onItemAction(position)
                    },
                    isSelected(position)
                )
            }
        } else if (holder is TextResourceViewHolder) {
            // Reset first so a recycled holder whose new resource is missing keeps no stale
            // content.
            holder.reset()
            val resource = getItem(position)?.resource as? TextResource
            if (resource != null) {
                val pptIndex = resource.reactPPTID?.let { convertPPTID(it) }
                holder.bindWithActions(
                    getCourseTitle(),
                    pptIndex,
                    resource.content,
                    getItemState(position),
                    isSelected(position),
                    { onItemSelected(position) },
                    View.OnClickListener {
                        onItemAction(position)
                    })
            }
        } else if (holder is ImageResourceViewHolder) {
            // Same unbind-then-bind order as the audio branch.
            holder.unbind()
            val resource = getItem(position)?.resource as? ImageResource
            if (resource != null) {
                val pptIndex = resource.reactPPTID?.let { convertPPTID(it) }
                holder.bindImageWithActions(getCourseTitle(),
                        pptIndex,
                        getItemState(position),
                        resource.uri,
                        isSelected(position),
                        { onItemSelected(position) },
                        View.OnClickListener {
                            onItemAction(position)
                        })
            }
        }
    }

    /**
     * Success, Empty and Pending are single shared objects; each Failure is its own instance, so
     * every failed resource keeps its own message, code and exception.
     */
    sealed class Result(var message: String?, var code: Int?) {
        /**
         * message and code are vars, so a value set on Success, Empty or Pending is seen
         * everywhere that object is used.
         */
        object Success : Result(null, null)
        object Empty : Result(null, null)
        object Pending : Result(null, null)
        class Failure : Result(null, null) {
            var exception: Exception? = null
        }
    }
}
