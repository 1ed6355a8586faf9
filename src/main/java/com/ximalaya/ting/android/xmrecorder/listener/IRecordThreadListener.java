/*
 * Callbacks may come from the worker or from whichever thread changed its state.
 */
package com.ximalaya.ting.android.xmrecorder.listener;

/**
 * 录音各线程的状态回调。event: 0 线程结束，1 开始工作，2 暂停
 */
public interface IRecordThreadListener {
    void onThreadEvent(Thread thread, int event);

    void onThreadEventError(Thread thread, int errCode, String errMsg, Throwable throwable);
}
