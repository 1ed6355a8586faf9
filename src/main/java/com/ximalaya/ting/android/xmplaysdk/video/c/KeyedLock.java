/*
 * Wraps one ReentrantLock so callers can run a Runnable under it in blocking, try, timed or
 * interruptible form, and can wait on or signal named conditions created from that same lock. Each
 * entry and exit is reported to LockTracker with the current thread. The per-thread records in
 * threadRecords let describe() print the stack of every thread inside or waiting on the lock.
 * Conditions must be created with createConditions before await or signal; an empty or unknown key
 * makes those calls return at once without locking.
 */
package com.ximalaya.ting.android.xmplaysdk.video.c;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class KeyedLock {

    private ReentrantLock lock = new ReentrantLock();
    /**
     * Named conditions, all bound to the single lock above, so waiting on any key releases that
     * one lock.
     */
    private Map<String, Condition> conditions = new ConcurrentHashMap<>();
    /**
     * Per-thread enter and exit bookkeeping, keyed by the thread's hash code as a string; an entry
     * stays while that thread has more enters than exits.
     */
    private Map<String, LockTracker.LockRecord> threadRecords = new ConcurrentHashMap<>();


    public KeyedLock() {
        // Registers in LockTracker's static table, keyed by this object's hash code and held
        // weakly, so dumpLocks can find it.
        LockTracker.registerLock(this);
    }

    /**
     * Creating a key that already exists replaces its condition, so threads still waiting on the
     * old condition are no longer reached by signal.
     */
    public void createConditions(String... keys) {
        if (keys == null || keys.length == 0) {
            return;
        }

        for (String key : keys) {
            conditions.put(key, lock.newCondition());
        }
    }

    private void recordEnter() {
        LockTracker.recordEnter(threadRecords, Thread.currentThread());
    }

    private void recordExit() {
        LockTracker.recordExit(threadRecords, Thread.currentThread());
    }

    /**
     * The enter is recorded before blocking, so a thread stuck waiting for the lock already shows
     * up in describe().
     */
    private void lockAndRecord() {
        recordEnter();
        lock.lock();
    }

    private void unlockAndRecord() {
        recordExit();
        lock.unlock();
    }

    public void runLocked(Runnable r) {
        if (r == null) {
            return;
        }

        // The unlock sits in finally, so an exception from the task still releases the lock and
        // records the exit.
        try {
            lockAndRecord();
            r.run();
        } finally {
            unlockAndRecord();
        }
    }

    /**
     * 是否拿到了锁
     *
     * @return true 使用了锁
     */
    public boolean tryRunLocked(Runnable r) {
        if (r == null) {
            return false;
        }
        boolean rst = false;

        try {
            recordEnter();
            rst = lock.tryLock();
            if (rst) {
                r.run();
            }
        } finally {
            // The enter was recorded even if tryLock failed; in that case only the exit is
            // recorded, since there is no lock to release.
            if (rst) {
                unlockAndRecord();
            } else {
                recordExit();
            }
        }
        return rst;
    }

    /**
     * 拿不到锁时最多等待指定的时间
     *
     * @return true 正确拿到了锁
     */
    public boolean runWithTimeout(long time, TimeUnit unit, Runnable r) {
        if (r == null) {
            return false;
        }
        boolean rst = false;

        try {
            recordEnter();

            rst = lock.tryLock(time, unit);
            if (rst) {
                r.run();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupt during the wait leaves rst false, so the finally only records the exit;
            // the interrupt flag is set again for the caller.
            Thread.currentThread().interrupt();
        } finally {
            if (rst) {
                unlockAndRecord();
            } else {
                recordExit();
            }
        }

        return rst;
    }

    public void runInterruptibly(Runnable r) {
        if (r == null) {
            return;
        }
        boolean locked = false;

        try {
            recordEnter();

            lock.lockInterruptibly();
            locked = true;
            r.run();
        } catch (InterruptedException e) {
            // When interrupted while waiting, the task is skipped and the call returns normally
            // after the stack trace is printed.
            e.printStackTrace();
        } finally {
            if (locked) {
                unlockAndRecord();
            } else {
                recordExit();
            }
        }
    }


    public void await(String key) {
        awaitWith(key, null);
    }

    /**
     * The task runs while the lock is held and before the wait begins. A signaller must also take
     * the lock, so it cannot slip a signal in between the task and the wait.
     */
    public void awaitWith(String key, final Runnable task) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final Condition condition = conditions.get(key);
        if (condition != null) {
            runLocked(() -> awaitCondition(task, condition));
        }
    }

    /**
     * await releases the lock while waiting and takes it back before returning, so the unlock in
     * runLocked afterwards stays balanced; an interrupt ends the wait and sets the interrupt flag
     * again.
     */
    private static void awaitCondition(Runnable task, Condition condition) {
        try {
            if (task != null) {
                task.run();
            }
            condition.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    public void awaitTimed(String key, long time, TimeUnit unit) {
        awaitTimedWith(key, time, unit, null);
    }

    public void awaitTimedWith(String key, long time, TimeUnit unit, final Runnable task) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final Condition condition = conditions.get(key);
        if (condition != null) {
            runLocked(() -> awaitConditionTimed(task, condition, time, unit));
        }
    }

    private static void awaitConditionTimed(Runnable task, Condition condition, long time, TimeUnit unit) {
        try {
            if (task != null) {
                task.run();
            }
            // The boolean from the timed wait is dropped, so the caller cannot tell a timeout from
            // a signal.
            condition.await(time, unit);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Wakes every thread waiting on this key, not just one.
     */
    public void signal(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        final Condition condition = conditions.get(key);
        if (condition != null) {
            runLocked(() -> signalCondition(condition));
        }
    }

    private static void signalCondition(Condition condition) {
        condition.signalAll();
    }

    public boolean isLocked() {
        return lock.isLocked();
    }

    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append(describeThreads(threadRecords));
        return builder.toString();
    }

    /**
     * Joins the current stack of each thread that has an open record, in map order; a null or
     * empty map gives an empty string.
     */
    public static String describeThreads(Map<String, LockTracker.LockRecord> threads) {
        if (threads == null || threads.isEmpty()) {
            return "";
        }

        StringBuilder thread = new StringBuilder();

        for (LockTracker.LockRecord record : threads.values()) {
            thread.append(record.dumpStack());
        }
        return thread.toString();
    }
}
