package com.ximalaya.kidknowledge.views.easycreatecourse

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.utils.dpToPxRounded
import kotlinx.android.synthetic.main.easy_create_course_item_audio_resource.*

class AudioItemView @JvmOverloads constructor(
        context: Context, attrs : AttributeSet? = null, defStyle : Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    // The three states decide which icon is shown, whether the loading spinner runs, and what a
    // click does.
    sealed class AudioItemState {
        object LockedState : AudioItemState()
        object IdleState : AudioItemState()
        object PlayingState : AudioItemState()
    }

    val MAX_WIDTH = 230.dpToPxRounded()

    val MIN_WIDTH = 72.dpToPxRounded()

    // Last progress handed to the background drawable, always kept within 0..1.
    private var progress = 0f

    var state : AudioItemState = AudioItemState.IdleState
        get() = field
        set(value) {
            // Only Locked-to-Locked is skipped, so the spinner is not restarted; any other
            // repeated state still reloads its icon.
            if(state == AudioItemState.LockedState && value == AudioItemState.LockedState)
                return
            val id = when(value){
                AudioItemState.LockedState -> {
                    loadingAnimator.start()
                    loadingIconRes
                }
                AudioItemState.PlayingState -> {
                    loadingAnimator.cancel()
                    appCompatImageViewState.rotation = 0f
                    stopIconRes
                }
                AudioItemState.IdleState -> {
                    loadingAnimator.cancel()
                    appCompatImageViewState.rotation = 0f
                    playIconRes
                }
            }
            // The field is assigned only after the icon load is started, so the getter still
            // returns the previous state until here.
            Glide.with(this).load(id).into(appCompatImageViewState)
            field = value
        }

    private val progressDrawable = RoundedProgressDrawable(this)

    private val playIconRes = R.drawable.easy_create_course_icon_play
    private val stopIconRes = R.drawable.easy_create_course_icon_stop
    private val loadingIconRes = R.drawable.easy_create_course_icon_loading

    // Created lazily so that the state icon view exists (layout inflated) before use
    private val loadingAnimator by lazy {
        // Rotates the state icon from 0 to 359 degrees every 1.5 s, repeating until cancelled.
        ObjectAnimator.ofFloat(appCompatImageViewState, "rotation", 0f, 359f).apply {
            duration = 1500L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    var maxDurationMSec = 60000L
        set(value) {
            field = value
            updateLayout()
        }

    var durationMSec = 0L
        set(value) {
            field = value
            // Progress is re-derived from the playback position, e.g. 15000 ms played of 30000 ms
            // gives 0.5.
            setProgress(currentTimeMSec / field.toFloat())

            // Integer division truncates to whole seconds, e.g. 45600 ms is shown as 45''.
            appCompatTextViewDuration.text = "${durationMSec/1000}''"

            updateLayout()
        }

    var currentTimeMSec = 0L
        set(value) {
            field = value
            setProgress(field / durationMSec.toFloat())
        }

    // Returning true is required for a click to move the view from Idle to Playing; false or no
    // listener leaves it Idle.
    var onPlayButtonClickListener: (() -> Boolean)? = null
    var onStopButtonClickListener: (() -> Unit)? = null

    init{
        View.inflate(context, R.layout.easy_create_course_item_audio_resource, this)

        background = progressDrawable

        setOnClickListener {
            // Clicks are ignored while Locked, ask the play listener when Idle, and notify the
            // stop listener and return to Idle when Playing.
            when(state) {
                AudioItemState.LockedState -> {
                    return@setOnClickListener
                }
                AudioItemState.IdleState -> {
                    if(onPlayButtonClickListener?.invoke() != true)
                        return@setOnClickListener
                    state = AudioItemState.PlayingState
                }
                AudioItemState.PlayingState -> {
                    onStopButtonClickListener?.invoke()
                    state = AudioItemState.IdleState
                }
                else -> {
                    throw IllegalStateException()
                }
            }
        }
    }

    private fun setProgress(progress : Float){
        // Skips a drawable update when the value is unchanged.
        if(this.progress == progress)
            return

        // Clamps out-of-range ratios, e.g. 1.2 becomes 1 and -0.1 becomes 0.
        this.progress = if(progress > 1f)
            1f
        else if(progress < 0) 0f else progress

        progressDrawable.progress = this.progress
    }

    private fun updateLayout(){
        val height = 34.dpToPxRounded()

        // Width grows linearly with the duration once it exceeds the threshold
        val threshold = 3000L
        // Width stays at MIN_WIDTH up to 3 s, then grows linearly. For example, with the default
        // 60000 ms maximum, 31500 ms adds half of (MAX_WIDTH - MIN_WIDTH). Durations beyond the
        // maximum keep growing past MAX_WIDTH.
        val width = if(durationMSec <= threshold)
            MIN_WIDTH
        else
            (MIN_WIDTH + (MAX_WIDTH - MIN_WIDTH).toFloat() / (maxDurationMSec - threshold) * (durationMSec - threshold)).toInt()

        // Existing layout params are resized in place and relaid out; if none are attached yet,
        // new ViewGroup.LayoutParams are created with the same size.
        layoutParams?.let {
            it.width = width
            it.height = height
            requestLayout()
        } ?: { layoutParams = ViewGroup.LayoutParams(width, height) }()
    }
}
