/*
 * Abstract Callable base for component jobs that holds the target component, an integer task type
 * and an optional LoadListener, which subclasses use when call() runs.
 */
package com.ximalaya.ting.android.hybridview.assemble;

import com.ximalaya.ting.android.hybridview.cache.ComponentLoader.LoadListener;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.concurrent.Callable;

/**
 * 释放组件的任务
 *
 *
 */
public abstract class AssembleTask<T extends Component> implements Callable {

    protected T component;
    protected int taskType;

    /**
     * May be null; DeleteComponentTask checks for null before it reports a result.
     */
    protected LoadListener callback;

    public AssembleTask(T comp, LoadListener callback, int type) {
        this.component = comp;
        this.taskType = type;
        this.callback = callback;
    }

    public T getComponent() {
        return component;
    }

    public int getTaskType() {
        return taskType;
    }
}
