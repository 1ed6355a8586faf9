/*
 * Callbacks reporting save, delete, update and refresh events, each carrying the originating
 * process id; the first three also pass a timestamp, key and string value.
 */
package com.ximalaya.ting.android.xmlymmkv.callback;

public interface RemoteCallback {

    /**
     * 进行save操作后的回调方法
     */
    void notifySave(int pid, long timestamp, String key, String value);

    /**
     * 进行delete操作后的回调方法
     */
    void notifyDelete(int pid, long timestamp, String key, String value);

    /**
     * 进行update操作后的回调方法
     */
    void notifyUpdate(int pid, long timestamp, String key, String value);

    /**
     * 进行刷新操作后的回调方法
     */
    void notifyRefresh(int pid, String action);
}
