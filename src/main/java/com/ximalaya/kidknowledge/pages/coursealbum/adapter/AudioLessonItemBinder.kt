/*
 * Binds one lesson row of a course album list: duration, type icon, download check, play
 * animation, study progress, new-lesson marker and sample tag. onBindViewHolder reads state stored
 * earlier through the setters and asks subclasses through isPlaying, isPurchased and getMediaType.
 * Some views are written more than once per bind, so later steps win: media type overrides the
 * duration text, and the playing-lesson block near the end sets the final order and play icon
 * visibility. Setter changes show only after the row is bound again.
 */
package com.ximalaya.kidknowledge.pages.coursealbum.adapter

import android.content.res.Resources
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.collection.LongSparseArray
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.Chapter.ChapterBean
import com.ximalaya.kidknowledge.bean.MediaType
import com.ximalaya.kidknowledge.bean.lessson.LessonBean
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener
import com.ximalaya.kidknowledge.utils.StringWidthUtils
import com.ximalaya.kidknowledge.utils.VipTools
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils

import java.util.concurrent.TimeUnit

import me.drakeet.multitype.ItemViewBinder

abstract class AudioLessonItemBinder<T : LessonBean> : ItemViewBinder<T, AudioLessonItemBinder.AudioLessonViewHolder>() {

    private var listener: OnItemClickListener? = null
    /**
     * Captured from the inflated root in createViewHolder and dereferenced with !! when colouring
     * text, so any override of createViewHolder must still set it before binding.
     */
    private var resources: Resources? = null
    /**
     * Maps lesson id to download status; null hides every download icon, and any stored value
     * shows the check icon.
     */
    private var downloadStatuses: LongSparseArray<Int>? = null
    /**
     * Starts at -1; a row whose lessonId equals it gets the highlighted title and the play icon.
     */
    private var playingLessonId = -1L
    private var lessonStatuses: LongSparseArray<Int>? = null

    fun setPlayingLessonId(playingLessonId: Long) {
        this.playingLessonId = playingLessonId
    }

    abstract fun isPlaying(): Boolean //判断当前专辑是不是正在播放的专辑
    abstract fun isPurchased(): Boolean //判断当前用户是否已购买该专辑
    abstract fun getMediaType(): Int //获取试听内容的类型
    
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AudioLessonViewHolder {
        return createViewHolder(inflater, parent)
    }

    /**
     * Open so subclasses can swap the layout, but the holder looks up every id in its constructor,
     * so a replacement layout needs them all.
     */
    protected open fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): AudioLessonViewHolder {
        val root = inflater.inflate(R.layout.item_course_album_audio, parent, false)
        resources = root.resources
        return AudioLessonViewHolder(root)
    }

    override fun onBindViewHolder(holder: AudioLessonViewHolder, item: T) {
        val authorized = VipTools.isAuthCodeOk(item.authInfo.authCode)

        // The divider is hidden before a ChapterBean header and on the last row: position 4 in a
        // 5-item adapter gives nextIndex 5, which is not below itemCount, so it is hidden.
        val position = getPosition(holder)
        val nextIndex = position + 1
        val adapter = getAdapter()
        if (adapter.itemCount > nextIndex) {
            if (adapter.items[nextIndex] is ChapterBean) {
                holder.divider.visibility = View.GONE
            } else {
                holder.divider.visibility = View.VISIBLE
            }
        } else {
            holder.divider.visibility = View.GONE
        }
        // A negative duration hides the label, zero shows --:--, and a positive value is formatted
        // as seconds.
        if (item.duration >= 0) {
            holder.durationText.visibility = View.VISIBLE
            val durationText = "时长 ${
                if (item.duration <= 0)
                    "--:--"
                else TextFormatUtils.formatDuration(
                    item.duration.toInt(),
                    TimeUnit.SECONDS
                )
            }"
            holder.durationText.text = durationText
        } else {
            holder.durationText.visibility = View.GONE
        }

        if (downloadStatuses == null) {
            holder.downloadIcon.visibility = View.GONE
        } else {
            val lessonId = item.lessonId
            // -1 is the default for ids absent from the map, so only listed lessons get the icon.
            val status = downloadStatuses?.get(lessonId, -1)
            if (status != -1) {
                holder.downloadIcon.visibility = View.VISIBLE
                Glide.with(holder.itemView).load(R.drawable.icon_round_check_fill_c3)
                    .into(holder.downloadIcon)
            } else {
                holder.downloadIcon.visibility = View.GONE
            }
        }

        // Media types outside 1 to 5 keep the check icon. Types 3 and 4 replace the duration text,
        // but its visibility still comes from the duration check above.
        var resId = R.drawable.icon_round_check_fill_c3
        when (item.lessonMediaType) {
            1 -> resId = R.drawable.yin
            2 -> resId = R.drawable.shi
            3 -> {
                resId = R.drawable.wendang
                holder.durationText.text = StringWidthUtils.formatFileSize(item.fileSize)
            }
            4 -> {
                resId = R.drawable.wen
                holder.durationText.text = "纯文稿"
            }
            5 -> {
                resId = R.drawable.lian
                holder.durationText.visibility = View.GONE
            }
        }
        if (item.courseMediaType == 3) {
            resId = R.drawable.weike
        }

        Glide.with(holder.itemView).load(resId).into(holder.typeIcon)

        // The animation runs only for the playing lesson while isPlaying() is true; every other
        // row has it stopped, so a reused holder does not keep animating.
        val icPlay = holder.icPlay
        val playingAnimation = holder.getPlayingAnimation()
        val playingDrawable = icPlay.drawable
        if (playingAnimation != null) {
            if (playingDrawable != playingAnimation) {
                icPlay.setImageDrawable(playingAnimation)
            }
            if (playingLessonId == item.lessonId && isPlaying()) {
                holder.orderText.visibility = View.GONE
                if (!playingAnimation.isRunning) {
                    playingAnimation.start()
                }
            } else {
                holder.orderText.visibility = View.VISIBLE
                if (playingAnimation.isRunning) {
                    playingAnimation.stop()
                }
            }
        }

        // Rounded to a whole percent first: 99.5 becomes 100 and counts as finished, 0.4 becomes 0
        // and shows nothing, and 37.2 shows 37%.
        val progress = Math.round(item.progress).toInt()
        if (progress == 100) {
            holder.progressText.text = "已学完"
        } else if (progress < 1) {
            holder.progressText.text = ""
        } else {
            holder.progressText.text =  "已学习$progress%"
        }

        holder.title.text = item.title

        //是否是新课
        if (item.isNew == 1 && authorized) {
            holder.statusIcon.visibility = View.VISIBLE
            // Sets the title again, together with the icon, replacing the plain text set above.
            TextFormatUtils.setTextWithIndentOnPreDraw(holder.statusIcon, holder.title, item.title)
        } else holder.statusIcon.visibility = View.GONE

        // The position is read at click time, and clicks reporting -1 (RecyclerView.NO_POSITION)
        // are dropped.
        if (listener != null) {
            holder.itemView.setOnClickListener {
                val adapterPosition = holder.adapterPosition
                adapterPosition
                        .takeIf { it != -1 }
                        ?.let { listener?.onItemClick(holder.itemView, it) }
            }
        }

        // Runs after the animation block and decides final visibility: the playing lesson shows
        // icPlay instead of its number even when paused, with the animation stopped. Finished
        // lessons get text_c3.
        if (playingLessonId == item.lessonId) {
            holder.title.setTextColor(resources!!.getColor(R.color.main_c1))
            holder.orderText.visibility = View.GONE
            holder.icPlay.visibility = View.VISIBLE
        } else {
            if (progress == 100) {
                holder.orderText.setTextColor(resources!!.getColor(R.color.text_c3))
                holder.title.setTextColor(resources!!.getColor(R.color.text_c3))
            } else {
                holder.orderText.setTextColor(resources!!.getColor(R.color.text_c1))
                holder.title.setTextColor(resources!!.getColor(R.color.text_c1))
            }
            holder.orderText.visibility = View.VISIBLE
            holder.icPlay.visibility = View.GONE
        }

        val tryTagResId = if(getMediaType() == MediaType.AUDIO.serverCode) R.drawable.icon_tag_sample_listen else R.drawable.icon_tag_sample_video
        // Unauthorized rows always show a tag, the no-sample one for non-sample lessons.
        // Authorized rows show the try tag only for unpurchased samples; otherwise INVISIBLE keeps
        // the tag's space.
        if (!authorized) {
            holder.sampleListenIcon.visibility = View.VISIBLE

            val authorizedTagResId = if(!item.isSample()) R.drawable.icon_tag_no_sample_listen else tryTagResId

            Glide.with(holder.itemView).load(authorizedTagResId).into(holder.sampleListenIcon)
        } else if (item.isSample() && !isPurchased()){
            Glide.with(holder.itemView).load(tryTagResId).into(holder.sampleListenIcon)
            holder.sampleListenIcon.visibility = View.VISIBLE
        } else {
            holder.sampleListenIcon.visibility = View.INVISIBLE
        }

    }

    /**
     * Each lookup assigns to a non-null type, so a layout missing any of these ids fails when the
     * holder is built.
     */
    class AudioLessonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icPlay: AppCompatImageView = view.findViewById(R.id.tv_ic_play)
        var orderText: TextView = view.findViewById(R.id.tv_order)
        val title: TextView = view.findViewById(R.id.tv_title)
        var statusIcon: ImageView = view.findViewById(R.id.tv_status)
        var durationText: TextView = view.findViewById(R.id.tv_duration)
        var progressText: TextView = view.findViewById(R.id.tv_study_progress)
        var downloadIcon: ImageView = view.findViewById(R.id.tv_download_status)
        var divider: View = view.findViewById(R.id.v_divider)
        val sampleListenIcon : ImageView = view.findViewById(R.id.appcompatImageViewSampleListen)
        val typeIcon : ImageView = view.findViewById(R.id.tv_image_type)

        /**
         * Loaded from the item view's context on each call; it returns null when playing_icon is
         * not an AnimationDrawable, and the bind then leaves icPlay's image alone.
         */
        fun getPlayingAnimation(): AnimationDrawable? {
            val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.playing_icon)
            if (drawable is AnimationDrawable) {
                return drawable
            }
            return null
        }
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * The map is stored as passed and read on each bind, so changes to it show on the next rebind.
     */
    fun setDownloadStatuses(downloadStatuses: LongSparseArray<Int>?) {
        this.downloadStatuses = downloadStatuses
    }

    fun setLessonStatus(lessonId: Long, status: Int) {
        if (lessonStatuses == null)
            lessonStatuses = LongSparseArray()
        lessonStatuses?.put(lessonId, status)
    }
}
