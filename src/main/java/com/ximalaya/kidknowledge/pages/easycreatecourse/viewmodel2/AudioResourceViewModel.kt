/*
 * Wraps an AudioResource with playback state for the UI: playState starts as PausedState, progress
 * is observable LiveData, and getDuration reads the resource's durationMSec.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2

import androidx.lifecycle.MutableLiveData
import com.ximalaya.kidknowledge.bean.easycreatecourse.AudioResource

/**
 * 音频ViewModel，持有播放状态等信息
 */
class AudioResourceViewModel(val audioResource: AudioResource) : ResourceViewModel(audioResource) {

    sealed class PlayState {
        object PlayingState : PlayState()
        object StoppedState : PlayState()
        object PausedState : PlayState()
        object PreparingState : PlayState()
    }

    var playState: PlayState = PlayState.PausedState
    val progress = MutableLiveData<Long>()

    fun getDuration() = audioResource.durationMSec
}
