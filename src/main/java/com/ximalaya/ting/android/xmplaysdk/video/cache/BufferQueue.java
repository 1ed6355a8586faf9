/*
 * A byte-bounded hand-off queue of CachedSegment objects between a producer calling put and a
 * reader calling takeMatching, all guarded by one ReentrantLock. Producers block in put while the
 * buffered byte count is at the current limit. Once the count reaches capacity, the limit drops to
 * the low-water mark, so writers stay blocked until readers drain below it. Segments carrying an
 * error skip byte accounting and are never blocked. shutdown clears everything and wakes every
 * waiter, and reopen lets the queue be used again.
 */
package com.ximalaya.ting.android.xmplaysdk.video.cache;

import com.ximalaya.ting.android.xmplaysdk.video.CachedSegment;
import com.ximalaya.ting.android.xmplaysdk.video.VideoCacheManager;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BufferQueue {
    public static final int DEFAULT_CAPACITY = 204800;

    private final long capacity;
    private final int lowWaterMark;

    /**
     * The segment last returned to the reader; takeMatching returns it again, without polling,
     * while it covers the requested key and offset or carries an error.
     */
    private CachedSegment current = null;

    private Lock lock;
    private Condition notEmpty;
    private Condition notFull;
    private Condition emptied;

    private Queue<CachedSegment> queue;

    /**
     * The threshold put compares against: capacity normally, lowWaterMark after the buffer has
     * filled.
     */
    private long currentLimit;
    /**
     * Sum of the lengths of queued segments that have no error.
     */
    private long bufferedBytes;

    private boolean closed;

    public BufferQueue() {
        capacity = VideoCacheManager.getInstance().getConfig().sliceSize;
        // The low-water mark is 80% of the configured slice size; for a capacity of 1000 it is
        // 800.
        lowWaterMark = (int) (capacity * 0.8f);

        lock = new ReentrantLock();
        notEmpty = lock.newCondition();
        notFull = lock.newCondition();
        emptied = lock.newCondition();

        currentLimit = capacity;
        queue = new LinkedList<>();
    }

    /**
     * Blocks until takeMatching has emptied the queue or shutdown has run; on interrupt it
     * restores the flag and returns early.
     */
    public void waitForDrain() {
        lock.lock();

        try {
            while (!closed && queue.size() > 0) {
                try {
                    emptied.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public CachedSegment takeMatching(String key, long offset) {
        lock.lock();

        try {
            // An errored current segment is sticky, so every later call sees the error until
            // reopen or shutdown resets current.
            if (current != null && (current.getError() != null || current.covers(key, offset))) {
                return current;
            }

            CachedSegment head;
            while (true) {
                if (closed) {
                    return null;
                }

                // Never blocks: an empty queue yields null, and segments that don't cover the
                // requested position are dropped here, with their bytes released to the producer.
                head = queue.poll();
                if (head == null) {
                    return null;
                }
                if (head.getError() != null) {
                    if (queue.size() == 0) {
                        emptied.signalAll();
                    }
                    current = head;
                    return current;
                }

                bufferedBytes -= head.getLength();
                // Once the count falls below the low-water mark, the full capacity applies again,
                // ending the hysteresis that put started.
                if (bufferedBytes < lowWaterMark) {
                    currentLimit = capacity;
                }
                if (queue.size() == 0) {
                    emptied.signalAll();
                }
                if (bufferedBytes < currentLimit) {
                    notFull.signalAll();
                }

                if (head.covers(key, offset)) {
                    current = head;
                    return current;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public void put(CachedSegment entry) {
        lock.lock();

        try {
            // Errored entries bypass the byte limit so a failure always reaches the reader without
            // waiting for space.
            if (entry.getError() != null) {
                queue.offer(entry);
                notEmpty.signalAll();
                return;
            }

            while (true) {
                // The check comes before adding, so one segment can push the count past capacity.
                // With capacity 1000, buffers of 600 then 500 give 1100, the limit becomes 800,
                // and the next put waits until takes bring the count below 800.
                if (bufferedBytes < currentLimit) {
                    bufferedBytes += entry.getLength();
                    // once full, accept more only after draining below the low water mark
                    if (bufferedBytes >= capacity) {
                        currentLimit = lowWaterMark;
                    }

                    queue.offer(entry);
                    notEmpty.signalAll();
                    break;
                }
                else {
                    try {
                        notFull.await();
                    } catch (InterruptedException e) {
                        // On interrupt or shutdown the entry is dropped without being queued.
                        Thread.currentThread().interrupt();
                        return;
                    }

                    if (closed) {
                        return;
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public void reopen() {
        lock.lock();
        try {
            // Only the closed flag and current are reset here; shutdown has already emptied the
            // queue and counters.
            closed = false;
            current = null;
        } finally {
            lock.unlock();
        }
    }


    public void shutdown() {
        lock.lock();
        try {
            closed = true;
            current = null;
            queue.clear();
            bufferedBytes = 0;
            currentLimit = capacity;

            // All three conditions are signalled so blocked put, take and drain callers wake, see
            // closed and return.
            notFull.signalAll();
            notEmpty.signalAll();
            emptied.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
