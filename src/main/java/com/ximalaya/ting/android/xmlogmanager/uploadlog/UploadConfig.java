/*
 * Hooks the uploader reads from the host. getGlobal is declared to throw, so every caller has to
 * handle a failed parameter build.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import okhttp3.OkHttpClient;

/**
 * 上报器向宿主取得的配置：网络客户端、服务地址、公共参数、调试开关。
 */
public abstract class UploadConfig {

    public abstract OkHttpClient getHttpClient();

    public abstract String getServerUrl();

    public abstract Global getGlobal() throws Exception;

    public abstract boolean isDebug();
}
