/*
 * Runs a worker, started and set running in the constructor, that takes one frame at a time from a
 * mic pool and a BGM pool, sums them, AAC-encodes the result and records one VoiceFeature per
 * encoded chunk. Producers fill the pools from their own threads. The mic and BGM switches decide
 * which pools must hold a full frame before one is mixed. A shared lock keeps the worker's mixing,
 * flushDataPoolAll and doRelease from overlapping.
 */
package com.ximalaya.ting.android.xmrecorder;

import com.ximalaya.mediaprocessor.AacEncoder;
import com.ximalaya.mediaprocessor.BgmDecoder;
import com.ximalaya.mediaprocessor.Utils;
import com.ximalaya.ting.android.xmrecorder.data.Buffer;
import com.ximalaya.ting.android.xmrecorder.data.DataPool;
import com.ximalaya.ting.android.xmrecorder.data.VoiceFeature;
import com.ximalaya.ting.android.xmrecorder.tools.RecordTool;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.nio.ShortBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 混音线程：按缓冲区长度从麦克风和背景音数据池取数据，混合后交给 AAC 编码器写文件，
 * 每个缓冲区输出一个频谱并回调录音进度
 */
public class FinalMixer extends BaseThread {
    private static final String TAG = "XmRecorder";

    private final int mMaxFeatureLevel;
    private AacEncoder mAacEncoder;
    private BgmDecoder mBgmDecoder;
    private final DataPool mMicPool = DataPool.allocateBigPool();
    private final DataPool mBgmPool = DataPool.allocateBigPool();
    /**
     * Copy-on-write, so callers of getVoiceFeatures can iterate while the worker appends.
     */
    private final List<VoiceFeature> mVoiceFeatures = new CopyOnWriteArrayList<>();
    private volatile boolean mMicSwitch = false;
    private volatile boolean mBgmSwitch = false;
    private volatile IMixerListener mMixerListener;
    private final Object mMixLock = new Object();

    public interface IMixerListener {
        void onRecordProgress(int recordTimeInMs);

        void onOutputVoiceFeature(VoiceFeature voiceFeature);

        void onMaxRecordTimeArrive();
    }

    FinalMixer(int maxFeatureLevel, AacEncoder aacEncoder, BgmDecoder bgmDecoder) {
        super("_FinalMixer");
        mMaxFeatureLevel = maxFeatureLevel;
        mAacEncoder = aacEncoder;
        mBgmDecoder = bgmDecoder;
        start();
        // Set running at once, so the loop polls the pools continuously instead of waiting for a
        // wake.
        wakeThread();
    }

    void setMixerListener(IMixerListener listener) {
        mMixerListener = listener;
    }

    List<VoiceFeature> getVoiceFeatures() {
        return mVoiceFeatures;
    }

    void setMicSwitch(boolean on) {
        mMicSwitch = on;
    }

    void setBgmSwitch(boolean on) {
        mBgmSwitch = on;
    }

    /**
     * 麦克风数据领先太多（数据池放不下）时返回 true，调用方稍后重试或丢弃
     */
    boolean checkIfMicBufLeadBlock(ShortBuffer micBuf) {
        // Compares against free space: a pool of 8192 samples holding 7000 has room for 1192, so a
        // 2048-sample buffer returns true.
        return micBuf.limit() > mMicPool.getDataPoolSize() - mMicPool.getDataSize();
    }

    void putMicData(ShortBuffer micBuf) {
        // Mic data that arrives while the switch is off is dropped, not buffered.
        if (mMicSwitch) {
            mMicPool.put(micBuf);
        }
    }

    /**
     * 背景音数据，池满时阻塞，背景音解码因此跟着混音的节奏走
     */
    void putBgmData(ShortBuffer bgmBuf) {
        mBgmPool.put(bgmBuf);
    }

    boolean hasRemainMixedData() {
        return mMicPool.getDataSize() > 0 || mBgmPool.getDataSize() > 0;
    }

    /**
     * 把池里剩下的数据编码输出，然后清空
     */
    void flushDataPoolAll() {
        synchronized (mMixLock) {
            int size;
            // Each chunk is at most one frame: with 3000 mic samples, 1000 BGM samples and a 2048
            // frame, the first chunk is 2048.
            while ((size = Math.max(mMicPool.getDataSize(), mBgmPool.getDataSize())) > 0) {
                mixAndEncode(Math.min(size, Buffer.getDefaultBuffSizeInShort()));
            }
            // Clears whatever the chunk loop left in either pool.
            mMicPool.flushData();
            mBgmPool.flushData();
        }
    }

    @Override
    protected void doRealWork() {
        final int frame = Buffer.getDefaultBuffSizeInShort();
        boolean ready;
        synchronized (mMixLock) {
            // Readiness requires a full frame, so partial data waits for more.
            boolean micReady = mMicPool.getDataSize() >= frame;
            boolean bgmReady = mBgmPool.getDataSize() >= frame;
            // 两路都开着时要两路都够一个缓冲区；只开一路时看那一路
            if (mMicSwitch && mBgmSwitch) {
                ready = micReady && bgmReady;
            } else if (mMicSwitch) {
                ready = micReady;
            } else {
                ready = mBgmSwitch && bgmReady;
            }
            if (ready) {
                mixAndEncode(frame);
            }
        }
        // Sleeps briefly instead of spinning when no frame is ready, which includes the case where
        // both switches are off.
        if (!ready) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void mixAndEncode(int size) {
        final AacEncoder encoder = mAacEncoder;
        if (encoder == null) {
            return;
        }
        // Measured before polling, so a chunk counts as having BGM if the BGM pool held any
        // samples at all.
        boolean withBgm = mBgmPool.getDataSize() > 0;
        ShortBuffer mic = mMicPool.poll(size);
        ShortBuffer bgm = mBgmPool.poll(size);
        short[] m = mic.array();
        short[] b = bgm.array();
        // The sum is written back into the mic array and clamped: -30000 plus -5000 becomes
        // -32768.
        for (int i = 0; i < size; i++) {
            int v = m[i] + b[i];
            m[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
        int ret = encoder.Encode(m, size);
        final IMixerListener listener = mMixerListener;
        // A failed encode records no feature and pauses this thread through onError.
        if (ret < 0) {
            LogUtil.error(TAG, Utils.getErrorStr(ret, "AacEncoder.Encode"));
            onError(ret, Utils.getErrorStr(ret, "AacEncoder.Encode"), null);
        } else {
            VoiceFeature feature = new VoiceFeature(RecordTool.getAmplitude(m, size, mMaxFeatureLevel), withBgm);
            // Features are kept even when no listener is set; progress and the time limit are
            // reported only when one is.
            mVoiceFeatures.add(feature);
            if (listener != null) {
                listener.onOutputVoiceFeature(feature);
                float durationInSec = encoder.GetAacDurationInSec();
                listener.onRecordProgress((int) (durationInSec * 1000));
                final XmRecorder recorder = XmRecorder.getSingleInstance();
                // Compared in seconds; once the limit is reached, the callback fires again on
                // every later chunk while encoding goes on.
                if (recorder != null && durationInSec >= recorder.getMaxRecordTimeBySeconds()) {
                    listener.onMaxRecordTimeArrive();
                }
            }
        }
        Buffer.recycle(mic);
        Buffer.recycle(bgm);
    }

    @Override
    protected void handleQueue() {
        // The mixer takes no commands, and anything queued is discarded.
        mQueue.clear();
    }

    @Override
    protected void doRelease() {
        // Buffered samples are dropped here without encoding, so call flushDataPoolAll first to
        // keep them. The encoder is only dereferenced, not released.
        synchronized (mMixLock) {
            mMicPool.flushData();
            mBgmPool.flushData();
            mAacEncoder = null;
            mBgmDecoder = null;
            mMixerListener = null;
        }
    }
}
