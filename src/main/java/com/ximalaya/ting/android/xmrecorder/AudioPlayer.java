/*
 * Runs a worker thread that decodes background music and a sound effect, sums them, and sends each
 * frame to three places in turn: an AudioTrack that plays it as 16-bit mono PCM, the capturer's
 * echo-cancellation far-end buffer, and the final mixer's BGM pool. Callers change sources and
 * seek through queued commands, so every decoder open and seek happens on the worker, while the
 * volatile playing flags are flipped directly. The thread keeps working only while at least one
 * flag is true. When both drop, it turns off the mixer's BGM switch and pauses until a start
 * method wakes it again.
 */
package com.ximalaya.ting.android.xmrecorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ximalaya.mediaprocessor.BgmDecoder;
import com.ximalaya.mediaprocessor.Constants;
import com.ximalaya.mediaprocessor.Utils;
import com.ximalaya.ting.android.xmrecorder.data.Buffer;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.nio.ShortBuffer;

/**
 * 背景音/音效播放线程：解码出 PCM，从扬声器播放，同时交给回声消除（远端数据）和混音线程
 */
public class AudioPlayer extends BaseThread {
    private static final String TAG = "XmRecorder";
    /**
     * Command codes carried in Args through the base class queue and matched in handleQueue.
     */
    private static final int TYPE_SET_BGM_SOURCE = 201;
    private static final int TYPE_SET_EFFECT_SOURCE = 202;
    private static final int TYPE_SEEK_BGM = 203;

    private FinalMixer mFinalMixer;
    private BgmDecoder mBgmDecoder;
    private AudioCapturer mAudioCapturer;
    private BgmDecoder mEffectDecoder;
    /**
     * Created lazily on the first non-empty frame, owned by this thread and released in doRelease.
     */
    private AudioTrack mAudioTrack;
    private volatile boolean mIsBgmPlaying = false;
    private volatile boolean mIsEffectPlaying = false;
    /**
     * Gain applied only to effect samples; BGM samples are mixed at unit gain.
     */
    private volatile float mEffVolume = 1.0f;
    private volatile IAudioPlayerListener mAudioPlayerListener;

    public interface IAudioPlayerListener {
        void onBgmMusicStartPlay();

        void onBgmMusicPausePlay();

        void onBgMusicPlayProgress(int msDone);

        void onEffectStartPlay();

        void onEffectPausePlay();

        void onEffectPlayProgress(int msDone);
    }

    /**
     * The thread starts here but stays paused until a start method wakes it. The BGM decoder is
     * passed in and is never released by this class.
     */
    AudioPlayer(FinalMixer finalMixer, BgmDecoder bgmDecoder, AudioCapturer audioCapturer) {
        super("_AudioPlayer");
        mFinalMixer = finalMixer;
        mBgmDecoder = bgmDecoder;
        mAudioCapturer = audioCapturer;
        start();
    }

    void setAudioPlayerListener(IAudioPlayerListener listener) {
        mAudioPlayerListener = listener;
    }

    /**
     * Only queues the file; the decoder opens it on the worker before the next decode, and a
     * failure there clears the BGM flag and reports through onError.
     */
    void setBgmFileSource(String path) {
        sendArgs2Queue(TYPE_SET_BGM_SOURCE, path);
    }

    /**
     * Queue order matters: the worker drains the whole queue before each doRealWork, so a seek
     * queued here runs before the first decode. A zero or negative start time queues no seek. The
     * flag is set at once on the caller's thread, so the start callback fires even if opening the
     * file fails later.
     */
    void startDecodeBgm(boolean playAfterStop, float mixStartSec) {
        if (mixStartSec > 0) {
            sendArgs2Queue(TYPE_SEEK_BGM, mixStartSec);
        }
        mIsBgmPlaying = true;
        final FinalMixer mixer = mFinalMixer;
        if (mixer != null) {
            mixer.setBgmSwitch(true);
        }
        final IAudioPlayerListener listener = mAudioPlayerListener;
        if (listener != null) {
            listener.onBgmMusicStartPlay();
        }
        wakeThread();
    }

    /**
     * Each call builds a fresh effect decoder on the worker and releases the previous one, so a
     * new effect replaces the current one rather than following it. The mixer's BGM switch is
     * turned on for effects too, because effect samples travel through the same BGM pool.
     */
    void startDecodeEffect(String path) {
        sendArgs2Queue(TYPE_SET_EFFECT_SOURCE, path);
        mIsEffectPlaying = true;
        final FinalMixer mixer = mFinalMixer;
        if (mixer != null) {
            mixer.setBgmSwitch(true);
        }
        final IAudioPlayerListener listener = mAudioPlayerListener;
        if (listener != null) {
            listener.onEffectStartPlay();
        }
        wakeThread();
    }

    void setEffVolume(float volume) {
        mEffVolume = volume;
    }

    /**
     * 停止背景音（isBgm）或音效；停止的回调由 XmRecorder 发出
     */
    void pausePlay(boolean isBgm) {
        // Pausing one source leaves the other running; the mixer's BGM switch is cleared and the
        // thread paused only when both flags are false.
        if (isBgm) {
            mIsBgmPlaying = false;
        } else {
            mIsEffectPlaying = false;
        }
        if (!mIsBgmPlaying && !mIsEffectPlaying) {
            final FinalMixer mixer = mFinalMixer;
            if (mixer != null) {
                mixer.setBgmSwitch(false);
            }
            pauseThread();
        }
    }

    @Override
    protected void handleQueue() {
        com.ximalaya.ting.android.xmrecorder.data.Args args;
        // Drains every pending command, and a failing command does not stop the loop, so later
        // commands still run.
        while ((args = mQueue.poll()) != null) {
            switch (args.getType()) {
                case TYPE_SET_BGM_SOURCE: {
                    int ret = mBgmDecoder.SetBgmFile((String) args.getParams()[0]);
                    if (ret < 0) {
                        mIsBgmPlaying = false;
                        onError(ret, Utils.getErrorStr(ret, "BgmDecoder.SetBgmFile"), null);
                    }
                    break;
                }
                case TYPE_SET_EFFECT_SOURCE: {
                    if (mEffectDecoder != null) {
                        mEffectDecoder.release();
                    }
                    // A new decoder for each effect, set to the recorder's sample rate and a
                    // single channel.
                    mEffectDecoder = new BgmDecoder();
                    mEffectDecoder.Init(Constants.sample_rate_in_Hz, Constants.nb_channels_single);
                    int ret = mEffectDecoder.SetBgmFile((String) args.getParams()[0]);
                    if (ret < 0) {
                        mIsEffectPlaying = false;
                        onError(ret, Utils.getErrorStr(ret, "BgmDecoder.SetBgmFile(effect)"), null);
                    } else {
                        // Set again here because an earlier failure or the end of a previous
                        // effect may have cleared the flag after startDecodeEffect set it.
                        mIsEffectPlaying = true;
                    }
                    break;
                }
                case TYPE_SEEK_BGM: {
                    // Scratch buffer handed to the seek call and returned to the pool right after.
                    ShortBuffer tmp = Buffer.obtain4X();
                    mBgmDecoder.SeekToTargetTime((Float) args.getParams()[0], tmp.array(), 0);
                    Buffer.recycle(tmp);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void doRealWork() {
        // All sample counts below are in shorts and are at most one default frame.
        final int frame = Buffer.getDefaultBuffSizeInShort();
        final ShortBuffer out = Buffer.obtain();
        final short[] data = out.array();
        // Zeroing matters: when only the effect plays, or the BGM fills only part of the frame,
        // the effect is added onto silence rather than onto stale pooled data.
        java.util.Arrays.fill(data, (short) 0);
        int len = 0;
        final IAudioPlayerListener listener = mAudioPlayerListener;

        if (mIsBgmPlaying) {
            int n = mBgmDecoder.Decode(data, frame);
            // Zero or a negative count from Decode ends BGM playback and fires the pause callback.
            if (n <= 0) {
                mIsBgmPlaying = false;
                if (listener != null) {
                    listener.onBgmMusicPausePlay();
                }
            } else {
                len = n;
                if (listener != null) {
                    // Seconds become whole milliseconds by truncation, so 12.3456 s is reported as
                    // 12345.
                    listener.onBgMusicPlayProgress((int) (mBgmDecoder.GetCurrentTimeInSec() * 1000));
                }
            }
        }
        if (mIsEffectPlaying && mEffectDecoder != null) {
            final ShortBuffer eff = Buffer.obtain();
            int n = mEffectDecoder.Decode(eff.array(), frame);
            if (n <= 0) {
                mIsEffectPlaying = false;
                if (listener != null) {
                    listener.onEffectPausePlay();
                }
            } else {
                // Only the first n samples get the effect, and each sum is clamped to the 16-bit
                // range: 30000 plus an effect sample of 20000 at volume 0.5 gives 40000, which is
                // stored as 32767.
                for (int i = 0; i < n; i++) {
                    int v = data[i] + (int) (eff.get(i) * mEffVolume);
                    data[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
                }
                // The frame length is the longer of the two decoded parts, so a 600-sample BGM
                // tail with a 1024-sample effect frame outputs 1024 samples.
                len = Math.max(len, n);
                if (listener != null) {
                    listener.onEffectPlayProgress((int) (mEffectDecoder.GetCurrentTimeInSec() * 1000));
                }
            }
            Buffer.recycle(eff);
        }

        // A frame where both decoders produced nothing is not played, fed to echo cancellation or
        // mixed.
        if (len > 0) {
            // The limit tells the mixer how many samples of the pooled buffer are valid.
            out.limit(len);
            playOut(data, len);
            final AudioCapturer capturer = mAudioCapturer;
            if (capturer != null) {
                capturer.audioProcessingAecFillFarBufSafe(data, len);
            }
            final FinalMixer mixer = mFinalMixer;
            if (mixer != null) {
                mixer.putBgmData(out);
            }
        }
        Buffer.recycle(out);

        // Both sources have ended: turn off the mixer's BGM path and pause; a later start call
        // wakes the thread again.
        if (!mIsBgmPlaying && !mIsEffectPlaying) {
            final FinalMixer mixer = mFinalMixer;
            if (mixer != null) {
                mixer.setBgmSwitch(false);
            }
            pauseThread();
        }
    }

    /**
     * The stream-mode write blocks until the track accepts the data, so playback also paces this
     * loop.
     */
    private void playOut(short[] data, int len) {
        if (mAudioTrack == null) {
            int minSize = AudioTrack.getMinBufferSize(Constants.sample_rate_in_Hz,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            try {
                // The buffer size in bytes is the larger of the platform minimum and two bytes per
                // sample of this frame; a 1024-sample frame needs at least 2048 bytes.
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, Constants.sample_rate_in_Hz,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(minSize, len * 2), AudioTrack.MODE_STREAM);
                mAudioTrack.play();
            } catch (RuntimeException e) {
                LogUtil.error(TAG, "AudioTrack 创建失败：" + e.getMessage());
                // Creation failed: drop any half-built track and skip this frame, and the next
                // frame tries again.
                if (mAudioTrack != null) {
                    mAudioTrack.release();
                }
                mAudioTrack = null;
                return;
            }
        }
        mAudioTrack.write(data, 0, len);
    }

    @Override
    protected void doRelease() {
        // Runs on the worker after its loop exits. Only the resources this class created are
        // released; the mixer, BGM decoder and capturer references are just dropped.
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
        if (mEffectDecoder != null) {
            mEffectDecoder.release();
            mEffectDecoder = null;
        }
        mFinalMixer = null;
        mBgmDecoder = null;
        mAudioCapturer = null;
    }
}
