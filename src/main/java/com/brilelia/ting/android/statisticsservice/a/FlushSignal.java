/*
 * Hands one pending integer from producers to a consuming thread. post raises the pending value to
 * the larger of the old and new values and wakes a waiter; take or takeWithTimeout returns that
 * value and resets it to NO_ACTION. Posts made before a take coalesce into their maximum, so
 * post(1), post(2), post(1) yields a single take of 2.
 */
package com.brilelia.ting.android.statisticsservice.a;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 一个简单的阻塞信号，只保留最大的待处理值
 */
public class FlushSignal {

    public static final int NO_ACTION = -1;

    /**
     * Volatile so getPending can read it without the lock, while every write happens under the
     * lock.
     */
    private volatile int pending = NO_ACTION;

    private Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();

    public void post(int x) {
        if (x < NO_ACTION) {
            throw new IllegalArgumentException("x must be greater than 0");
        }

        lock.lock();
        try {
            // Posting NO_ACTION never lowers a pending value and wakes nobody.
            this.pending = x > this.pending ? x : this.pending;
            if (x != NO_ACTION) {
                condition.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    public int take() throws InterruptedException {
        lock.lock();
        int v;
        try {
            while (this.pending == NO_ACTION) {
                condition.await();
            }

            v = this.pending;
            this.pending = NO_ACTION;
        } finally {
            lock.unlock();
        }

        return v;
    }

    public int takeWithTimeout(long timeout) throws InterruptedException {
        lock.lock();
        try {
            for (; ; ) {
                if (this.pending != NO_ACTION) {
                    int v = this.pending;
                    this.pending = NO_ACTION;
                    return v;
                } else {
                    // A false return means the timeout passed with nothing posted. A wakeup that
                    // finds nothing pending loops and waits again for the full timeout.
                    if (!condition.await(timeout, TimeUnit.MILLISECONDS)) {
                        return NO_ACTION;
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public int getPending() {
        return this.pending;
    }
}
