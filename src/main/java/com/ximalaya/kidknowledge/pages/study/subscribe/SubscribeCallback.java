/*
 * Lets a host observe list resets, fired when refreshing ends.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

public interface SubscribeCallback {
    //列表数据重置时调用
    void onDataReset();
}
