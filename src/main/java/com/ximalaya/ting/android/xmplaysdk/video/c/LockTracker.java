/*
 * Keeps debugging records of which threads hold or wait on KeyedLock instances. Each KeyedLock
 * registers itself in a static weak-reference table and passes its own per-thread map into
 * recordEnter and recordExit, which add enter and exit timestamps per thread. When a thread's
 * counts match, its record leaves the live map and is archived in a static list with a stack
 * snapshot. dumpLocks logs the live threads of every lock still reachable, then all archived
 * records.
 */
package com.ximalaya.ting.android.xmplaysdk.video.c;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 记录锁被调用的情况
 */
public class LockTracker {

    /**
     * Keyed by the lock's hash code string, so two locks with the same hash code share one slot;
     * weak values let collected locks drop out of dumpLocks output.
     */
    private static final Map<String, WeakReference<KeyedLock>> LIVE_LOCKS = new ConcurrentHashMap<>();
    /**
     * The list only grows: recordExit adds to it and no method here removes anything.
     */
    private static final List<LockRecord> TRACKERS = new CopyOnWriteArrayList<>();

    public static void registerLock(KeyedLock lock) {
        if (lock == null) {
            return;
        }
        LIVE_LOCKS.put(lock.hashCode() + "", new WeakReference<>(lock));
    }

    /**
     * 通知有人进入锁了
     */
    public static void recordEnter(Map<String, LockRecord> records, Thread thread) {
        if (thread == null) {
            return;
        }
        // Records are keyed by thread hash code, so a second entry by the same thread adds a
        // timestamp to its existing record. A new record's constructor adds the first enter time
        // itself.
        LockRecord info = records.get(thread.hashCode() + "");
        if (info != null) {
            info.enterTimes.add(System.currentTimeMillis());
        } else {
            records.put(thread.hashCode() + "", new LockRecord(thread));
        }
    }

    /**
     * 通知有人退出锁了
     */
    public static void recordExit(Map<String, LockRecord> records, Thread thread) {
        if (thread == null) {
            return;
        }
        String key = thread.hashCode() + "";
        LockRecord info = records.get(key);
        if (info != null) {
            info.exitTimes.add(System.currentTimeMillis());

            // Once exits equal enters, the thread holds nothing: for example, two enters and then
            // two exits archive the record on the second exit. It is removed from the live map
            // first, then gets one more exit time, is marked inactive and has its description
            // replaced by a stack snapshot taken during this exit call.
            if (info.enterTimes.size() == info.exitTimes.size()) {
                records.remove(key);
                info.exitTimes.add(System.currentTimeMillis());
                info.active = false;
                info.threadInfo = info.dumpStack();
                TRACKERS.add(info);
            }
        }
    }

    /**
     * Logs at error level with an empty tag.
     */
    public static void dumpLocks() {
        for (Map.Entry<String, WeakReference<KeyedLock>> entry : LIVE_LOCKS.entrySet()) {
            WeakReference<KeyedLock> ref = entry.getValue();
            if (ref != null && ref.get() != null) {
                Log.e("", ref.get().describe());
            }
        }

        for (LockRecord tracker : TRACKERS) {
            if (tracker == null) {
                continue;
            }
            Log.e("", tracker.describeStatus());
        }
    }

    /**
     * One thread's history on one lock: enter and exit times, a weak reference so the record does
     * not keep the thread alive, a text description, and whether the record is still open.
     */
    public static class LockRecord {
        List<Long> enterTimes = new CopyOnWriteArrayList<>();
        List<Long> exitTimes;
        WeakReference<Thread> threadRef;
        String threadInfo;
        boolean active;

        public LockRecord(Thread thread) {
            enterTimes.add(System.currentTimeMillis());
            exitTimes = new CopyOnWriteArrayList<>();
            threadRef = new WeakReference<>(thread);
            threadInfo = describeThread(thread);
            active = true;
        }

        /**
         * Reads the thread's live stack at call time; once the thread has been collected, only the
         * saved description and blank lines are printed.
         */
        public String dumpStack() {
            StringBuilder builder = new StringBuilder();
            builder.append(threadInfo);
            builder.append("\n");

            if (threadRef != null && threadRef.get() != null) {
                StackTraceElement[] elements = threadRef.get().getStackTrace();
                if (elements != null) {
                    for (StackTraceElement element : elements) {
                        if (element != null) {
                            builder.append(element.getClassName())
                                    .append(".")
                                    .append(element.getMethodName())
                                    .append(" (")
                                    .append(element.getFileName())
                                    .append(" ")
                                    .append(element.getLineNumber())
                                    .append(") ")
                                    .append("\n");
                        }
                    }
                }
            }
            builder.append("\n");
            return builder.toString();
        }

        /**
         * costTime runs from the first enter to the last exit; for example, entered at 1000 ms
         * with a last exit at 1250 ms gives 250. It is only printed when both lists have entries.
         */
        public String describeStatus() {
            StringBuilder builder = new StringBuilder();

            if (!enterTimes.isEmpty() && !exitTimes.isEmpty()) {
                Long last = exitTimes.get(exitTimes.size() - 1);
                Long first = enterTimes.get(0);
                long costTime = 0;
                if (last != null && first != null) {
                    costTime = last - first;
                }
                builder.append("costTime: ")
                        .append(costTime)
                        .append("\n");
            }

            builder.append("lockStatus: ")
                    .append(active)
                    .append("\n");

            builder.append(threadInfo).append("\n");
            return builder.toString();
        }
    }

    /**
     * Builds text such as 12-worker- followed by the group, and the group part is added only when
     * the thread has one; a null thread gives a fixed placeholder string.
     */
    public static String describeThread(Thread thread) {
        if (thread == null) {
            return "thread invalidate";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(thread.getId())
                .append("-")
                .append(thread.getName())
                .append("-");

        if (thread.getThreadGroup() != null) {
            builder.append("group:").append(thread.getThreadGroup().toString());
        }

        return builder.toString();
    }
}
