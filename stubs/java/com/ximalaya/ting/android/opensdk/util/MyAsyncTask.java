// Stand-in for the player SDK's MyAsyncTask (outside code, not served): an AsyncTask on the thread pool.
package com.ximalaya.ting.android.opensdk.util;

import android.os.AsyncTask;

public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static void execute(Runnable runnable) { AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable); }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> myexec(Params... params) {
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
