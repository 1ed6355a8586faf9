/*
 * Declares the callbacks a recorder client implements: mic open and close, background music and
 * effect start, pause and progress in milliseconds, per-chunk voice features, recording progress,
 * errors, reaching the maximum time, filter changes, headset plug and unplug, and interruption.
 * Implementations receive every callback on the recorder's callback thread.
 */
package com.ximalaya.ting.android.xmrecorder.listener;

import com.ximalaya.ting.android.xmrecorder.data.BeautyFilter;
import com.ximalaya.ting.android.xmrecorder.data.SpecialEffectFilter;
import com.ximalaya.ting.android.xmrecorder.data.VoiceFeature;

/**
 * XmRecorder 的回调，都在录音机的回调线程上执行
 */
public interface IXmRecorderListener {
    void onMicOpen();

    void onMicClosed();

    void onBgMusicStartPlay(String bgMusicUri);

    void onBgMusicPausePlay(String bgMusicUri);

    void onBgMusicPlayProgress(int msDone);

    void onEffectBgStartPlay();

    void onEffectBgPausePlay();

    void onEffectBgPlayProgress(int msDone);

    void onVoiceFeatureAdded(VoiceFeature voiceFeature);

    void onRecordProgress(int recordTimeInMs);

    void onRecordError(int errCode, String detail);

    void onMaxRecordTimeArrive();

    void onSpecialEffectFilterSet(SpecialEffectFilter filter);

    void onBeautifyFilterSet(BeautyFilter filter);

    void onHeadsetPullOut();

    void onHeadsetPluggedIn();

    void onRecordInterrupt();
}
