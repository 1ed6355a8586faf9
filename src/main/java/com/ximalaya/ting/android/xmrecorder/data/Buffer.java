/*
 * Process-wide pools of ShortBuffers in three fixed capacities of 2048, 4096 and 8192 shorts, plus
 * one shared all-zero mute buffer. The obtain methods take a buffer from the matching pool, or
 * allocate a new one when that pool is empty. recycle clears a buffer and returns it to the pool
 * chosen by its capacity. Each pool keeps at most 10 idle buffers; once a pool is full, a released
 * buffer is simply not kept.
 */
package com.ximalaya.ting.android.xmrecorder.data;

import androidx.core.util.Pools;

import com.ximalaya.ting.android.xmutil.LogUtil;

import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * 全局的缓冲池
 */
public class Buffer {
    /**
     * 缓冲池
     */
    private final static Pools.SynchronizedPool<ShortBuffer> POOL = new Pools.SynchronizedPool<>(10);
    /**
     * Bounded to 10 idle buffers each, like POOL.
     */
    private final static Pools.SynchronizedPool<ShortBuffer> POOL_2X = new Pools.SynchronizedPool<>(10);
    private final static Pools.SynchronizedPool<ShortBuffer> POOL_4X = new Pools.SynchronizedPool<>(10);

    /**
     * Sizes are counted in shorts, not bytes: 2048, 4096 and 8192.
     */
    private final static int DEF_BUFF_SIZE;
    private final static int BUFF_SIZE_2X;
    private final static int BUFF_SIZE_4X;

    static {
        // 默认缓冲池大小
        DEF_BUFF_SIZE = 2048;

        // 两倍长度的缓冲池
        BUFF_SIZE_2X = DEF_BUFF_SIZE * 2;

        // 四倍长度的缓冲池
        BUFF_SIZE_4X = DEF_BUFF_SIZE * 4;
    }

    /**
     * 静音buff，内容全为0，不回收到缓冲池
     */
    private final static ShortBuffer MUTE_PIECE;

    static {
        // Shared by all callers with its limit at full capacity, so readers see 2048 zeros.
        // Callers must not write into it.
        MUTE_PIECE = ShortBuffer.allocate(DEF_BUFF_SIZE);

        Arrays.fill(MUTE_PIECE.array(), (short) 0);
        MUTE_PIECE.limit(MUTE_PIECE.capacity());
    }

    /**
     * Counts default-size buffers that obtain() had to create because POOL was empty; it is used
     * only in the log line.
     */
    private static int allocatedCount = 0;

    public static ShortBuffer getMutePiece() {
        return MUTE_PIECE;
    }

    /**
     * A pooled buffer was cleared on recycle, and a new one starts at position 0 with limit equal
     * to capacity, so either way the whole buffer is writable.
     */
    public static ShortBuffer obtain4X() {
        ShortBuffer buffer = POOL_4X.acquire();
        if (buffer == null) {
            buffer = ShortBuffer.allocate(BUFF_SIZE_4X);
        }

        return buffer;
    }

    public static ShortBuffer obtain2X() {
        ShortBuffer buffer = POOL_2X.acquire();
        if (buffer == null) {
            buffer = ShortBuffer.allocate(BUFF_SIZE_2X);
        }

        return buffer;
    }

    /**
     * 通过默认长度从Buffer获取ShortBuffer
     */
    public static ShortBuffer obtain() {
        // Logs each fresh allocation with a running count, which helps show when recycling falls
        // behind.
        ShortBuffer buffer = POOL.acquire();
        if (buffer == null) {
            LogUtil.log("XmRecorder", "新建buf ，第i:" + (++allocatedCount));
        }

        if (buffer == null) {
            buffer = ShortBuffer.allocate(DEF_BUFF_SIZE);
        }

        return buffer;
    }

    /**
     * 回收Buffer
     *
     */
    public static void recycle(ShortBuffer buffer) {
        // A null argument is ignored.
        if (buffer == null) {
            return;
        }

        // 静音buff不回收
        if (buffer == MUTE_PIECE) {
            // The shared mute buffer is never pooled, so it cannot be handed out for writing.
            return;
        }

        // clear() resets only position and limit; old samples remain in the array.
        if (buffer.capacity() == DEF_BUFF_SIZE) {
            buffer.clear();
            // SynchronizedPool throws IllegalStateException when this exact buffer is already in
            // the pool, so a double recycle is silently ignored.
            try {
                POOL.release(buffer);
            } catch (IllegalStateException e) {
            }
        } else if (buffer.capacity() == BUFF_SIZE_2X) {
            buffer.clear();
            try {
                POOL_2X.release(buffer);
            } catch (IllegalStateException e) {
            }
        } else if (buffer.capacity() == BUFF_SIZE_4X) {
            buffer.clear();
            try {
                POOL_4X.release(buffer);
            } catch (IllegalStateException e) {
            }
        } else {
            // Any other capacity is cleared and then rejected with an exception.
            buffer.clear();
            throw new IllegalArgumentException("无法回收到缓冲池，不支持的buffer长度：" + buffer.capacity());
        }
    }

    /**
     * Returned in shorts (2048).
     */
    public static int getDefaultBuffSizeInShort() {
        return DEF_BUFF_SIZE;
    }
}
