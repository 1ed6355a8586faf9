/*
 * The same host hooks as UploadConfig, plus extra parameters chosen per upload from its path and
 * data, and a sink for debug upload records.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * 宿主提供给日志上报的回调：网络客户端、服务地址、公共参数、调试开关、附加参数，以及调试时的上报记录。
 */
public interface UploadLogCallback {
    OkHttpClient getHttpClient();

    String getServerUrl();

    Global getGlobal() throws Exception;

    boolean isDebug();

    Map<String, Object> getExtraParams(String path, String data);

    void onUploadRecord(UploadDebugTracker.UploadRecord record);
}
