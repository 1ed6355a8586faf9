package com.ximalaya.ting.android.hybridview.assemble;

import java.util.Comparator;

/**
 * Orders queued tasks so the higher task type (priority) runs first; tasks that are not
 * DownloadFutures come last.
 */
class PriorityComparator implements Comparator<Runnable> {

    @Override
    public int compare(Runnable a, Runnable b) {
        return Integer.compare(priority(b), priority(a));
    }

    private static int priority(Runnable r) {
        if (r instanceof DownloadFuture && ((DownloadFuture<?>) r).getTask() != null) {
            return ((DownloadFuture<?>) r).getTask().getTaskType();
        }
        return Integer.MIN_VALUE;
    }
}
