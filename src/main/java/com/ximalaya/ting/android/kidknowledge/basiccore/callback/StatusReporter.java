package com.ximalaya.ting.android.kidknowledge.basiccore.callback;

/**
 * Reports the status of one process to StatusDispatcher. The first start reports the start as
 * finished; each later start reports a resume.
 */
public class StatusReporter {
    private final int pid;
    private final String processName;
    private boolean started;
    private boolean failed;

    public StatusReporter(int pid, String processName) {
        this.pid = pid;
        this.processName = processName;
    }

    public void start() {
        if (!started) {
            started = true;
            StatusDispatcher.getInstance().dispatchFinished();
        } else {
            StatusDispatcher.getInstance().dispatchResumed();
        }
    }

    public void fail() {
        failed = true;
    }

    public void succeed() {
        if (failed) {
            failed = false;
            StatusDispatcher.getInstance().dispatchRetry();
        }
    }

    public void cancel() {
        StatusDispatcher.getInstance().dispatchCancelled();
    }

    public int getPid() {
        return pid;
    }

    public String getProcessName() {
        return processName;
    }
}
