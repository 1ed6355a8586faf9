/*
 * Captures microphone PCM with an AudioRecord on the capture thread and posts each block to a
 * separate HandlerThread. That thread runs the block through optional echo cancellation, noise
 * suppression, beautify, reverb and voice change, then gives it to the listener and to FinalMixer.
 * Control requests (create AudioRecord, change filters, pause) are queued with sendArgs2Queue and
 * applied in handleQueue. The filter fields are volatile and each native processor has its own
 * lock because setters and processing can touch them at the same time. The constructor builds the
 * processors and starts both threads, startRecord arms capture, and doRelease tears everything
 * down.
 */
package com.ximalaya.ting.android.xmrecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ximalaya.mediaprocessor.AecControl;
import com.ximalaya.mediaprocessor.Beautify;
import com.ximalaya.mediaprocessor.Constants;
import com.ximalaya.mediaprocessor.EchoFilter;
import com.ximalaya.mediaprocessor.MorphFilter;
import com.ximalaya.mediaprocessor.Ns;
import com.ximalaya.mediaprocessor.SolaFs;
import com.ximalaya.ting.android.xmrecorder.data.Args;
import com.ximalaya.ting.android.xmrecorder.data.BeautyFilter;
import com.ximalaya.ting.android.xmrecorder.data.Buffer;
import com.ximalaya.ting.android.xmrecorder.data.SpecialEffectFilter;
import com.ximalaya.ting.android.xmrecorder.tools.RecCacheDirManager;
import com.ximalaya.ting.android.xmrecorder.tools.RecordTool;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.nio.ShortBuffer;
import java.util.Random;

public class AudioCapturer extends BaseThread {
    private final static String TAG = "XmRecorder";
    public final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public final static int SAMPLE_RATE_IN_HZ = Constants.sample_rate_in_Hz;;
    /**
     * Message code for a captured ShortBuffer posted from doRealWork to the processing handler.
     */
    private static final int TAG_MSG = 0;
    // 重试重启录制的次数限制
    private static final int RETRY_TIMES_LIMITS = 8;
    // 左右声道的index，交错排列，偶数为左声道，奇数为右声道
    private static final int LEFT_CHANNEL_INDEX = 0;
    private static final int RIGHT_CHANNEL_INDEX = 1;

    /**
     * Type codes for Args drained in handleQueue; each one selects a case in its switch.
     */
    private static final int TYPE_INIT_AUDIO_RECORD = 103;
    private static final int TYPE_SET_SPECIAL_EFFECT_FILTER = 104;
    private static final int TYPE_SET_BEAUTIFY_FILTER = 105;
    private static final int TYPE_PAUSE_AUDIO_RECORD = 106;

    private final Context mContext;

    /**
     * Counts consecutive bad reads or bad recording states. Because the check is a post-increment
     * against 8, failures 1 to 8 each reset the AudioRecord and failure 9 reports an error. A
     * successful read or a pause sets it back to 0.
     */
    private int retryRestartTimes = 0;

    private AudioRecord mAudioRecord;
    /**
     * mCurChannelType is the format of the live AudioRecord. mTargetChannelType is only a request
     * from setChannelType and is copied over when TYPE_INIT_AUDIO_RECORD is handled.
     */
    private int mCurChannelType = AudioFormat.CHANNEL_IN_STEREO, mTargetChannelType;
    private FinalMixer mFinalMixer;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private IAudioCapturedListener mAudioCapturedListener;
    /**
     * The filter fields are written when queued commands are applied and read per block in
     * processData on the handler thread, hence volatile.
     */
    private volatile BeautyFilter mBeautyFilter = BeautyFilter.NONE;

    private volatile SpecialEffectFilter mVocalEffectFilter = SpecialEffectFilter.NONE;
    private volatile SpecialEffectFilter mEnvEffectFilter = SpecialEffectFilter.NONE;
    private volatile boolean isLowerNoise = false;
    private Random mRandom;

    private Ns mNs;
    private AecControl mAecControl;
    private EchoFilter mEchoFilter;
    private MorphFilter mMorphFilter;
    private SolaFs mSolaFs;
    private Beautify mBeautify;

    /**
     * Each lock guards one native processor so that processing calls and config calls never
     * overlap. mAecLock also covers AEC release against far-buffer filling.
     */
    private final Object mAecLock = new byte[0];
    private final Object mBeautifyLock = new byte[0];
    private final Object mEchoFilterLock = new byte[0];
    private final Object mSolaFsLock = new byte[0];
    private final Object mMorphFilterLock = new byte[0];

    /**
     * Native processors are built first, and initVoiceHandler throws a RuntimeException on any
     * native failure, so construction fails as a whole. start() comes last because doRealWork
     * posts to mHandler, which must already exist.
     */
    AudioCapturer(FinalMixer finalMixer, Context context) {
        super("_AudioCapturer");

        this.mFinalMixer = finalMixer;
        this.mContext = context;
        initVoiceHandler();
        mHandlerThread = new HandlerThread("_process_data");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Once the capturer is stopped, blocks still queued to the handler are skipped
                // instead of processed.
                backToStart:
                if (msg.what == TAG_MSG && msg.obj instanceof ShortBuffer) {
                    if (mIsStop)
                        break backToStart;
                    final ShortBuffer buffer = (ShortBuffer) msg.obj;
                    processData(buffer);
                }
            }
        };
        start();
    }

    /**
     * Each native processor is created and initialised in turn, and any negative return is logged
     * and rethrown as a RuntimeException. The AEC is seeded with the current system volume. SolaFs
     * is built with the same 1.75f factor that processData passes on every call. The morph filter
     * loads its data from the file given by RecCacheDirManager. Beautify starts in mode 0, the
     * same mode that setBeautifyFilterNative uses for NONE.
     */
    private void initVoiceHandler() {
        mNs = new Ns();
        mNs.Ns_Init(Constants.sample_rate_in_Hz);
        mNs.Ns_set_policy(3);

        // 回声消除
        mAecControl = new AecControl();
        final int createRet = mAecControl.AudioProcessing_AEC_Create();
        if (createRet < 0) {
            String errStr =com.ximalaya.mediaprocessor.Utils.getErrorStr(createRet, "AecControl" +
                    ".AudioProcessing_AEC_Create");
            LogUtil.e(TAG, errStr);
            throw new RuntimeException(errStr);
        }
        final float sysVol = RecordTool.getSystemVolume(mContext);
        final int initRet = mAecControl.AudioProcessing_AEC_Init(sysVol, 0.6f, 0);
        if (initRet < 0) {
            String errStr =com.ximalaya.mediaprocessor.Utils.getErrorStr(initRet, "AecControl" +
                    ".AudioProcessing_AEC_Init");
            LogUtil.e(TAG, errStr);
            throw new RuntimeException(errStr);
        }

        // 设置混响
        mEchoFilter = new EchoFilter();
        final int echoRet = mEchoFilter.EchoFilterInit(
                (short) 0x4000,
                (short) 5,
                (short) 0x5FFF,
                (short) 0x3FFF,
                (short) 0x3FFF,
                (short) 0x3332);
        if (echoRet < 0) {
            final String errStr = com.ximalaya.mediaprocessor.Utils.getErrorStr(echoRet, "EchoFilter" +
                    ".EchoFilterInit");
            LogUtil.e(TAG, errStr);
            throw new RuntimeException(errStr);
        }

        // 设置变速
        mSolaFs = new SolaFs();
        final int solaRet = mSolaFs.AudioProcessing_SolaFs_Construct((short) 400, 1.75f);
        if (solaRet < 0) {
            final String errStr = com.ximalaya.mediaprocessor.Utils.getErrorStr(solaRet, "SolaFs" +
                    ".AudioProcessing_SolaFs_Construct");
            LogUtil.e(TAG, errStr);
            throw new RuntimeException(errStr);
        }

        // 设置声线
        mMorphFilter = new MorphFilter();
        final int morphCraeteRet = mMorphFilter.VoiceMorph_Create(RecCacheDirManager.getInstance().getVoiceMorphFile());
        if (morphCraeteRet < 0) {
            LogUtil.e(TAG, com.ximalaya.mediaprocessor.Utils.getErrorStr(morphCraeteRet,
                    "mMorphFilter.VoiceMorph_Create"));
            throw new RuntimeException(com.ximalaya.mediaprocessor.Utils.getErrorStr(morphCraeteRet,
                    "MorphFilter.VoiceMorph_Create"));
        }
        final int morphInitRet = mMorphFilter.VoiceMorph_Init();
        if (morphInitRet < 0) {
            LogUtil.e(TAG, com.ximalaya.mediaprocessor.Utils.getErrorStr(morphInitRet,
                    "mMorphFilter.VoiceMorph_Init"));
            throw new RuntimeException(com.ximalaya.mediaprocessor.Utils.getErrorStr(morphInitRet,
                    "MorphFilter.VoiceMorph_Init"));
        }

        mBeautify = new Beautify();
        mBeautify.BeautifySetMode(0);

        mRandom = new Random();
    }

    /**
     * True if any of the beautify, environment or vocal filters is set; noise suppression and echo
     * cancellation do not count.
     */
    boolean isVoiceModified() {
        return mBeautyFilter != BeautyFilter.NONE || mEnvEffectFilter != SpecialEffectFilter.NONE
                || mVocalEffectFilter != SpecialEffectFilter.NONE;
    }

    void setIsLowerNoise(boolean isLowerNoise) {
        this.isLowerNoise = isLowerNoise;
    }

    /**
     * The filter is not applied here; handleQueue applies it later from the queue.
     */
    void setSpecialEffectFilter(SpecialEffectFilter filter) {
        sendArgs2Queue(TYPE_SET_SPECIAL_EFFECT_FILTER, filter);
    }

    void setBeautifyFilter(BeautyFilter filter) {
        sendArgs2Queue(TYPE_SET_BEAUTIFY_FILTER, filter);
    }

    void setAudioCapturedListener(IAudioCapturedListener l) {
        mAudioCapturedListener = l;
    }

    /**
     * Returns -1 while no AudioRecord exists.
     */
    int getLocalAudioSessionId() {
        final AudioRecord audioRecord = mAudioRecord;
        return (audioRecord != null) ? audioRecord.getAudioSessionId() : -1;
    }

    /**
     * Only records the request. startRecord sees the mismatch with mCurChannelType and queues a
     * re-creation.
     */
    void setChannelType(boolean isStereoSound) {
        mTargetChannelType = isStereoSound ? AudioFormat.CHANNEL_IN_STEREO :
                AudioFormat.CHANNEL_IN_MONO;
    }

    int getCurChannelType() {
        return mCurChannelType;
    }

    /**
     * Queues a new AudioRecord when there is none, when it never initialised, or when the channel
     * format changed. It then opens the mixer's mic input and wakes the capture loop.
     */
    void startRecord() {
        final AudioRecord audioRecord = mAudioRecord;
        if (audioRecord == null
                || audioRecord.getState() != AudioRecord.STATE_INITIALIZED
                || mCurChannelType != mTargetChannelType) {
            sendArgs2Queue(TYPE_INIT_AUDIO_RECORD);
        }
        final FinalMixer finalMixer = mFinalMixer;
        if (finalMixer != null) finalMixer.setMicSwitch(true);
        wakeThread();
    }

    /**
     * Pauses the loop and closes the mic input but leaves the AudioRecord running.
     */
    void pauseRecord() {
        pauseThread();
        final FinalMixer finalMixer = mFinalMixer;
        if (finalMixer != null) finalMixer.setMicSwitch(false);
        retryRestartTimes = 0;
    }

    /**
     * While the thread runs, the stop goes through the queue so that handleQueue performs
     * releaseFocus and pauseThread together. Otherwise the AudioRecord is stopped at once.
     */
    void pauseRecordWithReleaseFocus() {
        if (mIsRunning) {
            sendArgs2Queue(TYPE_PAUSE_AUDIO_RECORD);
            final FinalMixer finalMixer = mFinalMixer;
            if (finalMixer != null) finalMixer.setMicSwitch(false);
            retryRestartTimes = 0;
        } else {
            releaseFocus();
        }
    }

    /**
     * stop() keeps the instance, and its state stays STATE_INITIALIZED. startRecord therefore
     * queues no re-creation, and the next doRealWork sees a non-recording state and rebuilds the
     * AudioRecord through resetAudioRecord.
     */
    void releaseFocus() {
        final AudioRecord audioRecord = mAudioRecord;
        if (audioRecord != null) {
            audioRecord.stop();
        }
    }

    /**
     * Each stage reads modifiedVoiceBuf into a fresh pool buffer. On success the old buffer is
     * recycled and replaced; on failure the new one is recycled and the old one flows on. This
     * method owns the incoming buffer and recycles whatever is left at the end.
     */
    private void processData(ShortBuffer pcmData) {
        boolean checkRet = false;
        ShortBuffer modifiedVoiceBuf;

        // Echo cancellation runs only when there is no headset and background music or an effect
        // is playing, i.e. when the speaker can leak into the mic.
        if (!XmRecorder.isHeadSetOn() && mAecControl != null && (XmRecorder.isBgDecoding() ||
                XmRecorder.isEffDecoding())) {  // 喇叭播放有BGM或者触发音效的时候才加 AEC
            final ShortBuffer voiceBuf = Buffer.obtain();
            final ShortBuffer musicBuf = Buffer.obtain();
            final int[] voiceOutLen = new int[1];
            final int[] musicOutLen = new int[1];

            final int ret = mAecControl.AudioProcessing_AEC_Process(pcmData.array(),
                    pcmData.limit(),
                    voiceBuf.array(), voiceOutLen,
                    musicBuf.array(), musicOutLen,
                    true, true,
                    RecordTool.isSystemVolumeChanged(mContext),
                    RecordTool.sCurrentSysVolume,
                    0.6f);
            // On failure the unmodified input continues; musicBuf is recycled after the branch in
            // both cases.
            if (ret < 0) {
                final String errStr = com.ximalaya.mediaprocessor.Utils.getErrorStr(ret, "AecControl" +
                        ".AudioProcessing_AEC_Process");
                LogUtil.e(TAG, errStr);

                // 失败的话就返回最初的录音 buf
                Buffer.recycle(voiceBuf);
                modifiedVoiceBuf = pcmData;
            } else {
                Buffer.recycle(pcmData);

                // The native output lengths are in bytes; shifting right by one gives a sample
                // count, e.g. 2048 bytes gives a limit of 1024 shorts.
                final int musicOutLimit = musicOutLen[0] >> 1;
                musicBuf.limit(musicOutLimit);

                final int voiceOutLimit = voiceOutLen[0] >> 1;
                voiceBuf.limit(voiceOutLimit);

                modifiedVoiceBuf = voiceBuf;
                Logf.log_write(modifiedVoiceBuf, Logf.fos_aec_out);
            }
            Buffer.recycle(musicBuf);
        } else {
            modifiedVoiceBuf = pcmData;
        }

        // 降噪
        if (isLowerNoise && mNs != null) {
            final ShortBuffer nsBuf = Buffer.obtain();
            int nsRet = mNs.NS_Process(modifiedVoiceBuf.array(), modifiedVoiceBuf.limit(),
                    nsBuf.array(), modifiedVoiceBuf.limit());
            if (nsRet < 0) {
                final String errStr = com.ximalaya.mediaprocessor.Utils.getErrorStr(nsRet, "Ns" +
                        ".xmly_monoNS_Process");
                LogUtil.e(TAG, errStr);

                Buffer.recycle(nsBuf);
            } else {
                nsBuf.limit(nsRet);

                Buffer.recycle(modifiedVoiceBuf);
                modifiedVoiceBuf = nsBuf;
                Logf.log_write(modifiedVoiceBuf, Logf.fos_ns_out);
            }
        }

        // 美声
        if (mBeautyFilter != BeautyFilter.NONE && mBeautify != null) {
            final int buffSize;
            synchronized (mBeautifyLock) {
                buffSize = mBeautify.BeautifyProcess(modifiedVoiceBuf.array(), modifiedVoiceBuf.limit());
            }
            modifiedVoiceBuf.limit(buffSize);
            Logf.log_write(modifiedVoiceBuf, Logf.fos_beautify_out);
        }

        // 添加混响
        if (mEnvEffectFilter == SpecialEffectFilter.KTV || mEnvEffectFilter == SpecialEffectFilter.LIVE) {
            final ShortBuffer echoBuf = Buffer.obtain();
            final short[] outLenRef = new short[1];
            int ret;
            synchronized (mEchoFilterLock) {
                ret = mEchoFilter.EchoFilterProcess(modifiedVoiceBuf.array(),
                        modifiedVoiceBuf.limit(),
                        echoBuf.array(), outLenRef);
            }
            // outLenRef is a byte count, halved to samples. It is set before the error check, but
            // on error echoBuf is discarded anyway.
            final int echoOutLimit = outLenRef[0] >> 1;
            echoBuf.limit(echoOutLimit);
            if (ret < 0) {
                final String errStr = com.ximalaya.mediaprocessor.Utils.getErrorStr(ret, "EchoFilter" +
                        ".EchoFilterProcess");
                LogUtil.e(TAG, errStr);

                Buffer.recycle(echoBuf);
            } else {
                Logf.log_write(echoBuf, Logf.fos_echo_out);
                Buffer.recycle(modifiedVoiceBuf);
                modifiedVoiceBuf = echoBuf;
            }
        }

        // 变声
        if (mVocalEffectFilter != SpecialEffectFilter.NONE) {
            final ShortBuffer morphSolaBuf = Buffer.obtain4X();
            // Starting at -1 means that when no branch runs (unknown filter or null processor),
            // morphSolaBuf is recycled and the input is kept.
            int ret = -1;
            if ((mVocalEffectFilter == SpecialEffectFilter.ROBOT
                    || mVocalEffectFilter == SpecialEffectFilter.MAN_VOICE
                    || mVocalEffectFilter == SpecialEffectFilter.WOMAN_VOICE) && mMorphFilter != null) { // 声线变声
                final int[] morphOutLenRef = new int[1];
                synchronized (mMorphFilterLock) {
                    ret = mMorphFilter.VoiceMorph_Process(modifiedVoiceBuf.array(),
                            modifiedVoiceBuf.limit(),
                            morphSolaBuf.array(), morphOutLenRef,
                            mVocalEffectFilter == SpecialEffectFilter.ROBOT);   // 是否机器人
                }
                if (ret != 0) {
                    String errStr = com.ximalaya.mediaprocessor.Utils
                            .getErrorStr(ret, "MorphFilter.VoiceMorph_Processs");
                    LogUtil.e(TAG, errStr);
                } else {
                    morphSolaBuf.limit(morphOutLenRef[0] >> 1);
                }
            } else if (mVocalEffectFilter == SpecialEffectFilter.CHILDLIKE_VOICE && mSolaFs != null) { // 童声变声
                final short[] solaOutLen = new short[1];
                synchronized (mSolaFsLock) {
                    ret = mSolaFs.AudioProcessing_SolaFs_Process(modifiedVoiceBuf.array(),
                            modifiedVoiceBuf.limit(), morphSolaBuf.array(), solaOutLen, 1.75f);
                }
                if (ret != 0) {
                    String errStr = com.ximalaya.mediaprocessor.Utils.getErrorStr(ret,
                            "SolaFs.AudioProcessing_SolaFs_Process");
                    LogUtil.e(TAG, errStr);
                } else {
                    morphSolaBuf.limit(solaOutLen[0] >> 1);
                }
            } else {
                LogUtil.info(TAG, "未知的状态 mVocalFilter = " + mVocalEffectFilter);
            }

            if (ret < 0) {
                Buffer.recycle(morphSolaBuf);
            } else {
                Logf.log_write(morphSolaBuf, Logf.fos_vocal_out);
                Buffer.recycle(modifiedVoiceBuf);
                modifiedVoiceBuf = morphSolaBuf;
            }
        }

        // The listener sees the final processed block, which is recycled at the end of this
        // method, so it cannot hold on to the buffer.
        final IAudioCapturedListener listener = mAudioCapturedListener;
        if (listener != null) {
            listener.onAudioCaptured(modifiedVoiceBuf);
        }

        // Back-pressure on the mixer: while checkIfMicBufLeadBlock says the mic is ahead, sleep a
        // random 0 to 199 ms and check again, up to 3 times (at most 597 ms). If it is still
        // ahead, the block is dropped.
        int count = 0;
        checkRet = mFinalMixer.checkIfMicBufLeadBlock(modifiedVoiceBuf);
        while (checkRet && count < 3) {
            try {
                int randomness = mRandom.nextInt(200);
                count++;
                Thread.sleep(randomness);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            checkRet = mFinalMixer.checkIfMicBufLeadBlock(modifiedVoiceBuf);
        }

        if (checkRet) {
            LogUtil.debug("ignore", "checkRet = false. 放弃 mic buf!!!!!! count :" + count);
        } else {
            mFinalMixer.putMicData(modifiedVoiceBuf);
        }

        // Recycled whether it was handed to the mixer or dropped.
        Buffer.recycle(modifiedVoiceBuf);
    }

    /**
     * One pass of the capture loop. It rebuilds the AudioRecord on a bad recording state, a zero
     * read or ERROR_INVALID_OPERATION, until the retry limit is reached. Any other negative read
     * is reported through onError at once. mAudioRecord must exist here.
     */
    @Override
    protected void doRealWork() {
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (retryRestartTimes++ < RETRY_TIMES_LIMITS) resetAudioRecord();
            else onError("中断录制！非正常的录制状态:" + mAudioRecord.getRecordingState()
                        + " 已录制时长：" + XmRecorder.getRecordTime() + "ms", null);
        } else {
            // Stereo reads use the doubled buffer, so keeping every other sample still fits a
            // normal buffer. For example, 2048 interleaved shorts become 1024 left-channel
            // samples.
            ShortBuffer readBuf = (mCurChannelType == AudioFormat.CHANNEL_IN_STEREO)
                    ? Buffer.obtain2X()
                    : Buffer.obtain();
            final int numread = mAudioRecord.read(readBuf.array(), 0, readBuf.capacity());

            if (numread > 0) {
                readBuf.limit(numread);

                if (mCurChannelType == AudioFormat.CHANNEL_IN_STEREO) {
                    Logf.log_write(readBuf, Logf.fos_record_raw_stereo);

                    final ShortBuffer monoBuf = Buffer.obtain();
                    // 只保留交错数据中的左声道
                    for (int i = 0; i < numread; ++i) {
                        if (i % 2 == 0) monoBuf.put(readBuf.get(i));
                    }
                    monoBuf.flip();
                    Buffer.recycle(readBuf);

                    readBuf = monoBuf;
                } else {
                    Logf.log_write(readBuf, Logf.fos_record_raw_mono);
                }

                Logf.log_write(readBuf, Logf.fos_record_raw);
                // Ownership of readBuf passes to the handler thread, which recycles it in
                // processData.
                mHandler.obtainMessage(TAG_MSG, readBuf).sendToTarget();

                retryRestartTimes = 0;
            } else if (numread == 0) {
                // On a zero read the buffer is recycled only on the retry path.
                if (retryRestartTimes++ < RETRY_TIMES_LIMITS) {
                    resetAudioRecord();
                    Buffer.recycle(readBuf);
                } else onError("中断录制！read == 0, 已录制时长:" + XmRecorder.getRecordTime()
                        + "ms", null);
            } else {
                if (numread == AudioRecord.ERROR_INVALID_OPERATION) {
                    if (retryRestartTimes++ < RETRY_TIMES_LIMITS) resetAudioRecord();
                    else onError("中断录制！read异常！返回 invalid_opera. 已录制时长："
                                + XmRecorder.getRecordTime() + "ms", null);
                } else {
                    onError("AudioRecord.read 返回失败! read: " + numread
                                + " 已录制时长：" + XmRecorder.getRecordTime() + "ms", null);
                }
                Buffer.recycle(readBuf);
            }
        }
    }

    /**
     * Feeds far-end (playback) audio to the echo canceller under mAecLock. After doRelease clears
     * mAecControl, it returns -1 instead of calling into a released processor.
     */
    int audioProcessingAecFillFarBufSafe(final short[] farBuf, final int farBufSize) {
        synchronized (mAecLock) {
            return mAecControl != null ? mAecControl.AudioProcessing_AEC_FillFarBuf(farBuf,
                    farBufSize, true, true) : -1;
        }
    }

    /**
     * The handler thread is shut down and joined first, after its pending blocks are removed, so
     * processData cannot run while the native processors are released. AEC is released under its
     * lock because audioProcessingAecFillFarBufSafe may run on another thread.
     */
    @Override
    protected void doRelease() {
        mHandler.removeMessages(TAG_MSG);
        mHandler = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) mHandlerThread.quitSafely();
            else mHandlerThread.quit();
            mHandlerThread.join();
            mHandlerThread = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mNs.release();
        mNs = null;
        synchronized (mAecLock) {
            mAecControl.release();
            mAecControl = null;
        }
        mFinalMixer = null;
        mEchoFilter.release();
        mEchoFilter = null;
        mSolaFs.release();
        mSolaFs = null;
        mMorphFilter.release();
        mMorphFilter = null;

        final AudioRecord audioRecord = mAudioRecord;
        if (audioRecord != null) {
            audioRecord.release();
            mAudioRecord = null;
        }
    }

    @Override
    protected void onStart() {
        // Blocks on XmRecorder.dubAwait before the base start logic runs.
        XmRecorder.dubAwait();

        super.onStart();
    }

    /**
     * Releases the current AudioRecord and clears the field, so that the queued init creates a
     * fresh one with the current target channel format.
     */
    private void resetAudioRecord() {
        final AudioRecord audioRecord = mAudioRecord;
        if (audioRecord != null) {
            audioRecord.release();
            mAudioRecord = null;
        }
        sendArgs2Queue(TYPE_INIT_AUDIO_RECORD);
    }

    /**
     * Drains every queued command in order. The labeled break on an init failure leaves the whole
     * loop, so commands behind it stay in mQueue for the next call.
     */
    @Override
    protected void handleQueue() {
        if (mQueue.isEmpty()) return;

        Args args;
        backToStart: while ((args = mQueue.poll()) != null) {
            LogUtil.info(TAG, "AudioCapturer.handleQueue type:" + args.getType());
            switch (args.getType()) {
                case TYPE_INIT_AUDIO_RECORD:
                    //security check
                    final AudioRecord oldRecord = mAudioRecord;
                    // Any previous record is released before a new one is created.
                    // resetAudioRecord has already released it and set it to null on the retry
                    // path.
                    if (oldRecord != null) {
                        oldRecord.release();
                    }

                    // The requested format takes effect only here, so getCurChannelType changes
                    // only after a re-creation.
                    mCurChannelType = mTargetChannelType;
                    try {
                        // The minimum size is used directly as the record buffer. An error value
                        // from getMinBufferSize makes the constructor throw
                        // IllegalArgumentException, which the catch reports.
                        final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                                mCurChannelType, AudioFormat.ENCODING_PCM_16BIT);
                        LogUtil.info(TAG, "AudioRecord 需要的最小buf字节大小 minBuffSizeInByte = "
                            + minBufferSize + " mCurChannelType:" + mCurChannelType);

                        mAudioRecord = new AudioRecord(
                                MediaRecorder.AudioSource.MIC,
                                SAMPLE_RATE_IN_HZ,
                                mCurChannelType,
                                AudioFormat.ENCODING_PCM_16BIT,
                                minBufferSize
                        );
                    } catch (IllegalArgumentException e) {
                        onError("AudioRecord实例化异常:", e);
                        break backToStart;
                    }

                    if (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                        onError("AudioRecord实例化后，状态异常：mAudioRecord.getState() " +
                                "== AudioRecord.STATE_UNINITIALIZED. \n", null);
                        break backToStart;
                    }

                    try {
                        mAudioRecord.startRecording();
                    } catch (IllegalStateException e) {
                        // A "permission denied" message is mapped to the dedicated permission
                        // error number; anything else gets the generic error.
                        if (e.getLocalizedMessage().equals("permission denied")) {
                            onError(com.ximalaya.mediaprocessor.Error.kAudioRecordPermissionDenied.getErrNum(),
                                        "startRecording失败:\n", null);
                        } else {
                            onError("startRecording失败:\n", null);
                        }
                        break backToStart;
                    }
                    break;
                case TYPE_SET_SPECIAL_EFFECT_FILTER:
                    // Environment and vocal effects exclude each other. KTV or LIVE sets the
                    // environment and clears the vocal effect; any other value, NONE included,
                    // clears the environment and becomes the vocal effect.
                    SpecialEffectFilter filter = (SpecialEffectFilter) args.getParams()[0];
                    if (filter == SpecialEffectFilter.KTV || filter == SpecialEffectFilter.LIVE) {
                        setEnvFilterNative(filter);
                        setVocalFilterNative(SpecialEffectFilter.NONE);
                    } else {
                        setEnvFilterNative(SpecialEffectFilter.NONE);
                        setVocalFilterNative(filter);
                    }

                    break;
                case TYPE_SET_BEAUTIFY_FILTER:
                    BeautyFilter beautyFilter = (BeautyFilter) args.getParams()[0];
                    setBeautifyFilterNative(beautyFilter);
                    break;
                // releaseFocus stops the AudioRecord before the loop is paused.
                case TYPE_PAUSE_AUDIO_RECORD:
                    releaseFocus();
                    pauseThread();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * NONE and the three morph voices push the filter's coefficients to the morph filter.
     * CHILDLIKE_VOICE needs no setup because SolaFs gets its factor on each process call.
     */
    private void setVocalFilterNative(final SpecialEffectFilter filter) {
        this.mVocalEffectFilter = filter;
        switch(mVocalEffectFilter) {
            case ROBOT:
            case MAN_VOICE:
            case WOMAN_VOICE:
            case NONE:
                synchronized (mMorphFilterLock) {
                    mMorphFilter.VoiceMorph_SetConfig(filter.getCoeff());
                }
                break;
            case CHILDLIKE_VOICE:
            default:
                break;
        }
    }

    /**
     * NONE selects mode 0, as set at initialisation. The six named styles pass their own value as
     * the mode.
     */
    private void setBeautifyFilterNative(final BeautyFilter filter) {
        mBeautyFilter = filter;
        switch (mBeautyFilter) {
            case NONE:
                synchronized (mBeautifyLock) {
                    mBeautify.BeautifySetMode(0);
                }
                break;
            case MAGNETIC:
            case CLEAN:
            case BASS:
            case LOWER:
            case SOFT:
            case PENETRATING:
                synchronized (mBeautifyLock) {
                    mBeautify.BeautifySetMode(filter.getValue());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only LIVE and KTV configure the echo filter; any other value is just stored, and processData
     * then skips reverb.
     */
    private void setEnvFilterNative(final SpecialEffectFilter filter) {
        this.mEnvEffectFilter = filter;
        switch (mEnvEffectFilter) {
            case LIVE:
                synchronized (mEchoFilterLock) {
                    mEchoFilter.setLiveReverb();
                }
                break;
            case KTV:
                synchronized (mEchoFilterLock) {
                    mEchoFilter.setAuditoriumEcho();
                }
                break;
            case MAN_VOICE:
            case WOMAN_VOICE:
            case NONE:
                break;
        }
    }

    /**
     * Receives each processed mono block before it reaches the mixer.
     */
    public interface IAudioCapturedListener {
        void onAudioCaptured(ShortBuffer shortBuffer);
    }
}
