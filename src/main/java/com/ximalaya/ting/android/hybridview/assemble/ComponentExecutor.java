/*
 * Single-threaded executor whose queue is a PriorityBlockingQueue ordered by PriorityComparator,
 * running component tasks one at a time. It also serves as the LoadListener for the tasks it
 * creates and relays each task's progress and result, on the main thread, to listeners registered
 * per component id. beforeExecute and afterExecute keep currentTask pointing at the running
 * DownloadFuture, which newTaskFor builds only for ComponentDownloadTask callables. The download
 * methods use currentTask to avoid queueing a component that is already running. A high-priority
 * request cancels a different running download and resubmits it.
 */
package com.ximalaya.ting.android.hybridview.assemble;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.hybridview.cache.ComponentLoader;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.DebugComponent;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;
import com.ximalaya.ting.android.hybridview.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ComponentExecutor extends ThreadPoolExecutor implements ComponentLoader.LoadListener {

    private static final int PRIORITY_NORMAL = 1;
    private static final int PRIORITY_HIGH = 2;

    /**
     * Written by the worker thread in beforeExecute and afterExecute and read by submitting
     * threads, hence volatile.
     */
    private volatile DownloadFuture currentTask;
    /**
     * Listeners per component id; an entry is removed when its result is delivered.
     */
    private HashMap<String, List<ComponentLoader.LoadListener>> listeners
            = new HashMap<String, List<ComponentLoader.LoadListener>>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ComponentExecutor() {
        // One core and one maximum thread, so tasks never overlap; 11 is the queue's initial
        // capacity.
        super(1, 1, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(11, new PriorityComparator()));
    }

    /**
     * Holder class creates the single instance lazily on first getInstance call.
     */
    private static class Holder {
        private static final ComponentExecutor instance = new ComponentExecutor();
    }

    public static ComponentExecutor getInstance() {
        return Holder.instance;
    }

    /**
     * update currentTask which runs current
     */
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);

        // Only wrapped download tasks are tracked; any other runnable clears currentTask.
        if(r instanceof DownloadFuture) {
            currentTask = (DownloadFuture) r;
        } else {
            currentTask = null;
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // Cleared after every task so a finished task is never taken as running.
        currentTask = null;
        super.afterExecute(r, t);
    }

    /**
     * wraps component download tasks so the running task can be looked up
     */
    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        RunnableFuture<T> ret = super.newTaskFor(callable);

        // isInstance also matches subclasses such as DebugDownloadTask; PresetDownloadTask is not
        // wrapped, so currentTask stays null while it runs.
        if(ComponentDownloadTask.class.isInstance(callable)) {
            ComponentDownloadTask task = (ComponentDownloadTask) callable;
            ret = new DownloadFuture<T>(ret, task);
        }
        return ret;
    }

    public void downloadComponent(Component comp, ComponentLoader.LoadListener callback, boolean highPriority) {
        if(comp == null) return;

        // Registered before the duplicate check so a caller for an already running component still
        // receives that task's result.
        addListener(comp, callback);

        DownloadFuture dtInQueue = currentTask;
        // The same component is already running; its result will reach the listener just added.
        if(dtInQueue != null && comp.equals(dtInQueue.getTask().getComponent())) return;

        submit(new ComponentDownloadTask(comp, this, highPriority ? PRIORITY_HIGH : PRIORITY_NORMAL));

        // Re-read because the worker may have moved to another task during submit.
        dtInQueue = currentTask;

        if(highPriority && dtInQueue != null && !comp.equals(dtInQueue.getTask().getComponent())) {
            // Interrupts the running download and resubmits its task so it runs again later; its
            // listeners stay registered under its id.
            dtInQueue.cancel(true);

            submit(dtInQueue.getTask());
        }
    }

    public void installComponent(Component comp, ComponentLoader.LoadListener callback) {
        if(comp == null) return;

        addListener(comp, callback);

        // Submitted with normal priority; its result reaches the listeners through onResult.
        submit(new DeleteComponentTask(comp, this, PRIORITY_NORMAL));
    }

    public void installDebugComponent(DebugComponent comp) {
        if(comp == null) return;
        // No callback, so no registered listener hears about debug installs.
        submit(new DebugDownloadTask(comp, null, PRIORITY_NORMAL));
    }

    public void downloadPresetComponent(PresetComponent comp, ComponentLoader.LoadListener listener,
                                        boolean highPriority) {
        if(comp == null) return;

        addListener(comp, listener);

        DownloadFuture dtInQueue = currentTask;
        if(dtInQueue != null && comp.equals(dtInQueue.getTask().getComponent())) return;

        submit(new PresetDownloadTask(comp, this, highPriority ? PRIORITY_HIGH : PRIORITY_NORMAL));

        dtInQueue = currentTask;

        // The running check only sees wrapped download tasks, so a preset task already running is
        // not detected here.
        if(highPriority && dtInQueue != null && !comp.equals(dtInQueue.getTask().getComponent())) {
            dtInQueue.cancel(true);

            submit(dtInQueue.getTask());
        }
    }

    public void downloadAll(List<Component> components) {
        for (Component comp : components) {
            downloadComponent(comp, null, false);
        }
    }

    public void installAll(List<Component> components) {
        // A null or empty list is ignored.
        if(components == null || components.size() == 0) return;

        for (Component comp : components) {
            installComponent(comp, null);
        }
    }

    /**
     * register a listener for the component's id
     */
    public void addListener(Component component, ComponentLoader.LoadListener listener) {
        // Null listeners are dropped, so calls with a null callback only queue the task.
        if(component == null || listener == null) return;

        String id = component.getId();
        List<ComponentLoader.LoadListener> list = listeners.get(id);
        if(list == null) {
            list = new ArrayList<>();
            listeners.put(id, list);
        }
        list.add(listener);
    }

    @Override
    public void onProgress(final String id, final int percent, final long speed, final long total) {
        // Progress is posted to the main thread, and the listeners stay registered for later
        // updates.
        ThreadUtils.runOnHandler(new Runnable() {
            @Override
            public void run() {
                List<ComponentLoader.LoadListener> list = listeners.get(id);

                if(list != null && list.size() > 0) {
                    for (ComponentLoader.LoadListener l : list) {
                        l.onProgress(id, percent, speed, total);
                    }
                }
            }
        }, mainHandler);
    }

    @Override
    public void onResult(final String id, final boolean success, final DownloadResult result) {
        ThreadUtils.runOnHandler(new Runnable() {
            @Override
            public void run() {
                // Removing the list delivers each result once; a later request for the same id
                // starts a fresh list.
                List<ComponentLoader.LoadListener> list = listeners.remove(id);

                if(list != null && list.size() > 0) {
                    for (ComponentLoader.LoadListener l : list) {
                        l.onResult(id, success, result);
                    }
                }
            }
        }, mainHandler);
    }
}
