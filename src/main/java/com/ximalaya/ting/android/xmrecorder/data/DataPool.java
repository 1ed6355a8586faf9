/*
 * A bounded, thread-safe FIFO of 16-bit samples stored in one 8192-short array. A producer calls
 * put(), which appends samples and blocks while there is no room. A consumer calls poll(), which
 * copies fixed-size chunks out into buffers from Buffer.obtain(). Unread data lies between mOffset
 * and mLength: reads advance mOffset, and a writer that needs room first shifts the unread data to
 * the front. Every state change happens under mLock, and each change that frees space calls
 * notifyAll to wake a blocked writer.
 */
package com.ximalaya.ting.android.xmrecorder.data;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmutil.LogUtil;

import java.nio.ShortBuffer;

/**
 * 数据缓冲池
 */
public class DataPool {

    /**
     * mOffset is the first unread index and mLength is one past the last written index; 0 <=
     * mOffset <= mLength <= mSize.
     */
    private volatile int mLength;
    private volatile int mOffset;

    private final int mSize;
    private final short[] mShortData;

    private final Object mLock = new Object();
    private boolean isIgnore = false;

    /**
     * Private constructor; instances come from allocateBigPool.
     */
    private DataPool(int length) {
        this.mShortData = new short[length];
        mSize = length;
    }

    public static DataPool allocateBigPool() {
        // 2048 << 2 gives 8192 shorts.
        return new DataPool(Buffer.getDefaultBuffSizeInShort() << 2);
    }

    /**
     * Moves unread samples to index 0. Example: with mOffset 3000 and mLength 8000, 5000 samples
     * are copied down and mLength becomes 5000. The caller must hold mLock.
     */
    private void alignData() {
        if (mLength - mOffset >= 0) {
            System.arraycopy(
                    mShortData, mOffset,
                    mShortData, 0,
                    mLength - mOffset);
            mLength -= mOffset;
            mOffset = 0;
        }
    }

    /**
     * 数据接收器
     */
    public void put(ShortBuffer src) {
        // Copies from the buffer's position up to its limit, straight from its backing array, and
        // does not advance the source position.
        put(src.array(), src.position(), src.limit());
    }

    /**
     * end is exclusive, and the chunk length end - offset must not exceed mSize, or it can never
     * fit.
     */
    private void put(short[] src, int offset, int end) {
        int copyLen;
        synchronized (mLock) {
            copyLen = end - offset;
            // Compacts first whenever space was already consumed at the front, then re-checks. It
            // waits only when the data starts at index 0 and still lacks room.
            while (copyLen > mSize - mLength) {
                if (mOffset != 0) {
                    alignData();
                    continue;
                }
                try {
                    mLock.wait();
                    if (isIgnore) {
                        LogUtil.log("ignore", "丢弃当前buf ：" + src.length + " len:" + copyLen);
                        isIgnore = false;
                        return;
                    }
                } catch (InterruptedException ignored) {
                    ignored.printStackTrace();
                    // Restores the interrupt flag and drops this chunk without copying it.
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            System.arraycopy(src, offset, mShortData, mLength, copyLen);

            mLength += copyLen;
            // Wakes threads waiting on mLock after the append.
            mLock.notifyAll();
        }
    }

    /**
     * 从全局缓冲池中获取一个Buffer，同时清空缓冲池头部的对应数据。
     * 即这个方法将实现：从缓冲池头部取出size长度数据的副本，再删除这段数据。
     *
     * @param size 取出的数据长度
     * @return 从全局缓冲池中取出的Buffer
     */
    public ShortBuffer poll(int size) {
        ShortBuffer buffer;
        synchronized (mLock) {
            // The result is always a 2048-short buffer, so size must be at most 2048. The caller
            // owns it and should pass it to Buffer.recycle.
            buffer = Buffer.obtain();
            if (size <= mLength - mOffset) {
                System.arraycopy(mShortData, mOffset, buffer.array(), 0, size);
                mOffset += size;
            } else {
                System.arraycopy(mShortData, mOffset, buffer.array(),
                        0, mLength - mOffset);
                // 此时缓冲池已经不够，这里补上静音数据
                for (int i = 0; i < size - (mLength - mOffset); i++) {
                    // An absolute put leaves the position at 0, so after limit(size) the chunk
                    // reads from index 0.
                    buffer.put(mLength - mOffset + i, (short) 0);
                }
                mOffset = mLength;
            }
            buffer.limit(size);
            mLock.notifyAll();
            // Resetting both indexes once the data is drained lets the next put append at index 0
            // without compaction.
            if (mOffset == mLength) {
                mOffset = 0;
                mLength = 0;
            }
        }
        return buffer;
    }

    /**
     * The number of unread samples.
     */
    public int getDataSize() {
        synchronized (mLock) {
            return mLength - mOffset;
        }
    }

    /**
     * The fixed capacity (8192), not the amount of stored data.
     */
    public int getDataPoolSize() {
        return mShortData.length;
    }

    /**
     * Discards all unread data and wakes any writer blocked for room.
     */
    public void flushData() {
        synchronized (mLock) {
            mOffset = 0;
            mLength = 0;
            mLock.notifyAll();
        }
    }

    @Override
    @NonNull
    public String toString() {
        // Reads the fields without taking mLock, so the values may come from different moments.
        return "DataPool{" +
                "mLength=" + mLength +
                ", mOffset=" + mOffset +
                ", mSize=" + mSize +
                ", mShortData=" + mShortData.length +
                ", mLock=" + mLock +
                '}';
    }

}
