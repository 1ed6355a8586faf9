package com.ximalaya.ting.android.xmrecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ximalaya.mediaprocessor.AacEncoder;
import com.ximalaya.mediaprocessor.BgmDecoder;
import com.ximalaya.mediaprocessor.Constants;
import com.ximalaya.mediaprocessor.GlobalSet;
import com.ximalaya.mediaprocessor.Utils;
import com.ximalaya.ting.android.xmrecorder.audio.PhoneEventReceiver;
import com.ximalaya.ting.android.xmrecorder.data.BeautyFilter;
import com.ximalaya.ting.android.xmrecorder.data.BgSoundUsage;
import com.ximalaya.ting.android.xmrecorder.data.Buffer;
import com.ximalaya.ting.android.xmrecorder.data.SpecialEffectFilter;
import com.ximalaya.ting.android.xmrecorder.data.VoiceFeature;
import com.ximalaya.ting.android.xmrecorder.listener.IRecordThreadListener;
import com.ximalaya.ting.android.xmrecorder.listener.IXmRecorderListener;
import com.ximalaya.ting.android.xmrecorder.tools.RecCacheDirManager;
import com.ximalaya.ting.android.xmrecorder.tools.RecordTool;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Most listener callbacks below only post a message to the callback thread. Call-state and
 * recording-config callbacks may also stop recording directly on the caller's thread.
 */
public class XmRecorder implements AudioPlayer.IAudioPlayerListener,
        FinalMixer.IMixerListener,
        PhoneEventReceiver.IAudioFocusListener,
        IRecordThreadListener {
    private static final String TAG = "XmRecorder";
    // 录音模式
    public final static int RECORD_MODE = 0;
    // 视频配音模式
    public final static int VIDEO_DUB_MODE = 2;
    // 录音最大时长
    public static final int MAX_RECORD_TIME_BY_SECONDS = 90 * 60;
    /**
     * 录音最小时长（ms）
     */
    public static final long MIN_RECORD_TIME_TO_SAVE = 4 * 1000L;
    //sync lock
    private static final Object DUB_NOT_AWAIT_LOCK = new byte[0];

    /**
     * Volatile so the double-checked locking in getSingleInstance publishes a fully built
     * instance. It is set back to null at the end of release, and after that the static queries
     * return false or 0.
     */
    private static volatile XmRecorder sInstance;
    // 混音线程
    private FinalMixer mFinalMixer;
    // aac编码+输出
    private AacEncoder mAacEncoder;
    //背景音解码为PCM
    private BgmDecoder mBgmDecoder;
    // 播放背景音乐/特效音乐
    private AudioPlayer mAudioPlayer;
    //麦克风音频捕获线程
    private AudioCapturer mAudioCapturer;
    // 监听耳机线插拔 & Audio Focus
    private PhoneEventReceiver mPhoneEventReceiver;
    //录制模式
    private int mRecordMode;
    //录音栅栏
    private CyclicBarrier mDubCyclicBarrier;
    /**
     * Counts how many more dubAwait calls may block on the current barrier. initDubBarrier and
     * doMicClose set it, each dubAwait takes one, and at 0 dubAwait returns at once. It is read
     * and written under DUB_NOT_AWAIT_LOCK.
     */
    private volatile int mHasNotAwaitParties;
    // 背景音列表
    private final List<BgSoundUsage> mBgSoundUsageList = new LinkedList<>();
    /**
     * A copy-on-write set, so the callback thread can iterate it while other threads add or remove
     * listeners. release sets it to null, which is why every use checks for null.
     */
    private Set<IXmRecorderListener> mXmRecorderListeners = new CopyOnWriteArraySet<>();
    /**
     * Length in seconds of the earlier recording being continued; callers multiply it by 1000 to
     * add it to millisecond times. Any value above 0 switches on continue mode.
     */
    private float mLastRecordDuration = 0;
    /**
     * Set by doMicOpen and cleared by doMicClose. It is volatile because static queries read it
     * from other threads.
     */
    private volatile boolean mIsMicRecording = false;
    /**
     * Set by playBgMusic and cleared by stopBgMusic. Together with the mic flag it decides
     * isRecording, which blocks cropping.
     */
    private volatile boolean mIsBgmDecoding = false;
    /**
     * Set by decodeEffect. It is cleared by stopEffect, or by the callback handler once the mixer
     * has no mixed data left.
     */
    private volatile boolean mIsEffDecoding = false;
    //回调Handler
    private final XmRecordCallBackHandler mXmRecordCallBackHandler;
    //callback线程
    private HandlerThread mBgHandlerThread;
    //音频文件保存路径
    private final String mRecordOutputFilePath;


    /**
     * The constructor of XmRecorder reads these settings once. Later calls to
     * getSingleInstance(params) with a different Params have no effect while an instance exists.
     */
    public static class Params {
        private Context context;
        private int recordMode;
        // 开启native日志
        public boolean enableNativeLog;
        // 是否开启降噪功能。
        public boolean enableNoiseSuppression;
        // 音频文件输出路径，如果不设置，就会选择一个默认路径进行文件保存
        public String audioFilePath;
        /**
         * 设置录音是保存立体声还是单声道
         * <p>
         * if true 立体声
         * else 单声道
         * <p>
         * 默认立体声录制
         */
        public boolean channelTypeIsStereo = true;
        // 默认输出的是立体声
        public int outAudioChannelNumber = Constants.nb_channels_double;
        // 默认输出采样率
        public int outAudioSampleHz = Constants.sample_rate_in_Hz;

        /**
         * Private, so every Params carries a Context; the constructor uses it for paths,
         * directories and the application context.
         */
        private Params() {
        }

        public Params(Context context, int recordMode) {
            this.context = context;
            this.recordMode = recordMode;
        }

        /**
         * Defaults to RECORD_MODE, the mode in which dubAwait does nothing and isHadRecord needs
         * more than 1 s of audio.
         */
        public Params(Context context) {
            this(context, RECORD_MODE);
        }

        @Override
        public String toString() {
            return "Params{" +
                    "context=" + context +
                    ", recordMode=" + recordMode +
                    ", enableNativeLog=" + enableNativeLog +
                    ", enableNoiseSuppression=" + enableNoiseSuppression +
                    ", audioFilePath='" + audioFilePath + '\'' +
                    ", channelTypeIsStereo=" + channelTypeIsStereo +
                    ", outAudioChannelNumber=" + outAudioChannelNumber +
                    ", outAudioSampleHz=" + outAudioSampleHz +
                    '}';
        }
    }

    /**
     * The order matters. The handler thread starts first because the failure paths of the encoder
     * and decoder setup quit it before throwing. The output path must be fixed before the encoder
     * opens it. The mixer needs the encoder and decoder, the capturer needs the mixer, and the
     * player needs all three.
     */
    private XmRecorder(Params xmDubParams) {
        LogUtil.debug(TAG, "XmRecorder 开始实例化....");
        mRecordMode = xmDubParams.recordMode;
        //播放器/录音机 Callback线程
        mBgHandlerThread = new HandlerThread("_Bg_Handler_XmRecorder");
        mBgHandlerThread.start();
        // The handler is bound to the background thread's Looper, so listener callbacks never run
        // on the main thread or on the audio threads.
        mXmRecordCallBackHandler = new XmRecordCallBackHandler(this, mBgHandlerThread.getLooper());

        Context context = xmDubParams.context;
        // An empty or null audioFilePath falls back to a time-stamped file in the recorder cache
        // directory.
        mRecordOutputFilePath = TextUtils.isEmpty(xmDubParams.audioFilePath) ? generateOutputPath(context) : xmDubParams.audioFilePath;

        //初始化Log
        initLog(context, xmDubParams.enableNativeLog);

        //初始化AAC编码
        initAacEncoder(mRecordOutputFilePath, xmDubParams.outAudioChannelNumber, xmDubParams.outAudioSampleHz);

        //背景音解码器
        mBgmDecoder = new BgmDecoder();
        // The decoder is set to the same mono input format (Constants.sample_rate_in_Hz, single
        // channel) that initAacEncoder gives the encoder as input. A negative result is an error
        // code that Utils.getErrorStr turns into text.
        int result = mBgmDecoder.Init(Constants.sample_rate_in_Hz, Constants.nb_channels_single);
        if (result < 0) {
            LogUtil.error(TAG, Utils.getErrorStr(result, "BgmDecoder.Init"));
            // The instance is never published when this throws, so the encoder and the handler
            // thread are freed here; release could not reach them.
            mAacEncoder.release();
            mBgHandlerThread.quit();
            throw new RuntimeException(Utils.getErrorStr(result, "BgmDecoder Init"));
        }

        //初始化目录
        RecCacheDirManager.getInstance(context);
        Context applicationContext = context.getApplicationContext();
        // Besides a 60dp length converted to pixels for this device, the mixer gets the same
        // encoder and decoder instances that the cut methods and release use later.
        mFinalMixer = new FinalMixer(RecordTool.dp2px(applicationContext, 60), mAacEncoder, mBgmDecoder);
        mFinalMixer.setMixerListener(this);

        // The capturer sends its data to the mixer and reports thread events back here through
        // onThreadEvent and onThreadEventError.
        mAudioCapturer = new AudioCapturer(mFinalMixer, applicationContext);
        mAudioCapturer.setRecordThreadListener(this);
        //设置双声道and降噪
        mAudioCapturer.setChannelType(xmDubParams.channelTypeIsStereo);
        mAudioCapturer.setIsLowerNoise(xmDubParams.enableNoiseSuppression);
        // Both audio threads get maximum priority, so the scheduler runs them ahead of normal
        // threads.
        mAudioCapturer.setPriority(Thread.MAX_PRIORITY);

        //sdk 内部播放器
        mAudioPlayer = new AudioPlayer(mFinalMixer, mBgmDecoder, mAudioCapturer);
        // The player reports playback start, pause and progress through the IAudioPlayerListener
        // methods of this class.
        mAudioPlayer.setAudioPlayerListener(this);
        mAudioPlayer.setRecordThreadListener(this);
        mAudioPlayer.setPriority(Thread.MAX_PRIORITY);

        // 非主线程且没有Looper时先准备Looper
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        }

        //监听系统音频焦点变化、耳机插拔
        mPhoneEventReceiver = new PhoneEventReceiver(applicationContext);
        // Audio-focus changes, call state, headset state and recording-config changes from the
        // receiver all arrive in this class.
        mPhoneEventReceiver.setAudioFocusListener(this);
    }


    /**
     * Double-checked locking creates at most one instance. params is used only by the call that
     * creates it. If the constructor throws, sInstance stays null and the next call tries again.
     */
    public static XmRecorder getSingleInstance(Params params) {
        if (sInstance == null) {
            synchronized (XmRecorder.class) {
                if (sInstance == null) {
                    sInstance = new XmRecorder(params);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null before the first creation and after release.
     */
    @Nullable
    public static XmRecorder getSingleInstance() {
        return sInstance;
    }

    /**
     * The output file and its parent directories are created if they are missing. An IOException
     * is only logged, and Init is still tried. A negative Init result quits the handler thread and
     * throws.
     */
    private void initAacEncoder(String outPutFilePath, int outAudioChannelNumber, int outAudioSampleHz) {
        mAacEncoder = new AacEncoder();
        File output = new File(outPutFilePath);
        if (!output.exists()) {
            try {
                if (output.getParentFile() != null) {
                    output.getParentFile().mkdirs();
                }
                LogUtil.info(TAG, String.format("创建aac文件路径:%s 结果:%s", outPutFilePath, output.createNewFile()));
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.error(TAG, "创建aac文件路径失败 = " + e.getMessage());
            }
        }
        // Input is always mono at Constants.sample_rate_in_Hz. Only the output rate and channel
        // count come from Params.
        int result = mAacEncoder.Init(outPutFilePath, Constants.sample_rate_in_Hz,
                Constants.nb_channels_single, outAudioSampleHz, outAudioChannelNumber);
        if (result < 0) {
            LogUtil.error(TAG, Utils.getErrorStr(result, "AacEncoder Init " + outPutFilePath));
            mBgHandlerThread.quit();
            throw new RuntimeException(Utils.getErrorStr(result, "AacEncoder Init " + outPutFilePath));
        }
    }

    @NonNull
    private String generateOutputPath(Context context) {
        // Locale.US keeps ASCII digits in the name on any device locale. The pattern has
        // one-second resolution, so two recordings started within the same second would get the
        // same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        String date = dateFormat.format(new Date());
        // getRecOutPath is concatenated directly, so the cache manager's path must end with a
        // separator.
        return RecCacheDirManager.getInstance(context).getRecOutPath() + "ximalaya-" + date + ".aac";
    }

    public String getRecordOutputFilePath() {
        return mRecordOutputFilePath;
    }

    private void initLog(Context context, boolean enableNativeLog) {
        // The Logf debug path is reset only when IS_DEBUG_RECORD is set. The three GlobalSet calls
        // run every time.
        if (Logf.IS_DEBUG_RECORD) {
            Logf.BASE_PATH = RecCacheDirManager.getInstance(context).getRecFilePath();
            Logf.reset();
        }

        // 开启ffmpeg日志
        GlobalSet.RegisterFFmpeg();
        //单线程输出
        GlobalSet.GSetLogMode(1);
        //输出全部日志
        GlobalSet.GSetLogLevel(0);
    }

    /**
     * Without a capturer this reports CHANNEL_IN_STEREO, which matches the stereo default in
     * Params.
     */
    public int getRecordChannelType() {
        if (mAudioCapturer != null) {
            return mAudioCapturer.getCurChannelType();
        }
        return AudioFormat.CHANNEL_IN_STEREO;
    }

    public void setRecordChannelType(boolean isStereo) {
        LogUtil.debug(TAG, "setRecordChannelType() called with: isStereo = [" + isStereo + "]");
        if (mAudioCapturer != null) {
            mAudioCapturer.setChannelType(isStereo);
        }
    }

    public void setIsLowerNoise(boolean isLowerNoise) {
        if (mAudioCapturer != null) {
            mAudioCapturer.setIsLowerNoise(isLowerNoise);
        }
    }

    public void setAudioCapturedListener(AudioCapturer.IAudioCapturedListener audioCapturedListener) {
        if (mAudioCapturer != null) {
            mAudioCapturer.setAudioCapturedListener(audioCapturedListener);
        }
    }

    /**
     * Call this before recording continues. A positive value switches on continue mode and changes
     * how cut percentages, progress and the time limit are computed.
     */
    public void setLastRecordDuration(float lastRecordDuration) {
        LogUtil.debug(TAG, "setLastRecordDuration() called with: lastDuration = [" + lastRecordDuration + "]");
        mLastRecordDuration = lastRecordDuration;

        // 如果是续录的话添加如下默认频谱
        if (isContinueMode()) {
            // Each spectrum entry covers one default buffer: shorts × 2 bytes divided by rate × 2
            // bytes per second, which comes to shorts / rate seconds. For example, a 4410-short
            // buffer at 44100 Hz covers 0.1 s.
            float frequencyDuration = (Buffer.getDefaultBuffSizeInShort() * 2 / (Constants.sample_rate_in_Hz * 2f));
            // Continuing the example, 12.5 s of earlier audio gives (int)(12.5 / 0.1) = 125
            // placeholder entries. The cast drops any partial entry.
            final int frequencyCount = (int) (lastRecordDuration / frequencyDuration);
            List<VoiceFeature> voiceFeatures = new ArrayList<>();
            VoiceFeature feature;
            // Each placeholder is a VoiceFeature(40, false). The spectrum list then spans the
            // whole duration, so cut percentages can index it directly.
            for (int i = 0; i < frequencyCount; i++) {
                feature = new VoiceFeature(40, false);
                voiceFeatures.add(feature);
            }
            // The placeholders are appended to the mixer's live list, which getVoiceFeatureList
            // returns.
            getVoiceFeatureList().addAll(voiceFeatures);
        }
    }

    /**
     * A null listener is ignored. After release the set is null and this call does nothing.
     */
    public void addXmRecorderListener(IXmRecorderListener listener) {
        if (mXmRecorderListeners != null && listener != null) {
            mXmRecorderListeners.add(listener);
        }
    }

    public void removeXmRecorderListener(IXmRecorderListener listener) {
        if (mXmRecorderListeners != null && listener != null) {
            mXmRecorderListeners.remove(listener);
        }
    }

    /**
     * Returns the mixer's list itself. The cut methods clear and refill that same list, so anyone
     * holding it sees the trimmed contents. Returns null once the mixer has been released.
     */
    public List<VoiceFeature> getVoiceFeatureList() {
        if (mFinalMixer != null) {
            //频谱，用于显示录音页上的基础频谱
            return mFinalMixer.getVoiceFeatures();
        }
        return null;
    }

    /**
     * Returns an empty string when the decoder has been released.
     */
    public String getCurBgmFile() {
        return mBgmDecoder != null ? mBgmDecoder.GetBgmFile() : "";
    }

    /**
     * 设置背景音初始化音量
     */
    public void setInitBgmVolume(float bgVolume) {
        if (mBgmDecoder != null) {
            mBgmDecoder.SetInitBgmVolume(bgVolume);
        }
    }

    public void setBgmVolume(float bgVolume) {
        if (mBgmDecoder != null) {
            mBgmDecoder.SetBgmVolume(bgVolume);
        }
    }

    public float getBgmVolume() {
        if (mBgmDecoder != null) {
            return mBgmDecoder.GetBgmVolume();
        }
        return 0.0f;
    }

    public double getCurrentBgmTimeInSec() {
        if (mBgmDecoder != null) {
            return mBgmDecoder.GetCurrentTimeInSec();
        }
        return 0.0d;
    }

    // 背景音是否处于解码状态
    public static boolean isBgDecoding() {
        // Reads the instance's flag, so it works from any thread without a reference to the
        // recorder.
        if (sInstance != null) {
            return sInstance.mIsBgmDecoding;
        }
        return false;
    }

    // 判断是否是续录模式
    private boolean isContinueMode() {
        // Continue mode depends only on this value. setLastRecordDuration(0) switches it off.
        return mLastRecordDuration > 0;
    }

    /**
     * 经过确认裁剪比例是否有问题
     */
    public boolean isValidCutPercent(float percent) {
        //percent 必须在 (0, 1] 范围内
        if (percent <= 0.0f || percent > 1.0f) {
            return false;
        }
        //续录情况下，裁剪点不能落在上一次录制的范围内
        if (isContinueMode() && (percent - mLastRecordDuration / (getRecordTime() / 1000f + mLastRecordDuration)) <= 0.0f) {
            // In continue mode the cut point must lie past the earlier recording's share of the
            // total. For example, 30 s earlier plus 10000 ms now gives 30 / 40 = 0.75, so only
            // percent > 0.75 passes.
            return false;
        }
        return true;
    }

    /**
     * 根据传入的左右百分比，裁剪掉这个范围的音频
     *
     * @param leftPercent 百分比1
     * @param rightPercent 百分比2，必须大于百分比1
     * @return 返回负数表示裁剪失败
     */
    public int cutCurrentRecordByRange(float leftPercent, float rightPercent) {
        // Returns -1 while the mic or background music is active or after the components are
        // released. Returns -2 for an invalid percentage, -3 for a reversed range, and otherwise a
        // negative native code from the seek or recovery step.
        if (mAacEncoder == null || mFinalMixer == null || isRecording()) {
            return -1;
        }

        //校验百分比的有效性
        if (!isValidCutPercent(leftPercent) || !isValidCutPercent(rightPercent)) {
            LogUtil.error(TAG, "剪裁无效的参数 percent = " + leftPercent);
            return -2;
        }

        // 后一个百分比必须要大于前一个百分比
        if (rightPercent <= leftPercent) {
            // Equal percentages are rejected as well, so the cut range is never empty.
            return -3;
        }

        float needCutLeftTimeInMillis;
        float needCutRightTimeInMillis;
        // Percentages refer to the total, so the earlier part is subtracted. For example, 30 s
        // earlier, 10000 ms now, left 0.8 and right 0.9: 40000 × 0.8 − 30000 = 2000 ms and 40000 ×
        // 0.9 − 30000 = 6000 ms into the current file. Without continue mode the same values would
        // give 8000 ms and 9000 ms.
        if (isContinueMode()) {
            // 续录模式下，百分比是相对于总时长的，需要减去上次录制的时长
            needCutLeftTimeInMillis = (mLastRecordDuration * 1000 + getRecordTime()) * leftPercent - mLastRecordDuration * 1000;
            needCutRightTimeInMillis = (mLastRecordDuration * 1000 + getRecordTime()) * rightPercent - mLastRecordDuration * 1000;
        } else {
            needCutLeftTimeInMillis = getRecordTime() * leftPercent;
            needCutRightTimeInMillis = getRecordTime() * rightPercent;
        }
        // The order below matters. The mixer is flushed, the encoder crops the range and returns
        // the exact time to resume from, the decoder seeks to that time, and then the encoder
        // resumes using the buffer the seek filled.
        LogUtil.debug(TAG, "剪裁时间 cutBeginTimeInMs = " + needCutLeftTimeInMillis + " cutEndTimeInMs = " + needCutRightTimeInMillis);
        //flush之前的数据.
        mFinalMixer.flushDataPoolAll();
        //AAC编码器裁剪数据.
        double accurateSeekTimeInSec =
                mAacEncoder.Crop(needCutLeftTimeInMillis / 1000f, needCutRightTimeInMillis / 1000f);
        LogUtil.debug(TAG, "精确时间 accurateSeekTimeInSec = " + accurateSeekTimeInSec);
        //seek成功后输出最新buffer.
        ShortBuffer shortBuffer = Buffer.obtain4X();
        //musicDecoder文件跳转.
        int error = mBgmDecoder.SeekToTargetTime(accurateSeekTimeInSec, shortBuffer.array(), shortBuffer.capacity());
        // The ShortBuffer filled by SeekToTargetTime goes to RecoveryEncoder next with the same
        // capacity. A failed seek returns before the encoder is resumed.
        if (error < 0) {
            LogUtil.error(TAG, Utils.getErrorStr(error, "BgmDecoder.SeekToTargetTime"));
            return error;
        }

        //AAC编码器恢复数据继续编码.
        error = mAacEncoder.RecoveryEncoder(shortBuffer.array(), shortBuffer.capacity());
        // The log label names BgmDecoder, but this code comes from mAacEncoder.RecoveryEncoder.
        if (error < 0) {
            LogUtil.error(TAG, Utils.getErrorStr(error, "BgmDecoder.recoveryEncoder"));
            return error;
        }


        List<VoiceFeature> voiceFeatureList = getVoiceFeatureList();
        // The spectrum keeps the parts before left and after right. For example, with 200 entries,
        // left 0.25 and right 0.5 keep [0, 50) and [100, 200), which is 150 entries. The int casts
        // round both ends down.
        if (voiceFeatureList != null && voiceFeatureList.size() > 0) {
            List<VoiceFeature> cacheList = new ArrayList<>();
            //根据percent为新的频谱赋值.
            cacheList.addAll(voiceFeatureList.subList(0, (int) (voiceFeatureList.size() * leftPercent)));
            cacheList.addAll(voiceFeatureList.subList((int) (voiceFeatureList.size() * rightPercent), voiceFeatureList.size()));
            voiceFeatureList.clear();
            voiceFeatureList.addAll(cacheList);
        } else {
            LogUtil.warn(TAG, "cutCurrentRecord: 异常！不能裁剪！getVoiceFeatureList 为空！");
        }

        //获取裁剪后的最后一个背景音最新的状态
        BgSoundUsage needUpdateBgSoundUsage = getCurBgSoundUsage(needCutLeftTimeInMillis);
        // getCurBgSoundUsage removes every usage that starts after the left cut point, including
        // those after the right point. The remaining usage that covers the cut point is then
        // shortened to end there. For example, a start at 1500 and a cut at 2000 give a duration
        // of 500 ms.
        if (needUpdateBgSoundUsage != null) {
            needUpdateBgSoundUsage.setDuration((int) needCutLeftTimeInMillis - needUpdateBgSoundUsage.getStartAt());
        }
        // This is the RecoveryEncoder result, which is non-negative on success.
        return error;
    }


    /**
     * 录制完成后剪裁音频的接口
     *
     * @param percent 裁剪比例
     * @return 返回负数表示裁剪失败
     */
    public int cutCurrentRecord(float percent) {
        // Uses the same -1 and -2 codes as the range cut. Everything after the cut point is
        // dropped.
        if (mAacEncoder == null || mFinalMixer == null || isRecording()) {
            return -1;
        }

        if (!isValidCutPercent(percent)) {
            LogUtil.error(TAG, "剪裁无效的参数 percent = " + percent);
            return -2;
        }

        float cutTimeInMs;

        // For example, 30 s earlier, 10000 ms now and percent 0.9 give 40000 × 0.9 − 30000 = 6000
        // ms into the current file. Without continue mode: 10000 × 0.9 = 9000 ms.
        if (isContinueMode()) {
            // 续录模式下，百分比是相对于总时长的，需要减去上次录制的时长
            cutTimeInMs = (mLastRecordDuration * 1000 + getRecordTime()) * percent - mLastRecordDuration * 1000;
        } else {
            cutTimeInMs = getRecordTime() * percent;
        }
        // Unlike the range cut, the encoder is only asked for the exact time at this point. The
        // seek and RecoveryEncoder steps then follow in the same order as in
        // cutCurrentRecordByRange.
        LogUtil.debug(TAG, "剪裁时间 cutTimeInMs = " + cutTimeInMs);
        //flush之前的数据.
        mFinalMixer.flushDataPoolAll();
        //获取精确的裁剪时间.
        double accurateSeekTimeInSec = mAacEncoder.GetAccurateSeekTime(cutTimeInMs / 1000f);
        //seek成功后输出最新buffer.
        ShortBuffer shortBuffer = Buffer.obtain4X();
        //musicDecoder文件跳转.
        int error = mBgmDecoder.SeekToTargetTime(accurateSeekTimeInSec, shortBuffer.array(), shortBuffer.capacity());
        if (error < 0) {
            LogUtil.error(TAG, Utils.getErrorStr(error, "BgmDecoder.SeekToTargetTime"));
            return error;
        }

        //AAC编码器恢复数据继续编码.
        error = mAacEncoder.RecoveryEncoder(shortBuffer.array(), shortBuffer.capacity());
        if (error < 0) {
            LogUtil.error(TAG, Utils.getErrorStr(error, "BgmDecoder.recoveryEncoder"));
            return error;
        }

        //频谱赋值
        List<VoiceFeature> voiceFeatureList = getVoiceFeatureList();
        if (voiceFeatureList != null && voiceFeatureList.size() > 0) {
            // Keeps the leading share of the spectrum. For example, 200 entries and percent 0.9
            // keep the first 180.
            List<VoiceFeature> cacheList = new ArrayList<>(((int) (voiceFeatureList.size() * percent)));
            //根据percent为新的频谱赋值.
            cacheList.addAll(voiceFeatureList.subList(0, (int) (voiceFeatureList.size() * percent)));
            voiceFeatureList.clear();
            voiceFeatureList.addAll(cacheList);
        } else {
            LogUtil.warn(TAG, "cutCurrentRecord: 异常！不能裁剪！getVoiceFeatureList 为空！");
        }

        //获取裁剪后的最后一个背景音最新的状态
        BgSoundUsage needUpdateBgSoundUsage = getCurBgSoundUsage(cutTimeInMs);
        // Usages starting after the cut point are removed, and the one covering it now ends at
        // cutTimeInMs.
        if (needUpdateBgSoundUsage != null) {
            needUpdateBgSoundUsage.setDuration((int) cutTimeInMs - needUpdateBgSoundUsage.getStartAt());
        }
        return error;
    }

    /**
     * Returns false once the encoder has been released.
     */
    public boolean isHadRecord() {
        if (mAacEncoder == null) {
            return false;
        }

        final float dubDurationInSec = mAacEncoder.GetAacDurationInSec();
        // In RECORD_MODE more than 1 s of encoded audio is needed. In other modes any positive
        // duration counts.
        return dubDurationInSec > (mRecordMode == RECORD_MODE ? 1.0f : 0);
    }

    /**
     * Compares only the current file's seconds against the remaining budget, because
     * getMaxRecordTimeBySeconds has already subtracted the earlier duration.
     */
    public boolean isMaxTimeArrived() {
        return mAacEncoder != null &&
                mAacEncoder.GetAacDurationInSec() >= getMaxRecordTimeBySeconds();
    }

    //当前录音时长
    public static float getRecordTime() {
        // Milliseconds of AAC already encoded into the current file. The earlier recording is not
        // included. Returns 0 with no instance or encoder.
        if (sInstance != null && sInstance.mAacEncoder != null) {
            return sInstance.mAacEncoder.GetAacDurationInSec() * 1000;
        }
        return 0;
    }

    //录音总时长
    public static float getRecordTimeTotal() {
        // For example, 10000 ms now plus 30 s earlier gives 40000 ms.
        float duration = getRecordTime();
        if (sInstance != null) {
            duration += sInstance.mLastRecordDuration * 1000;
        }
        return duration;
    }

    //最大录音时长获取
    public int getMaxRecordTimeBySeconds() {
        // For example, 5000 s earlier leaves 5400 − 5000 = 400 s. 5399.7 is truncated to 5399 and
        // leaves 1 s. Anything over 5400 is clamped to 0.
        final int remainRecordTime = MAX_RECORD_TIME_BY_SECONDS - (int) mLastRecordDuration;
        return Math.max(remainRecordTime, 0);
    }

    //声音美化/声音特效
    public boolean isVoiceModified() {
        if (mAudioCapturer != null) {
            return mAudioCapturer.isVoiceModified();
        }
        return false;
    }

    //麦克风关闭
    public void doMicClose() {
        // Keeps audio focus. Use the boolean overload to give it up.
        doMicClose(false);
    }

    /**
     * Clears the mic flag before pausing the capturer, so isRecording turns false at once.
     */
    public void doMicClose(boolean withAbandonFocus) {
        LogUtil.debug(TAG, "doMicClose() called releaseFocus " + withAbandonFocus);
        mIsMicRecording = false;
        if (sInstance != null) {
            synchronized (DUB_NOT_AWAIT_LOCK) {
                // Restores the full party count, so dubbing threads can block on the barrier again
                // for another full round after the mic closes.
                if (mDubCyclicBarrier != null) {
                    mHasNotAwaitParties = mDubCyclicBarrier.getParties();
                }
            }
        }
        if (mAudioCapturer != null) {
            // Only the focus handling differs. Both paths pause capture and do not release the
            // capturer.
            if (withAbandonFocus) {
                //停止录音-放弃录音焦点
                mAudioCapturer.pauseRecordWithReleaseFocus();
            } else {
                //停止录音
                mAudioCapturer.pauseRecord();
            }
        }
    }

    //释放Focus
    public void releaseFocus() {
        // Gives up audio focus without stopping capture itself.
        if (mAudioCapturer != null) {
            mAudioCapturer.releaseFocus();
        }
    }

    /**
     * A barrier exists only when initDubBarrier was given more than one party.
     */
    public boolean isInitBarrier() {
        return mDubCyclicBarrier != null;
    }

    /**
     * The flag is set before capture starts, so isRecording turns true before any audio arrives.
     */
    public void doMicOpen() {
        LogUtil.debug(TAG, "doMicOpen() called");
        mIsMicRecording = true;
        if (mAudioCapturer != null) {
            //开始录音
            mAudioCapturer.startRecord();
        }
    }

    /**
     * Each part is stopped only if its flag shows it is active. Audio focus is kept.
     */
    public void stopRecord() {
        LogUtil.debug(TAG, "stopRecord() called");
        if (isMicRecording()) {
            doMicClose();
        }
        if (isBgDecoding()) {
            stopBgMusic();
        }
        if (isEffDecoding()) {
            stopEffect();
        }
    }

    //录音停止并且释放录音焦点
    public void stopRecordWithReleaseFocus() {
        // Same as stopRecord, except that the mic is closed with audio focus released.
        LogUtil.debug(TAG, "stopRecordWithReleaseFocus() called");
        if (isMicRecording()) {
            doMicClose(true);
        }
        if (isBgDecoding()) {
            stopBgMusic();
        }
        if (isEffDecoding()) {
            stopEffect();
        }
    }

    /**
     * Effect playback does not count. Only the mic or background music blocks the cut methods.
     */
    public static boolean isRecording() {
        return isMicRecording() || isBgDecoding();
    }

    public static boolean isMicRecording() {
        return sInstance != null && sInstance.mIsMicRecording;
    }

    public static boolean isEffDecoding() {
        return sInstance != null && sInstance.mIsEffDecoding;
    }

    //关闭音效
    public void stopEffect() {
        // The flag and the pause message depend on the current state, but the player is paused
        // every time. false selects the effect track, while stopBgMusic passes true.
        LogUtil.debug(TAG, "stopEffect() called");
        if (mIsEffDecoding) {
            mIsEffDecoding = false;
            sendMessage(XmRecordCallBackHandler.ON_EFFECT_BG_PAUSE_PLAY);
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.pausePlay(false);
        }
    }

    //关闭背景音乐
    public void stopBgMusic() {
        // Posting the pause message makes the callback thread close the duration of the last
        // background-music usage.
        LogUtil.debug(TAG, "stopBgMusic() called");
        if (mIsBgmDecoding) {
            mIsBgmDecoding = false;
            sendMessage(XmRecordCallBackHandler.ON_BG_MUSIC_PAUSE_PLAY);
        }
        if (mAudioPlayer != null) {
            // true selects the background-music track of the player.
            mAudioPlayer.pausePlay(true);
        }
    }

    /**
     * 播放背景音乐
     */
    public boolean playBgMusic(long itemId, String bgUri, IAddBgSoundListener listener, boolean playAfterStop, float mixStartSec) {
        // The return value is inverted: true means nothing was started (a component or the file is
        // missing), and false means decoding began.
        LogUtil.debug(TAG, "playBgMusic() called with: bgmId = [" + itemId + "], musicPath = [" + (TextUtils.isEmpty(bgUri) ? "null" : bgUri) + "], listener = [" + listener + "], isWithMic = [" + playAfterStop + "], startSec = [" + mixStartSec + "]");
        //see if enable.
        if (mAacEncoder == null || mBgmDecoder == null || mAudioPlayer == null) {
            // Returns without changing the usage log or the flag.
            return true;
        }

        // 检查背景音乐是否存在
        if (TextUtils.isEmpty(bgUri) || !new File(bgUri).exists()) {
            LogUtil.error(TAG, "背景音乐不存在!");
            return true;
        }

        //播放后需要记录背景音的播放进度
        float curAudioTime = getRecordTime();
        // 更新上一段背景音的使用时长
        if (mIsBgmDecoding) {
            // A track that is already playing has its usage duration closed at the current record
            // time before a new entry is added.
            updateLatestBgSoundUsageTime();
        }
        // The start time is the current file's millisecond position. addNewBgSoundUsage may merge
        // it into the previous entry.
        addNewBgSoundUsage(itemId, curAudioTime);
        // The flag is set before decoding starts, so isRecording is already true when the player
        // begins.
        mIsBgmDecoding = true;
        //只有背景音发生改变的时候才重新设置
        String curBgUri = mBgmDecoder.GetBgmFile();
        // The source is replaced, and onAdd called, only when the URI differs from what the
        // decoder holds. Replaying the same file resumes it without either.
        if (TextUtils.isEmpty(curBgUri) || !bgUri.equals(curBgUri)) {
            //背景音赋值.
            mAudioPlayer.setBgmFileSource(bgUri);
            if (listener != null) {
                // 通知背景音添加的时间
                listener.onAdd(curAudioTime);
            }
        }
        //开始解码背景音
        mAudioPlayer.startDecodeBgm(playAfterStop, mixStartSec);
        // playAfterStop and mixStartSec go only to the player.
        return false;
    }

    /**
     * Only logs a loss of focus; recording goes on.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            LogUtil.info(TAG, "onAudioFocusChange:" + focusChange);
        }
    }

    /**
     * 监听电话事件，来电或通话中时停止录音
     */
    @Override
    public void onCallStateChanged(int state) {
        // Stops the mic, background music and effect when a call rings or is active. Audio focus
        // is kept.
        if (state == TelephonyManager.CALL_STATE_RINGING ||
                state == TelephonyManager.CALL_STATE_OFFHOOK) {
            stopRecord();
        }
    }

    /**
     * 关联耳机插入拔出事件
     */
    @Override
    public void onHeadSetState(boolean headsetOn) {
        // Reports the headset state to listeners. Recording state is not changed.
        if (!headsetOn) {
            sendMessage(XmRecordCallBackHandler.ON_HANDSET_PULL_OUT);
        } else {
            sendMessage(XmRecordCallBackHandler.ON_HANDSET_PLUGGED_IN);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void showConfigs(List<AudioRecordingConfiguration> configurations) {
        for (int i = 0; i < configurations.size(); i++) {
            LogUtil.info(TAG, "getClientAudioSessionId = " + configurations.get(i).getClientAudioSessionId());
            LogUtil.info(TAG, "getClientAudioSource = " + configurations.get(i).getClientAudioSource());
            LogUtil.info(TAG, "isClientSilenced = " + configurations.get(i).isClientSilenced());
        }

    }

    /**
     * Called on the thread the system uses to deliver recording-config changes. A stop here runs
     * on that thread.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        if (mAudioCapturer == null) {
            return;
        }
        // -1 means capture has not set up a session yet, so the configs cannot be matched.
        int localAudioSessionId = mAudioCapturer.getLocalAudioSessionId();
        //还没有初始化完成
        if (localAudioSessionId == -1) {
            // Returns here until capture has a session id.
            return;
        }
        final int infoSize = configs.size();
        // An empty list holds nothing to match.
        if (infoSize == 0) {
            return;
        }
        //只处理本地麦克风的录音配置
        boolean isMatchMicSource;
        for (int i = 0; i < infoSize; i++) {
            AudioRecordingConfiguration config = configs.get(i);
            // Matches only our own mic session. Other apps' configs, and other sources in this
            // process, are ignored.
            isMatchMicSource = config.getClientAudioSource() == MediaRecorder.AudioSource.MIC
                    && config.getClientAudioSessionId() == localAudioSessionId;
            if (isMatchMicSource) {
                // 被静默了
                if (config.isClientSilenced()
                        && infoSize > 1) {
                    // Recording stops only when our config is silenced and at least one other
                    // recording config is active.
                    LogUtil.info(TAG, "这里准备停止录音....");
                    stopRecord();
                    sendMessage(XmRecordCallBackHandler.ON_RECORD_INTERRUPT);
                }
            }
        }
    }


    /**
     * The handler adds mLastRecordDuration × 1000 to this value before listeners see it.
     */
    @Override
    public void onRecordProgress(int mixSampleCount) {
        //更新UI的时间
        sendMessage(XmRecordCallBackHandler.ON_RECORD_PROGRESS, mixSampleCount, null);
    }

    /**
     * The VoiceFeature object is passed to listeners as is.
     */
    @Override
    public void onOutputVoiceFeature(VoiceFeature voiceFeature) {
        //通知频谱数据
        sendMessage(XmRecordCallBackHandler.ON_VOICE_FEATURE_ADDED, voiceFeature);
    }

    /**
     * Only reports the event. Stopping is left to listeners.
     */
    @Override
    public void onMaxRecordTimeArrive() {
        sendMessage(XmRecordCallBackHandler.ON_MAX_RECORD_TIME_ARRIVE);
    }

    /**
     * 记录下背景音开始播放的时间
     */
    private void addNewBgSoundUsage(long bgmId, float startAt) {
        // A repeat of the same id within 300 ms of where the last entry ended adds nothing, so the
        // old entry continues. For example, an entry at start 1000 with duration 4000 ends at
        // 5000: a replay at 5200 is merged, while a replay at 5400 gets a new entry.
        if (mBgSoundUsageList != null && mBgSoundUsageList.size() > 0) {
            // 上一个是否是当前这个？
            int lastItemIndex = mBgSoundUsageList.size() - 1;
            //最后一首
            BgSoundUsage last = mBgSoundUsageList.get(lastItemIndex);
            if (last.getBgmId() == bgmId) {
                // The last entry's duration is current only after updateLatestBgSoundUsageTime has
                // run. Otherwise it is 0, and the gap is measured from its start.
                if (startAt - (last.getStartAt() + last.getDuration()) < 300) {
                    return;
                }
            }
        }
        BgSoundUsage current = new BgSoundUsage();
        current.setBgmId(bgmId);
        current.setStartAt((int) startAt);
        mBgSoundUsageList.add(current);
    }

    /**
     * 更新最后一条背景音乐的使用时长
     */
    private void updateLatestBgSoundUsageTime() {
        // An empty log is left unchanged.
        if (mBgSoundUsageList.isEmpty()) {
            return;
        }
        //最后一首
        BgSoundUsage last = mBgSoundUsageList.get(mBgSoundUsageList.size() - 1);
        if (last == null) {
            return;
        }
        // The duration runs in current-file milliseconds, from the entry's start to the record
        // time when this runs on the handler thread.
        last.setDuration((int) (getRecordTime() - last.getStartAt()));
    }


    /**
     * 裁剪的时候，移除裁剪点之后开始的背景音，返回裁剪点所在的背景音
     */
    private BgSoundUsage getCurBgSoundUsage(float time) {
        // cutIndex ends at (number of kept entries − 1), and -1 when none are kept.
        int cutIndex = -1;
        Iterator<BgSoundUsage> iterator = mBgSoundUsageList.iterator();
        while (iterator.hasNext()) {
            BgSoundUsage next = iterator.next();
            // Entries starting at or before the cut point are kept and all later ones are removed.
            // For example, with starts at 0, 3000 and 8000 and a cut at 5000, the 8000 entry is
            // removed and the 3000 entry is returned.
            if (next.getStartAt() <= time) {
                cutIndex++;
                continue;
            }
            iterator.remove();
        }
        // Returns null when the log is empty or every entry started after the cut.
        if (cutIndex != -1 && cutIndex < mBgSoundUsageList.size()) {
            return mBgSoundUsageList.get(cutIndex);
        }
        return null;
    }

    /**
     * Returns the internal list itself. The cut methods trim it, and playBgMusic appends to it.
     */
    public List<BgSoundUsage> getBgSoundUsageList() {
        return mBgSoundUsageList;
    }

    /**
     * 设置声音特效滤镜
     */
    public void setSpecialEffectFilter(SpecialEffectFilter curSpecialEffectFilter) {
        // The filter goes to the capturer, and the set message is posted even when there is no
        // capturer.
        if (mAudioCapturer != null) {
            mAudioCapturer.setSpecialEffectFilter(curSpecialEffectFilter);
        }

        // 通知页面改变了
        sendMessage(XmRecordCallBackHandler.ON_SPECIAL_EFFECT_FILTER_SET, curSpecialEffectFilter);
    }

    /**
     * 设置美声滤镜
     */
    public void setBeautifyFilter(BeautyFilter curBeautifyFilter) {
        // The handler forwards only non-null filters, so setting null tells listeners nothing.
        if (mAudioCapturer != null) {
            mAudioCapturer.setBeautifyFilter(curBeautifyFilter);
        }
        sendMessage(XmRecordCallBackHandler.ON_BEAUTIFY_FILTER_SET, curBeautifyFilter);
    }

    /**
     * 播放特效音
     */
    public void decodeEffect(String audioPath) {
        // A missing or empty path is ignored, and the flag is left unchanged.
        if (TextUtils.isEmpty(audioPath) || !new File(audioPath).exists()) {
            return;
        }
        // The flag is set even when no player exists.
        mIsEffDecoding = true;
        if (mAudioPlayer != null) {
            mAudioPlayer.startDecodeEffect(audioPath);
        }
    }

    /**
     * Does nothing once the player has been released.
     */
    public void setEffectVolume(float volume) {
        if (mAudioPlayer != null) {
            mAudioPlayer.setEffVolume(volume);
        }
    }

    /**
     * 是否是视频配音模式
     */
    public static boolean isVideoDubMode() {
        // Returns false when there is no instance.
        return sInstance != null && sInstance.mRecordMode == VIDEO_DUB_MODE;
    }

    /**
     * 添加同步栅栏
     */
    public synchronized void initDubBarrier(int numOfParties) {
        // Holds both the instance monitor and DUB_NOT_AWAIT_LOCK, so dubAwait and doMicClose see
        // the count and the barrier change together. With 3 parties, the first three dubAwait
        // calls each block until all three arrive or 3 s pass, and a fourth returns at once.
        synchronized (DUB_NOT_AWAIT_LOCK) {
            mHasNotAwaitParties = numOfParties;
            // With 0 or 1 party no barrier is kept. dubAwait then only takes from the count and
            // returns.
            if (numOfParties <= 1) {
                mDubCyclicBarrier = null;
            } else {
                mDubCyclicBarrier = new CyclicBarrier(numOfParties);
            }
        }
    }

    /**
     * 同步栅栏等待
     */
    public static void dubAwait() {
        // Blocking the main thread for up to 3 s is refused with a RuntimeException.
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            //不允许在主线程中等待
            throw new RuntimeException("栅栏不能在主线程等待！————————");
        }

        // RECORD_MODE never waits on the barrier.
        if (sInstance == null || sInstance.mRecordMode == RECORD_MODE)
            return;
        CyclicBarrier barrier;
        // The count is taken and the barrier read under the lock, but await runs outside it, so
        // other parties can get in and trip the barrier.
        synchronized (DUB_NOT_AWAIT_LOCK) {
            if (sInstance.mHasNotAwaitParties <= 0) {
                return;
            }
            // The count goes down even when no barrier exists.
            sInstance.mHasNotAwaitParties--;
            barrier = sInstance.mDubCyclicBarrier;
            if (barrier == null) {
                return;
            }
        }
        try {

            LogUtil.info(TAG, "dubAwait 进入等待... mHasNotAwaitParties :" + sInstance.mHasNotAwaitParties);
            LogUtil.info(TAG, "当前dubwait的路径:\n" + Log.getStackTraceString(new Throwable()));
            // A timeout breaks the barrier for every waiter, and it stays broken until
            // initDubBarrier builds a new one. All three exceptions are only printed, so the
            // caller carries on either way.
            barrier.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | BrokenBarrierException | TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees threads blocked in dubAwait before the components are released.
     */
    private void releaseCyclicBarrier() {
        if (mDubCyclicBarrier != null
                && mDubCyclicBarrier.getNumberWaiting() > 0) {
            //开启多个子线程释放栅栏
            final int parties = mDubCyclicBarrier.getNumberWaiting();
            // Starts as many helper threads as are waiting now, each calling await with the same 3
            // s timeout. If the arrivals reach the party count the barrier trips. Otherwise a
            // timeout breaks it, and every waiter gets an exception.
            for (int i = 0; i < parties; i++) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mDubCyclicBarrier.await(3000, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException | BrokenBarrierException | TimeoutException e) {
                            e.printStackTrace();
                        }
                    }
                }, "record_release_CyclicBarrier:" + i);
                thread.start();
            }
        }
    }

    /**
     * Runs under the class lock that getSingleInstance also uses, so creating a new instance
     * cannot overlap the teardown. A second call returns at once.
     */
    public void release() {
        LogUtil.debug(TAG, "release() 释放单例");

        synchronized (XmRecorder.class) {
            if (sInstance == null) {
                return;
            }

            //先释放栅栏
            releaseCyclicBarrier();

            //释放监听
            if (null != mXmRecorderListeners) {
                // Once this is null, the callback handler delivers nothing more to listeners.
                mXmRecorderListeners.clear();
                mXmRecorderListeners = null;
            }

            // The three components are threads. They are joined below after being told to release.
            List<Thread> list = new ArrayList<>();

            //播放器
            list.add(mAudioPlayer);
            //捕获
            list.add(mAudioCapturer);
            //编码
            list.add(mFinalMixer);

            // The player and capturer feed the mixer, so they are released before it.
            if (null != mAudioPlayer) {
                mAudioPlayer.release();
            }

            if (null != mAudioCapturer) {
                mAudioCapturer.release();
            }

            if (null != mFinalMixer) {
                mFinalMixer.release();
            }

            // Each join waits at most 100 ms, so release blocks for about 300 ms at most here.
            long waitingJoinThreadStartTime = System.currentTimeMillis();
            for (Thread thread : list) {
                try {
                    thread.join(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            LogUtil.debug(TAG, "等待所有线程停止 cost = " + (System.currentTimeMillis() - waitingJoinThreadStartTime) + "ms");

            // Cleared so getters and setters on this object no longer reach the stopped threads.
            mAudioPlayer = null;
            mAudioCapturer = null;
            mFinalMixer = null;

            // 释放回调相关
            if (null != mBgHandlerThread) {
                // quitSafely, available since API 18, lets messages already due finish before the
                // Looper stops. Older versions drop them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mBgHandlerThread.quitSafely();
                } else {
                    mBgHandlerThread.quit();
                }
                try {
                    mBgHandlerThread.join(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mBgHandlerThread = null;
            }

            // The native decoder and encoder are freed only after the threads that use them have
            // been stopped and joined.
            if (null != mBgmDecoder) {
                mBgmDecoder.release();
                mBgmDecoder = null;
            }

            if (null != mAacEncoder) {
                mAacEncoder.release();
                mAacEncoder = null;
            }

            if (null != mPhoneEventReceiver) {
                mPhoneEventReceiver.release();
                mPhoneEventReceiver = null;
            }

            // From here on, static queries report no recording, and getSingleInstance(params)
            // builds a new recorder.
            sInstance = null;
            Logf.unInit();

            LogUtil.info(TAG, "XmRecorder.release end.");
        }
    }

    @Override
    public void onThreadEvent(Thread thread, int event) {
        // Only capturer events are mapped: 1 is reported as mic open, 0 or 2 as mic closed. Other
        // codes, and events from other threads, are ignored.
        if (thread instanceof AudioCapturer) {
            switch (event) {
                case 1:
                    sendMessage(XmRecordCallBackHandler.ON_MIC_OPEN);
                    break;
                case 0:
                case 2:
                    sendMessage(XmRecordCallBackHandler.ON_MIC_CLOSED);
                    break;
            }
        }
    }

    @Override
    public void onThreadEventError(Thread thread, int errCode, String errMsg, Throwable throwable) {
        // Without a throwable, one is made from the message, so the detail always holds a stack
        // trace.
        if (throwable == null) {
            throwable = new Throwable(errMsg);
        }
        // The detail string carries the thread name, the message and the stack trace; errCode goes
        // separately in arg1.
        String detail = String.format("\n线程名称：%s\n描述：%s\n堆栈：%s",
                thread.getName(), errMsg, Log.getStackTraceString(throwable));
        sendMessage(XmRecordCallBackHandler.ON_RECORD_ERROR, errCode, detail);
    }

    @Override
    public void onBgmMusicStartPlay() {
        sendMessage(XmRecordCallBackHandler.ON_BG_MUSIC_START_PLAY);
    }

    @Override
    public void onBgmMusicPausePlay() {
        sendMessage(XmRecordCallBackHandler.ON_BG_MUSIC_PAUSE_PLAY);
    }

    @Override
    public void onBgMusicPlayProgress(int msDone) {
        //更新时间进度
        sendMessage(XmRecordCallBackHandler.ON_BG_MUSIC_PLAY_PROGRESS, msDone, null);
    }

    @Override
    public void onEffectStartPlay() {
        sendMessage(XmRecordCallBackHandler.ON_EFFECT_BG_START_PLAY);
    }

    @Override
    public void onEffectPausePlay() {
        sendMessage(XmRecordCallBackHandler.ON_EFFECT_BG_PAUSE_PLAY);
    }

    @Override
    public void onEffectPlayProgress(int msDone) {
        sendMessage(XmRecordCallBackHandler.ON_EFFECT_BG_PLAY_PROGRESS, msDone, null);
    }

    //判断是否使用耳机
    public static boolean isHeadSetOn() {
        if (sInstance != null && sInstance.mPhoneEventReceiver != null) {
            return sInstance.mPhoneEventReceiver.isHeadSetOn();
        }
        return false;
    }

    /**
     * onAdd receives the current file's record time in milliseconds, and only when a new
     * background-music source is set.
     */
    public interface IAddBgSoundListener {
        void onAdd(float curBgSoundStartTime);
    }

    /**
     * Runs on the _Bg_Handler_XmRecorder thread. The WeakReference keeps a pending message from
     * holding the recorder alive, and messages for a collected recorder are dropped.
     */
    private static class XmRecordCallBackHandler extends Handler {

        private static final int ON_MIC_OPEN = 1;
        private static final int ON_MIC_CLOSED = 2;

        private static final int ON_BG_MUSIC_START_PLAY = 3;//背景音开始播放
        private static final int ON_BG_MUSIC_PAUSE_PLAY = 4;//背景音停止播放
        private static final int ON_EFFECT_BG_START_PLAY = 5;//音效开始播放
        private static final int ON_EFFECT_BG_PAUSE_PLAY = 7;//音效停止播放

        private static final int ON_EFFECT_BG_PLAY_PROGRESS = 8;//音效当前进度
        private static final int ON_BG_MUSIC_PLAY_PROGRESS = 9;//背景音当前进度

        private static final int ON_VOICE_FEATURE_ADDED = 10;
        private static final int ON_RECORD_PROGRESS = 11;
        private static final int ON_RECORD_ERROR = 12;
        private static final int ON_MAX_RECORD_TIME_ARRIVE = 13;

        private static final int ON_SPECIAL_EFFECT_FILTER_SET = 14;
        private static final int ON_BEAUTIFY_FILTER_SET = 15;

        private static final int ON_HANDSET_PULL_OUT = 16; // 耳机拔出
        private static final int ON_HANDSET_PLUGGED_IN = 17; // 耳机插入

        private static final int ON_RECORD_INTERRUPT = 19;

        /**
         * Reached only through get() at the start of each message.
         */
        private final WeakReference<XmRecorder> outer;

        private XmRecordCallBackHandler(XmRecorder xmRecorder, Looper looper) {
            super(looper);
            this.outer = new WeakReference<>(xmRecorder);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            XmRecorder xmRecorder = outer.get();
            if (xmRecorder == null) {
                return;
            }
            // While the mic records without background music and the mixer still has mixed data,
            // the message re-posts itself every 40 ms and mIsEffDecoding stays set. Each delivery,
            // re-posts included, also runs the listener loop below.
            if (msg.what == ON_EFFECT_BG_PAUSE_PLAY) {
                // 还有未输出的混音数据时，延迟置位音效解码标志
                if (xmRecorder.mFinalMixer != null && xmRecorder.mFinalMixer.hasRemainMixedData()
                        && !isBgDecoding() && isMicRecording()) {
                    LogUtil.debug(TAG, "这里延迟置位音效解码标志位. ");
                    sendMessageDelayed(Message.obtain(this, ON_EFFECT_BG_PAUSE_PLAY), 40);
                } else {
                    LogUtil.debug(TAG, "置位音效解码标志位: mIsEffDecoding = false");
                    // Cleared once the mixer is drained, background music plays or the mic is off.
                    xmRecorder.mIsEffDecoding = false;
                }
            } else if (msg.what == ON_BG_MUSIC_PAUSE_PLAY) {
                // Closes the duration of the last usage at the record time when the message is
                // handled.
                xmRecorder.updateLatestBgSoundUsageTime();
            }
            Set<IXmRecorderListener> listeners = xmRecorder.mXmRecorderListeners;
            // Returns here after release or when nobody is registered. The bookkeeping above has
            // already run.
            if (listeners == null || listeners.size() == 0) {
                return;
            }
            int what = msg.what;
            // Every listener sees the same message in turn, on this thread.
            for (IXmRecorderListener listener : listeners) {
                switch (what) {
                    case ON_MIC_OPEN:
                        listener.onMicOpen();
                        break;
                    case ON_MIC_CLOSED:
                        listener.onMicClosed();
                        break;
                    // The URI is read from the decoder when the message is handled, not when it
                    // was posted.
                    case ON_BG_MUSIC_START_PLAY:
                        //背景音播放器 回调
                        String startBgMusicUri = xmRecorder.mBgmDecoder != null ? xmRecorder.mBgmDecoder.GetBgmFile() : "";
                        listener.onBgMusicStartPlay(startBgMusicUri);
                        break;
                    case ON_BG_MUSIC_PAUSE_PLAY:
                        //背景音播放器 回调
                        String pauseBgMusicUri = xmRecorder.mBgmDecoder != null ? xmRecorder.mBgmDecoder.GetBgmFile() : "";
                        listener.onBgMusicPausePlay(pauseBgMusicUri);
                        break;
                    case ON_EFFECT_BG_START_PLAY:
                        listener.onEffectBgStartPlay();
                        break;
                    case ON_EFFECT_BG_PAUSE_PLAY:
                        //音效播放器 回调
                        listener.onEffectBgPausePlay();
                        break;
                    case ON_EFFECT_BG_PLAY_PROGRESS:
                        listener.onEffectBgPlayProgress(msg.arg1);
                        break;
                    case ON_BG_MUSIC_PLAY_PROGRESS:
                        listener.onBgMusicPlayProgress(msg.arg1);
                        break;
                    case ON_VOICE_FEATURE_ADDED:
                        // 返回给界面
                        if (msg.obj instanceof VoiceFeature) {
                            listener.onVoiceFeatureAdded(((VoiceFeature) msg.obj));
                        }
                        break;
                    case ON_RECORD_PROGRESS:
                        // arg1 gets the earlier duration in milliseconds added in continue mode.
                        // For example, 2500 with 30 s earlier gives 32500.
                        int mixSampleCount = msg.arg1;
                        if (xmRecorder.mLastRecordDuration > 0) {
                            mixSampleCount += xmRecorder.mLastRecordDuration * 1000;
                        }
                        listener.onRecordProgress(mixSampleCount);
                        break;
                    case ON_RECORD_ERROR:
                        int errCode = msg.arg1;
                        // A missing or non-String detail becomes an empty string.
                        String detail = (msg.obj instanceof String) ? (String) msg.obj : "";
                        LogUtil.error(TAG, "errCode：" + errCode + " detail: " + detail);
                        listener.onRecordError(errCode, detail);
                        break;
                    case ON_MAX_RECORD_TIME_ARRIVE:
                        listener.onMaxRecordTimeArrive();
                        break;
                    case ON_SPECIAL_EFFECT_FILTER_SET:
                        if (msg.obj instanceof SpecialEffectFilter) {
                            listener.onSpecialEffectFilterSet(((SpecialEffectFilter) msg.obj));
                        }
                        break;
                    case ON_BEAUTIFY_FILTER_SET:
                        if (msg.obj instanceof BeautyFilter) {
                            listener.onBeautifyFilterSet(((BeautyFilter) msg.obj));
                        }
                        break;
                    case ON_HANDSET_PULL_OUT:
                        listener.onHeadsetPullOut();
                        break;
                    case ON_HANDSET_PLUGGED_IN:
                        listener.onHeadsetPluggedIn();
                        break;
                    case ON_RECORD_INTERRUPT:
                        listener.onRecordInterrupt();
                        break;
                    // Unknown codes are skipped.
                    default:
                }
            }
        }
    }

    /**
     * arg1 defaults to 0.
     */
    private void sendMessage(int msgType) {
        sendMessage(msgType, 0, null);
    }

    private void sendMessage(int msgType, Object msgObj) {
        sendMessage(msgType, 0, msgObj);
    }

    /**
     * Messages come from the shared pool. After release the handler's Looper has quit, so sending
     * does nothing.
     */
    private void sendMessage(int msgType, int arg1, Object msgObj) {
        Message message = Message.obtain(mXmRecordCallBackHandler, msgType);
        message.arg1 = arg1;
        // obj is left empty when there is no payload, so the instanceof checks in the handler
        // reject it.
        if (msgObj != null) {
            message.obj = msgObj;
        }
        message.sendToTarget();
    }
}
